/*
 * Checks the My Questions screen that HomePage's menu item opens. Questions are stored under type
 * 2 for the user's own questions and type 1 for others. The screen lists only the type 2
 * questions, in rows without the Q/A buttons. When there are none, its empty text switches back to
 * the tabbed home on the Q/A tab.
 */
package com.edu.sm.diag.medfit.fragments;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.activities.HomePage;
import com.edu.sm.diag.medfit.data_models.UserProfile;
import com.edu.sm.diag.medfit.utilities.database.LocalDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyQuestionsFragmentTest {

    /**
     * Builds HomePage and opens the screen through its menu item.
     */
    private static HomePage openMyQuestions() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_home_my_ques);
        // Idling runs the fragment transaction the menu item queued, so the screen's views can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void listsTheUsersQuestionsWithoutButtons() {
        LocalDatabase store = new LocalDatabase(RuntimeEnvironment.getApplication());
        // Stored under 2, this is the user's own question and is the one to show.
        store.saveQuestions(new ArrayList<>(Arrays.asList(new UserProfile("Is my pulse normal?", "Yes.", "Dr. Sen", "k1"))), 2);
        // Stored under 1, this question belongs to the general list and must not appear here.
        store.saveQuestions(new ArrayList<>(Arrays.asList(new UserProfile("Someone else's?", "", "", "k2"))), 1);
        HomePage home = openMyQuestions();
        assertEquals(View.GONE, home.findViewById(R.id.tv_no_ques).getVisibility());
        RecyclerView list = home.findViewById(R.id.rv_saved_ques);
        // Only the type 2 question produces a row.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Is my pulse normal?", ((TextView) row.findViewById(R.id.tv_qa_question)).getText().toString());
        // The answerer's name is prefixed with "~".
        assertEquals("~Dr. Sen", ((TextView) row.findViewById(R.id.tv_qa_answerd_by)).getText().toString());
        // In this list both the answer and view buttons are hidden.
        assertEquals(View.GONE, row.findViewById(R.id.btn_qa_answer).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_qa_view).getVisibility());
    }

    @Test
    public void withNoQuestionsTheEmptyTextBringsUpTheQaTab() {
        HomePage home = openMyQuestions();
        // Nothing is stored, so the empty text is showing and can be tapped.
        home.findViewById(R.id.tv_no_ques).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap replaces the screen, so its empty text is gone from the view tree.
        assertNull(home.findViewById(R.id.tv_no_ques));
        HomePageFragment tabs = (HomePageFragment) home.getSupportFragmentManager().findFragmentByTag("home");
        // The tabbed home is back, with the Q/A tab (type 100) selected.
        assertEquals(tabs.tabTypes.indexOf(100), tabs.viewPager.getCurrentItem());
    }
}
