package com.edu.sm.diag.medfit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.data_models.HealthRecord;
import com.edu.sm.diag.medfit.data_models.Preferences;
import com.edu.sm.diag.medfit.utilities.Fonts;
import com.edu.sm.diag.medfit.utilities.database.QuizDbHelper;
import com.edu.sm.diag.medfit.utilities.preferences.QuizPrefs;

import java.util.ArrayList;

/**
 * The daily quiz of the key handed over (a link), else of the key QuizPrefs stores (the New Quiz
 * message): what QuizPrefs holds for its one quiz and the score QuizDbHelper keeps per key. No
 * endpoint serves the questions or takes answers, so the stored ones are only shown.
 */
public class QuizActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        Toolbar toolbar = findViewById(R.id.toolbar_content);
        setSupportActionBar(toolbar);
        TextView titleView = toolbar.findViewById(R.id.tv_toolbar);
        titleView.setText(R.string.toolbar_title);
        titleView.setTypeface(Fonts.titleFont);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        QuizPrefs quizData = new QuizPrefs(this);
        String key = getIntent().hasExtra("quiz_key") ? getIntent().getStringExtra("quiz_key") : quizData.getQuizKey();
        boolean isStoredQuiz = key.equals(quizData.getQuizKey());
        ArrayList<HealthRecord> questions = isStoredQuiz ? quizData.getAllQuestions() : new ArrayList<HealthRecord>();
        Preferences result = new QuizDbHelper(this).findQuizByKey(key);

        StringBuilder score = new StringBuilder();
        if (getIntent().getBooleanExtra("is_dynamic", false))
            score.append("Shared score: ").append(getIntent().getStringExtra("quiz_score")).append("\n");
        if (result.found)
            score.append("Your score: ").append(result.score).append("\n").append(result.dynamicLink).append("\n");
        if (!questions.isEmpty())
            score.append("Correct answers: ").append(quizData.getCorrectAnsCount()).append(" of ").append(questions.size());

        StringBuilder list = new StringBuilder();
        for (int i = 0; i < questions.size(); i++)
            list.append(i + 1).append(". ").append(questions.get(i).title).append("\n");
        if (questions.isEmpty())
            list.append("The questions of this quiz are not on this device.");

        TextView titleText = findViewById(R.id.tv_quiz_title);
        TextView levelText = findViewById(R.id.tv_quiz_sal);
        TextView scoreText = findViewById(R.id.tv_quiz_score);
        TextView questionsText = findViewById(R.id.tv_quiz_questions);
        titleText.setText(isStoredQuiz ? quizData.getQtitle() : "Quiz");
        titleText.setTypeface(Fonts.boldFont);
        levelText.setText("Your SAL level: " + quizData.getSalLevel());
        scoreText.setText(score.toString().trim());
        questionsText.setText(list.toString().trim());
        questionsText.setTypeface(Fonts.bodyFont);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HomePage.openAfterOutsideLaunch(this);
    }
}
