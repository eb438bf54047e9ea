/*
 * Hosts DisclaimerFragment in a bare activity whose Callbacks implementation replaces the content
 * with DisclaimerDetailsFragment for the selected item. It then clicks rows through the ListView.
 * Clicking APP VERSION must not open the details screen, while clicking NETWORK LOG opens it with
 * the network log text.
 */
package com.instabug.library.bugreporting.disclaimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.instabug.library.R;
import com.instabug.library.bugreporting.BugReportingManager;
import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.model.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerFragmentTest {

    /**
     * The host is a public static nested class so that Robolectric can create it by reflection.
     */
    public static class Host extends Activity implements DisclaimerFragment.Callbacks {
        @Override
        public void onDisclaimerSelected(DisclaimerItem item) {
            // commitNow runs the replacement synchronously, so the details view can be found right
            // after the click.
            getFragmentManager().beginTransaction().replace(android.R.id.content, DisclaimerDetailsFragment.newInstance(item)).commitNow();
        }
    }

    @Test
    public void aDetailRowShowsItsValueOnTheDetailsScreen() {
        State state = new State();
        state.appVersion = "1.2";
        state.networkLogs = "GET /feed 200";
        BugReportingManager.getInstance().bug = new Bug(state);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, DisclaimerFragment.newInstance()).commitNow();
        ListView list = host.findViewById(R.id.instabug_disclaimer_list);
        DisclaimerAdapter adapter = (DisclaimerAdapter) list.getAdapter();

        // performItemClick with a null view and id 0 passes only the row position to the list's
        // click handling.
        list.performItemClick(null, DisclaimerAdapterTest.indexOf(adapter, "APP VERSION"), 0);
        assertNull(host.findViewById(R.id.instabug_disclaimer_details));

        list.performItemClick(null, DisclaimerAdapterTest.indexOf(adapter, "NETWORK LOG"), 0);
        TextView details = host.findViewById(R.id.instabug_disclaimer_details);
        assertEquals("GET /feed 200", details.getText().toString());
    }
}
