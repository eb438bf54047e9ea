/*
 * Reads quiz state from the private "UserQuizPref" preferences file: counts, key, title, level, a
 * Gson-encoded list of HealthRecord questions, and stored dates. isNewDay and isTakenToday each
 * parse a stored date with the pattern "dd MM yyyy", which gives local midnight of that day. Each
 * then counts the whole days between that date and now.
 */
package com.edu.sm.diag.medfit.utilities.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.edu.sm.diag.medfit.data_models.HealthRecord;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class QuizPrefs {

    public SharedPreferences prefs;
    private final String prefName = "UserQuizPref";
    private final String salLevelKey = "sal_level";
    private final String lastTakenKey = "last_taken";
    private final String dayKey = "day";
    private final String monthKey = "month";
    private final String yearKey = "year";
    private final String quizKeyPref = "quiz_key";
    private final String correctAnsCountKey = "correct_ans_count";
    private final String allQuestionsKey = "all_questions";
    private final String qtitleKey = "qtitle";
    public SharedPreferences.Editor editor;

    public QuizPrefs(Context context){
        this.prefs = context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
    }

    // Getters
    public int getCorrectAnsCount(){
        return this.prefs.getInt(this.correctAnsCountKey, 0);
    }

    /**
     * Starts from an empty list, so a parse exception, such as a stored value that is not a JSON
     * array, is logged and the empty list is returned.
     */
    public ArrayList<HealthRecord> getAllQuestions(){
        ArrayList<HealthRecord> allQuestions = new ArrayList<>();
        try {
            Type listType = new TypeToken<ArrayList<HealthRecord>>() {
            }.getType();
            String json = this.prefs.getString(this.allQuestionsKey, "NA");
            allQuestions = new Gson().fromJson(json, listType);
        }
        catch (Exception e){
            Log.e("QNA", e.toString());
        }
        return allQuestions;
    }

    public String getQuizKey(){
        return this.prefs.getString(this.quizKeyPref, "");
    }

    public String getQtitle(){
        return this.prefs.getString(this.qtitleKey, "Quiz");
    }

    public int getSalLevel(){
        return this.prefs.getInt(this.salLevelKey, 1);
    }

    public final boolean isNewDay(){
        // Starts true, so a stored date that cannot be parsed counts as a new day.
        boolean isTimeElapsed = true;

        Calendar cal = Calendar.getInstance(); // Today's Date
        int day = this.prefs.getInt(this.dayKey, 0);
        int month = this.prefs.getInt(this.monthKey, 0);
        int year = this.prefs.getInt(this.yearKey, 0);

        String dateString = String.valueOf(day) + " " + String.valueOf(month) + " " + String.valueOf(year);

        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy");

        try {
            Date past = sdf.parse(dateString);
            Date now = cal.getTime();
            long diff = now.getTime() - past.getTime();
            // TimeUnit.DAYS.convert truncates, so only full 24-hour spans count. For example, a
            // stored day parsed at 00:00 with now at 23:00 the same day gives 23 hours, 0 days, so
            // it is not a new day. At 00:30 the next day the span is 24.5 hours, 1 day, so it is a
            // new day.
            int days = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

            if(days <= 0) isTimeElapsed = false;
        } catch (Exception e) {
            Log.e("QuizPref", "Date Conversion Error: " + e);
        }

        return isTimeElapsed;
    }
    public final boolean isTakenToday(){
        // Starts false, so an unparsable stored date counts as not taken today.
        boolean isTakenToday = false;

        Calendar cal = Calendar.getInstance(); // Today's Date
        String date = this.prefs.getString(this.lastTakenKey, "00 00 0000");
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy");

        try {
            Date past = sdf.parse(date);
            Date now = cal.getTime();
            long diff = now.getTime() - past.getTime();
            int days = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

            // Zero and negative day counts both qualify, so a stored date less than 24 hours back,
            // or one in the future, reports taken today.
            if(days <= 0) isTakenToday = true;
        } catch (Exception e) {
            Log.e("QUIZ", "IsNotifiedToday Excep: " + e);
        }
        return isTakenToday;
    }
}
