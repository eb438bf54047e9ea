/*
 * Lists UserProfile entries as question cards, with name shown as the question, email as the
 * answer and handle as the answerer. Two buttons open ViewQuestionActivity for a result with
 * request code 464. They pass the clicked entry through the static AppState.openedQuestion and
 * send a ctype extra that differs by button. Whether the buttons show depends on quesType and on
 * the questions stored in LocalDatabase. For type 6 they are always hidden; otherwise each bind
 * scans the stored type-2 questions and hides them when one has the same photo value as the entry.
 */
package com.edu.sm.diag.medfit.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.activities.ViewQuestionActivity;
import com.edu.sm.diag.medfit.data_models.UserProfile;
import com.edu.sm.diag.medfit.utilities.AppState;
import com.edu.sm.diag.medfit.utilities.Fonts;
import com.edu.sm.diag.medfit.utilities.database.LocalDatabase;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class QaAdapter extends RecyclerView.Adapter<QaAdapter.QaViewHolder> {

    ArrayList<UserProfile> questions;
    Context context;
    /**
     * Fixed for the adapter's life. The value 6 both adds is_my_ques to the launch intent and
     * hides the buttons on every row.
     */
    int quesType;
    private LocalDatabase dbHelper;
    private UserSession dataHelper;


    @Override
    public void onBindViewHolder(QaViewHolder holder, int position) {

        final UserProfile current = questions.get(position);

        final int index = position;

        holder.question.setText(current.name);
        holder.answer.setText(current.email);
        holder.answeredBy.setText(current.handle);

        holder.answer.setTypeface(Fonts.regularFont);
        holder.question.setTypeface(Fonts.italicFont);
        holder.answeredBy.setTypeface(Fonts.regularFont);

        holder.answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer button sends ctype 126 and the view button sends 125; apart from
                // that, the two intents are built the same way.
                Intent intent = new Intent(context, ViewQuestionActivity.class);

                if (quesType == 6)
                    intent.putExtra("is_my_ques", true);

                intent.putExtra("ctype", 126);
                // With SINGLE_TOP and CLEAR_TOP together, an instance of ViewQuestionActivity
                // already in the task is brought forward and everything above it is removed,
                // instead of a new one being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Set at click time rather than bind time, so it holds the tapped row, not the
                // last row bound. The cast on the next line requires the context to be an
                // AppCompatActivity.
                AppState.openedQuestion = questions.get(index);

                ((AppCompatActivity) context).startActivityForResult(intent, 464);

            }
        });

        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ViewQuestionActivity.class);

                if (quesType == 6)
                    intent.putExtra("is_my_ques", true);

                intent.putExtra("ctype", 125);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AppState.openedQuestion = questions.get(index);

                ((AppCompatActivity) context).startActivityForResult(intent, 464);
            }
        });

        // For type 6 the check is skipped and control falls through to the lines that hide both
        // buttons.
        if (quesType != 6) {
            boolean isAnswered = false;

            // buttons stay only for questions not stored locally as type-2 questions
            Cursor cursor = dbHelper.getReadableDatabase()
                    .rawQuery("SELECT question FROM Tbl_Questions where ques_type = 2 ORDER BY QID DESC", null);
            Gson gson = new Gson();
            // Each stored blob is JSON text decoded into a UserProfile. Rows are read newest QID
            // first, and the loop stops at the first one whose photo equals the current entry's.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    UserProfile stored = gson.fromJson(new String(blob), new TypeToken<UserProfile>() {
                    }.getType());
                    if (stored.photo.equals(current.photo)) {
                        isAnswered = true;
                        break;
                    }
                }
            }
            cursor.close();

            // Visibility is set on both paths because holders are recycled; the early return keeps
            // the hiding lines below from running.
            if (!isAnswered) {
                holder.answerButton.setVisibility(View.VISIBLE);
                holder.viewButton.setVisibility(View.VISIBLE);
                return;
            }
        }

        holder.answerButton.setVisibility(View.GONE);
        holder.viewButton.setVisibility(View.GONE);
    }

    @Override
    public QaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_qa_layout, null);
        return new QaViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * A null list becomes an empty one, so getItemCount returns 0 instead of failing.
     */
    public QaAdapter(ArrayList<UserProfile> questions, Context context, int quesType) {
        if (questions == null)
            this.questions = new ArrayList<>();
        else
            this.questions = questions;
        this.context = context;
        this.quesType = quesType;
        dbHelper = new LocalDatabase(this.context);
        dataHelper = new UserSession(context);

    }

    public static final class QaViewHolder extends RecyclerView.ViewHolder {

        TextView question;
        TextView answer;
        TextView answeredBy;
        Button answerButton;
        Button viewButton;


        QaViewHolder(View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.tv_qa_question);
            answer = itemView.findViewById(R.id.tv_qa_answer);
            answeredBy = itemView.findViewById(R.id.tv_qa_answerd_by);
            answerButton = itemView.findViewById(R.id.btn_qa_answer);
            viewButton = itemView.findViewById(R.id.btn_qa_view);
        }

    }
}
