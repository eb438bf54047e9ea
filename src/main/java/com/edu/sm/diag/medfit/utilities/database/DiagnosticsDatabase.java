/*
 * Keeps a local SQLite copy of diagnosis quizzes in "diag_db", with one table of quizzes keyed by
 * quiz id and one table of quiz results keyed by a response key. onCreate builds both tables.
 * upsertDiagnosis writes quiz rows: it updates a row whose quiz id already exists and inserts one
 * otherwise. getDiagnosis and getAllDiagnoses turn quiz rows back into Quiz objects, and
 * getDiagnosisResult turns a result row into a QuizQuestion. Each method opens the database
 * through SQLiteOpenHelper on demand and closes the cursor it opens before returning.
 */
package com.edu.sm.diag.medfit.utilities.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.edu.sm.diag.medfit.data_models.diagnosis.Quiz;
import com.edu.sm.diag.medfit.data_models.diagnosis.QuizQuestion;

import java.util.ArrayList;
import java.util.Locale;

public final class DiagnosticsDatabase extends SQLiteOpenHelper {
    /**
     * Column names of the quizzes table. Reads look columns up by these names, so a name here must
     * match the one used in onCreate.
     */
    private final String diagnosticsTable = "tbl_diagnostics";
    private final String resultsTable = "tbl_diag_results";
    private final String idColumn = "id";
    private final String titleColumn = "title";
    private final String detailsColumn = "details";
    private final String imageUrlColumn = "image_url";
    private final String quizIdColumn = "quiz_id";
    private final String evalDocNameColumn = "eval_doc_name";
    private final String testQuoteColumn = "test_quote";
    private final String isGivenColumn = "is_given";
    private  final String hexColorColumn = "hex_color";
    private final String quizAddedTimeColumn = "quiz_added_time";
    private final String doctorQualColumn = "doctor_qual";

    /**
     * Columns of the results table. "title" and "quiz_id" carry the same names as the matching
     * quizzes-table columns.
     */
    private final String resultTitleColumn = "title";
    private final String dateOfAttemptColumn = "date_of_attempt";
    private final String docNameColumn = "doc_name";
    private final String resultColumn = "result";
    private final String resultQuizIdColumn = "quiz_id";
    private final String imgUrlColumn = "img_url";
    private final String summaryColumn = "summary";
    private final String respKeyColumn = "resp_key";
    private final String isDiagnosedColumn = "is_diagnosed";
    private final String docQualResColumn = "doc_qual_res";

    /**
     * is_given holds 1 for a taken quiz and 0 for one not yet taken. Reads compare against
     * isGivenValue, so any other stored number reads as not given.
     */
    public int isGivenValue = 1;
    private int notGivenValue = 0;


