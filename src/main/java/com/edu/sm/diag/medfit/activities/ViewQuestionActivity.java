package com.edu.sm.diag.medfit.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.adapter.AnswerAdapter;
import com.edu.sm.diag.medfit.data_models.AuthToken;
import com.edu.sm.diag.medfit.data_models.UserProfile;
import com.edu.sm.diag.medfit.utilities.AppState;
import com.edu.sm.diag.medfit.utilities.Fonts;

import java.util.ArrayList;

/**
 * Shows the question handed over in AppState.openedQuestion with its answers. The "ctype" extra is
 * 125 to view it and 126 to answer it; "is_my_ques" marks the user's own question. No endpoint takes
 * an answer, so both show the stored question.
 */
public class ViewQuestionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_question);
        UserProfile question = AppState.openedQuestion;
        if (question == null) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar_content);
        setSupportActionBar(toolbar);
        TextView title = toolbar.findViewById(R.id.tv_toolbar);
        int size = title.getLineHeight();
        Drawable d = ContextCompat.getDrawable(this, R.drawable.icon_toolbar);
        d.setBounds(0, 0, size, size);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(" ");
        builder.setSpan(new ImageSpan(d), builder.length() - 1, builder.length(), 0);
        builder.append(" ").append(getIntent().getBooleanExtra("is_my_ques", false) ? "My Question"
                : getIntent().getIntExtra("ctype", 125) == 126 ? "Answer" : "Question");
        title.setText(builder);
        title.setTypeface(Fonts.titleFont);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        TextView questionText = findViewById(R.id.tv_vq_question);
        questionText.setText(question.name);
        questionText.setTypeface(Fonts.italicFont);

        // A stored question holds one answer: email is its text, handle who gave it.
        ArrayList<AuthToken> answers = new ArrayList<>();
        if (question.email != null && question.email.trim().length() > 0)
            answers.add(new AuthToken(question.email, "", question.handle));
        RecyclerView answerList = findViewById(R.id.rv_vq_answers);
        answerList.setLayoutManager(new LinearLayoutManager(this));
        answerList.setAdapter(new AnswerAdapter(this, answers));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
