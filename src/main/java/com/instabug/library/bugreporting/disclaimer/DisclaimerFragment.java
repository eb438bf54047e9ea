/*
 * Lists the current bug report's data through DisclaimerAdapter and passes any entry with details
 * to the host activity. onAttach requires the host to implement Callbacks, and onDetach clears the
 * reference. Clicks are forwarded only while a host is attached and only for items marked
 * hasDetails.
 */
package com.instabug.library.bugreporting.disclaimer;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.instabug.library.R;
import com.instabug.library.core.ui.BaseFragment;
import com.instabug.library.util.KeyboardUtils;

public final class DisclaimerFragment extends BaseFragment {
    public static DisclaimerFragment newInstance() {
        return new DisclaimerFragment();
    }

    @Override
    protected final int getLayout() {
        return R.layout.instabug_lyt_disclaimer;
    }

    @Override
    protected final void initViews() {
        // Hides the soft keyboard each time this screen's views are set up.
        KeyboardUtils.hideKeyboard(getActivity());
        final DisclaimerAdapter adapter = new DisclaimerAdapter(getContext());
        ListView lvData = (ListView) findViewById(R.id.instabug_disclaimer_list);
        lvData.setAdapter(adapter);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DisclaimerItem disclaimerItem = adapter.getItemAt(position);
                // Rows without details do nothing when clicked, as do clicks that arrive after
                // detach.
                if (disclaimerItem.hasDetails && callbacks != null) {
                    callbacks.onDisclaimerSelected(disclaimerItem);
                }
            }
        });
    }

    @Override
    protected final void onDoneButtonClicked() {}

    @Override
    protected final void onCloseButtonClicked() {}

    @Override
    protected final String getTitle() {
        return "Report data";
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrows a failed cast with a message naming the activity, so a host without
            // Callbacks fails at attach time rather than on the first click.
            this.callbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DisclaimerFragment.Callbacks");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.callbacks = null;
    }

    private Callbacks callbacks;

    public interface Callbacks {
        void onDisclaimerSelected(DisclaimerItem disclaimerItem);
    }
}
