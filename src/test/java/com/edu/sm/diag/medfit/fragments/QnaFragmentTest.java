/*
 * Tests the Q/A tab of HomePage. Nine questions are stored as type 1, and OWN is stored again as
 * type 2. HomePage is opened, and the listener selects type 100 to bring up the tab. The first
 * test types into the search box. Filtering runs on another thread, so each check waits with
 * await. The test then reads the highlight spans of the suggestions, and picks a suggestion that
 * must scroll its question into the list. The second test binds each row, checks which ones show
 * buttons, and follows both buttons into ViewQuestionActivity.
 */
package com.edu.sm.diag.medfit.fragments;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.activities.HomePage;
import com.edu.sm.diag.medfit.activities.TestSupport;
import com.edu.sm.diag.medfit.activities.ViewQuestionActivity;
import com.edu.sm.diag.medfit.data_models.UserProfile;
import com.edu.sm.diag.medfit.my_views.CustomAutoCompleteTextView;
import com.edu.sm.diag.medfit.utilities.database.LocalDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QnaFragmentTest {
    /**
     * CAFE contains both "café" and "cafe". NAP contains only "cafe".
     */
    private static final String CAFE = "Is a café au lait or a cafe latte bad for the heart?";
    private static final String NAP = "Does a cafe nap help sleep?";
    private static final String OWN = "Is my blood pressure high?";
    private HomePage home;
    private View tab;

    @Before
    public void setUp() {
        ArrayList<UserProfile> questions = new ArrayList<>();
        // Each question is answered by the same doctor, with an answer text built from the
        // question.
        for (String text : new String[]{CAFE, NAP, OWN, "How much sleep do I need?", "Q1", "Q2", "Q3", "Q4", "Q5"})
            questions.add(new UserProfile(text, "Answer to " + text, "Dr. Rao", "key " + text));
        LocalDatabase store = new LocalDatabase(RuntimeEnvironment.getApplication());
        store.saveQuestions(questions, 1);
        // subList(2, 3) holds only OWN, which also becomes a type 2 (own) question.
        store.saveQuestions(new ArrayList<>(questions.subList(2, 3)), 2);
        home = Robolectric.buildActivity(HomePage.class).setup().get();
        // Choosing type 100 through the listener selects the Q/A tab.
        home.getListener().onPositionSelected(100);
        shadowOf(Looper.getMainLooper()).idle();
        HomePageFragment tabs = (HomePageFragment) home.getSupportFragmentManager().findFragmentByTag("home");
        // tabTypes gives the pager position of the Q/A tab.
        tab = tabs.pagerAdapter.getItem(tabs.tabTypes.indexOf(100)).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Only laid-out rows are children, so a question scrolled out of view is missing here.
     */
    private List<String> shownQuestions() {
        RecyclerView list = tab.findViewById(R.id.rv_qna);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            shown.add(text(list.getChildAt(i), R.id.tv_qa_question));
        return shown;
    }

    @Test
    public void typedWordNarrowsSuggestionsAndPickedOneIsScrolledTo() throws Exception {
        final CustomAutoCompleteTextView search = tab.findViewById(R.id.actv_qna_search);
        search.requestFocus();
        search.setText("cafe");
        final ListAdapter suggestions = search.getAdapter();
        // Typing "cafe" leaves the two questions that contain it.
        assertTrue(TestSupport.await(() -> suggestions.getCount() == 2));
        for (int i = 0; i < 2; i++) {
            // Each suggestion's text is Spanned, and the matches are marked with
            // ForegroundColorSpan.
            Spanned row = (Spanned) ((TextView) suggestions.getView(i, null, null)).getText();
            StringBuilder marked = new StringBuilder();
            for (ForegroundColorSpan span : row.getSpans(0, row.length(), ForegroundColorSpan.class))
                marked.append(row.subSequence(row.getSpanStart(span), row.getSpanEnd(span))).append(' ');
            // the accented word is highlighted as well as the typed one
            assertEquals(row.toString().equals(CAFE) ? "café cafe " : "cafe ", marked.toString());
        }
        // An empty text lists every question, and drawing its rows ends
        final View drawn = suggestions.getView(0, null, null);
        ((Filterable) suggestions).getFilter().filter("");
        // The empty filter brings back all nine questions.
        assertTrue(TestSupport.await(() -> suggestions.getCount() == 9));
        // Drawing a recycled row runs on its own daemon thread and gets 5 s, so a hang fails the
        // assertion without blocking the run.
        Thread draw = new Thread(() -> suggestions.getView(0, drawn, null));
        draw.setDaemon(true);
        draw.start();
        draw.join(5000);
        assertFalse(draw.isAlive());
        // The back key, delivered before the IME, takes focus off the search box.
        search.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(search.hasFocus());

        // The loop overwrites as it goes, so it keeps the lowest-numbered question not laid out.
        // If Q3 to Q5 are hidden, it picks Q3.
        String hidden = null;
        for (String text : new String[]{"Q5", "Q4", "Q3", "Q2", "Q1"})
            if (!shownQuestions().contains(text))
                hidden = text;
        search.setText(hidden);
        assertTrue(TestSupport.await(() -> suggestions.getCount() == 1));
        // The listener is given only position 0, which is the single suggestion.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // After the pick the list has scrolled, so the question is now laid out.
        assertTrue(shownQuestions().contains(hidden));
    }

    @Test
    public void viewAndAnswerButtonsOpenTheQuestion() {
        RecyclerView list = tab.findViewById(R.id.rv_qna);
        RecyclerView.Adapter adapter = list.getAdapter();
        // All nine stored questions are in the adapter.
        assertEquals(9, adapter.getItemCount());
        // One holder is created and rebound to each position in turn.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        int other = 0;
        // Going from 8 down to 0, other ends at the lowest position that is not OWN.
        for (int i = 8; i >= 0; i--) {
            adapter.bindViewHolder(row, i);
            // the user's own question (stored as type 2 too) has no buttons in the tab
            boolean own = text(row.itemView, R.id.tv_qa_question).equals(OWN);
            assertEquals(own ? View.GONE : View.VISIBLE, row.itemView.findViewById(R.id.btn_qa_view).getVisibility());
            assertEquals(own ? View.GONE : View.VISIBLE, row.itemView.findViewById(R.id.btn_qa_answer).getVisibility());
            other = own ? other : i;
        }
        adapter.bindViewHolder(row, other);
        String question = text(row.itemView, R.id.tv_qa_question);
        // Each button is paired with the ctype its intent must carry: 125 for view, 126 for
        // answer.
        int[][] buttons = {{R.id.btn_qa_view, 125}, {R.id.btn_qa_answer, 126}};
        for (int[] button : buttons) {
            row.itemView.findViewById(button[0]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            // Both buttons start ViewQuestionActivity for a result with request code 464.
            assertEquals(464, started.requestCode);
            assertEquals(button[1], started.intent.getIntExtra("ctype", 0));
            // Questions opened from the tab never carry the is_my_ques extra.
            assertFalse(started.intent.hasExtra("is_my_ques"));
            ViewQuestionActivity page = Robolectric.buildActivity(ViewQuestionActivity.class, started.intent).setup().get();
            assertEquals(question, text(page.getWindow().getDecorView(), R.id.tv_vq_question));
            // The first answer row of the opened question.
            View answer = ((RecyclerView) page.findViewById(R.id.rv_vq_answers)).getChildAt(0);
            assertEquals("Answer to " + question, text(answer, R.id.tv_ans_cont_rv));
            // The answerer is shown with the "~" prefix.
            assertEquals("~Dr. Rao", text(answer, R.id.tv_ans_by_rv));
        }
    }
}
