/*
 * Fills the current Bug of the BugReportingManager with a State holding an app version, an empty
 * carrier, an Instabug log and one console line. It then builds a DisclaimerAdapter over that Bug
 * and looks entries up by their upper-case keys with indexOf. The test checks which keys are
 * listed, how getView renders a row's key and value, and that CONSOLE LOG appears once the
 * console-logs feature is enabled. indexOf is also used by DisclaimerFragmentTest.
 */
package com.instabug.library.bugreporting.disclaimer;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.instabug.library.Feature;
import com.instabug.library.FeaturesManager;
import com.instabug.library.R;
import com.instabug.library.bugreporting.BugReportingManager;
import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.model.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerAdapterTest {

    @Test
    public void listsTheValidValuesOfTheBugsState() {
        State state = new State();
        state.appVersion = "1.2";
        state.carrier = "";
        state.instabugLog = "app started";
        state.consoleLog.add("E/Feed: timeout");
        BugReportingManager.getInstance().bug = new Bug(state);
        DisclaimerAdapter adapter = new DisclaimerAdapter(RuntimeEnvironment.getApplication());

        assertEquals("1.2", adapter.getItemAt(indexOf(adapter, "APP VERSION")).value);
        // An empty carrier string is left out of the list rather than shown as a blank value.
        assertEquals(-1, indexOf(adapter, "CARRIER"));
        // The console line is not listed while the CONSOLE_LOGS feature is off.
        assertEquals(-1, indexOf(adapter, "CONSOLE LOG"));
        View row = adapter.getView(indexOf(adapter, "INSTABUG LOG"), null, new FrameLayout(RuntimeEnvironment.getApplication()));
        Spanned key = (Spanned) ((TextView) row.findViewById(R.id.tvKey)).getText();
        assertEquals("INSTABUG LOG", key.toString());
        // The INSTABUG LOG key carries exactly one underline span, and its value is shown blank
        // even though the state holds log text.
        assertEquals(1, key.getSpans(0, key.length(), UnderlineSpan.class).length);
        assertEquals("", ((TextView) row.findViewById(R.id.tvValue)).getText().toString());
        // The previous row is passed back as convertView with a null parent, which checks that a
        // reused row is rebound to the new item's value.
        row = adapter.getView(indexOf(adapter, "APP VERSION"), row, null);
        assertEquals("1.2", ((TextView) row.findViewById(R.id.tvValue)).getText().toString());

        FeaturesManager.getInstance().setFeatureState(Feature.CONSOLE_LOGS, Feature.State.ENABLED);
        // FeaturesManager is a shared instance, so the finally block switches the flag off again
        // whether or not the assertion passes.
        try {
            adapter = new DisclaimerAdapter(RuntimeEnvironment.getApplication());
            // A new adapter is built after the flag is enabled. Its value is the console list in
            // text form, [E/Feed: timeout].
            assertEquals("[E/Feed: timeout]", adapter.getItemAt(indexOf(adapter, "CONSOLE LOG")).value);
        } finally {
            FeaturesManager.getInstance().setFeatureState(Feature.CONSOLE_LOGS, Feature.State.DISABLED);
        }
    }

    /**
     * A linear search by key that returns -1 when no item has that key. The tests use the -1 to
     * assert that an entry is absent.
     */
    static int indexOf(DisclaimerAdapter adapter, String key) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemAt(i).key.equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