    public DiagnosticsDatabase(Context context) {
        // SQLiteOpenHelper calls onCreate only when "diag_db" does not exist yet. After that,
        // later opens reuse the existing tables.
        super(context, "diag_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Here quiz_id is text, and quiz_added_time is an integer holding the timeAdded passed to
        // upsertDiagnosis. The format arguments must match the placeholders one for one and in the
        // same order.
        String diagTableQuery = String.format(Locale.getDefault(), "CREATE TABLE %s( %s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " %s VARCHAR(1000), %s TEXT, %s TEXT, %s VARCHAR(500), %s INTEGER,%s VARCHAR(200),%s VARCHAR(1000),%s VARCHAR(15), %s INTEGER,%s VARCHAR(150))", diagnosticsTable,
                 idColumn, titleColumn, detailsColumn, imageUrlColumn, quizIdColumn, isGivenColumn, evalDocNameColumn, testQuoteColumn,
                hexColorColumn,quizAddedTimeColumn, doctorQualColumn);

        String diagResultTableQuery = String.format(Locale.getDefault(), "CREATE TABLE %s (" +
                "%s INTEGER PRIMARY KEY AUTOINCREMENT, %s VARCHAR(200), %s VARCHAR(1000), %s INTEGER, %s VARCHAR(100), %s TEXT, %s TEXT, %s VARCHAR(500)," +
                "%s TEXT,%s INTEGER, %s VARCHAR(150))", resultsTable, idColumn, respKeyColumn, resultTitleColumn,
                dateOfAttemptColumn, docNameColumn, resultColumn, summaryColumn, resultQuizIdColumn, imgUrlColumn, isDiagnosedColumn,
                docQualResColumn);

        db.execSQL(diagTableQuery);
        db.execSQL(diagResultTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Looks the quiz up by its key first. On a match it overwrites the descriptive fields and the
     * added time but leaves is_given untouched, so a quiz already marked taken stays taken. With
     * no match it inserts a new row with is_given set to 0.
     */
    public void upsertDiagnosis(Quiz diagnosis, long timeAdded) {

        boolean alreadyAdded;
        String query = "Select * from " + diagnosticsTable + " WHERE "+ quizIdColumn + " = ?";
        ContentValues diagCV = new ContentValues();
        Cursor diagCursor = this.getReadableDatabase().rawQuery(query, new String[] {String.valueOf(diagnosis.key)});

        // Any count above zero counts as present. If several rows share the quiz id, the update
        // rewrites all of them.
        if(diagCursor.getCount() > 0) {
            alreadyAdded = true;
            diagCV.put(titleColumn, diagnosis.title);
            diagCV.put(detailsColumn, diagnosis.details);
            diagCV.put(imageUrlColumn, diagnosis.imageUrl);
            diagCV.put(testQuoteColumn, diagnosis.testQuote);
            diagCV.put(evalDocNameColumn, diagnosis.evaluator);
            diagCV.put(hexColorColumn, diagnosis.hexColor);
            diagCV.put(quizAddedTimeColumn, timeAdded);
            diagCV.put(doctorQualColumn, diagnosis.doctorQual);
            this.getWritableDatabase().update(diagnosticsTable, diagCV, quizIdColumn + " = ?", new String[] {diagnosis.key});
        } else {
            alreadyAdded = false;
        }

        diagCursor.close();

        // Only the insert path writes quiz_id. The update path matches on quiz_id, so it never
        // needs to change it.
        if(!alreadyAdded) {
            diagCV.put(titleColumn, diagnosis.title);
            diagCV.put(detailsColumn, diagnosis.details);
            diagCV.put(imageUrlColumn, diagnosis.imageUrl);
            diagCV.put(quizIdColumn, diagnosis.key);
            diagCV.put(testQuoteColumn, diagnosis.testQuote);
            diagCV.put(evalDocNameColumn, diagnosis.evaluator);
            diagCV.put(hexColorColumn, diagnosis.hexColor);
            diagCV.put(isGivenColumn, notGivenValue);
            diagCV.put(doctorQualColumn, diagnosis.doctorQual);
            diagCV.put(quizAddedTimeColumn, timeAdded);

            this.getWritableDatabase().insert(diagnosticsTable, null, diagCV);
        }
    }

    /**
     * Returns null when no row has the quiz id. When several rows match, only the first row read
     * is used.
     */
    public Quiz getDiagnosis(String quizId) {
        Quiz diagnosis = null;
        String query = "SELECT * FROM " + diagnosticsTable +  " WHERE " + quizIdColumn + " = ?";
        Cursor cursor = this.getReadableDatabase().rawQuery(query, new String[] {String.valueOf(quizId)});

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            diagnosis = new Quiz(
                    cursor.getString(cursor.getColumnIndex(titleColumn)),
                    cursor.getString(cursor.getColumnIndex(detailsColumn)),
                    cursor.getString(cursor.getColumnIndex(imageUrlColumn)),
                    cursor.getString(cursor.getColumnIndex(quizIdColumn)),
                    cursor.getInt(cursor.getColumnIndex(isGivenColumn)) == isGivenValue,
                    cursor.getString(cursor.getColumnIndex(evalDocNameColumn)),
                    cursor.getString(cursor.getColumnIndex(testQuoteColumn)),
                    cursor.getString(cursor.getColumnIndex(hexColorColumn)),
                    cursor.getString(cursor.getColumnIndex(doctorQualColumn))
            );
        }

        cursor.close();
        return diagnosis;
    }

    /**
     * Sorting on is_given ascending puts quizzes not yet taken (0) before taken ones (1). Within
     * each group the latest added time comes first: two untaken quizzes added at 300 and 500 list
     * as 500, then 300. An empty table gives an empty list, not null.
     */
    public ArrayList<Quiz> getAllDiagnoses() {
        String query = "SELECT * FROM " + diagnosticsTable + " ORDER BY " + isGivenColumn + " ASC, " +
                quizAddedTimeColumn + " DESC";
        ArrayList<Quiz> diagnoses = new ArrayList<>();
        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);

        if(cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                diagnoses.add(new Quiz(
                        cursor.getString(cursor.getColumnIndex(titleColumn)),
                        cursor.getString(cursor.getColumnIndex(detailsColumn)),
                        cursor.getString(cursor.getColumnIndex(imageUrlColumn)),
                        cursor.getString(cursor.getColumnIndex(quizIdColumn)),
                        cursor.getInt(cursor.getColumnIndex(isGivenColumn)) == isGivenValue,
                        cursor.getString(cursor.getColumnIndex(evalDocNameColumn)),
                        cursor.getString(cursor.getColumnIndex(testQuoteColumn)),
                        cursor.getString(cursor.getColumnIndex(hexColorColumn)),
                        cursor.getString(cursor.getColumnIndex(doctorQualColumn))
                ));
            }
        }

        cursor.close();
        return diagnoses;
    }



    /**
     * Reads the results table by response key and returns null when nothing matches.
     * date_of_attempt is read as a long.
     */
    public QuizQuestion getDiagnosisResult(String respKey) {

        QuizQuestion result = null;
        String query = "SELECT * FROM " + resultsTable + " WHERE " + respKeyColumn + " = ?";
        Cursor cursor = this.getReadableDatabase().rawQuery(query, new String[] {String.valueOf(respKey)});

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = new QuizQuestion(
                    cursor.getString(cursor.getColumnIndex(respKeyColumn)),
                    cursor.getString(cursor.getColumnIndex(titleColumn)),
                    cursor.getLong(cursor.getColumnIndex(dateOfAttemptColumn)),
                    cursor.getString(cursor.getColumnIndex(docNameColumn)),
                    cursor.getString(cursor.getColumnIndex(resultColumn)),
                    cursor.getString(cursor.getColumnIndex(resultQuizIdColumn)),
                    cursor.getString(cursor.getColumnIndex(imgUrlColumn)),
                    cursor.getString(cursor.getColumnIndex(summaryColumn)),
                    // a stored value of 200 marks the result as diagnosed
                    cursor.getInt(cursor.getColumnIndex(isDiagnosedColumn)) == 200,
                    cursor.getString(cursor.getColumnIndex(docQualResColumn))

            );
        }

        cursor.close();
        return result;

    }

}
