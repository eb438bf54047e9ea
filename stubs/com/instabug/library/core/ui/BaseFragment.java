// Stand-in for the bug-reporting SDK's class (Instabug, not served here): a fragment that inflates getLayout() and
// then lets the subclass set up its views.
package com.instabug.library.core.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    private View rootView;

    protected abstract int getLayout();

    protected abstract void initViews();

    protected abstract void onDoneButtonClicked();

    protected abstract void onCloseButtonClicked();

    protected abstract String getTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayout(), container, false);
        initViews();
        return rootView;
    }

    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
