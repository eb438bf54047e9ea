/*
 * Shows the full text of one report entry whose value is hidden in the list, titled with the
 * entry's key. newInstance stores the item as a Serializable argument under "disclaimer", and
 * initViews reads it back and displays its value.
 */
package com.instabug.library.bugreporting.disclaimer;

import android.os.Bundle;
import android.widget.TextView;

import com.instabug.library.R;
import com.instabug.library.core.ui.BaseFragment;

public final class DisclaimerDetailsFragment extends BaseFragment {
    DisclaimerItem item;

    public static DisclaimerDetailsFragment newInstance(DisclaimerItem disclaimerItem) {
        Bundle args = new Bundle();
        args.putSerializable("disclaimer", disclaimerItem);
        DisclaimerDetailsFragment fragment = new DisclaimerDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayout() {
        return R.layout.instabug_lyt_disclaimer_details;
    }

    @Override
    protected final void initViews() {
        TextView tvDetails = (TextView) findViewById(R.id.instabug_disclaimer_details);
        // If the argument is missing, the details text is left unset.
        this.item = (DisclaimerItem) getArguments().getSerializable("disclaimer");
        if (this.item != null) {
            tvDetails.setText(String.valueOf(item.value));
        }
    }

    @Override
    protected final void onDoneButtonClicked() {}

    @Override
    protected final void onCloseButtonClicked() {}

    @Override
    protected final String getTitle() {
        // Reads the item assigned in initViews, so the title must be requested after initViews
        // runs; "user_steps" becomes "USER STEPS".
        return this.item.key.toUpperCase().replace('_', ' ');
    }
}
