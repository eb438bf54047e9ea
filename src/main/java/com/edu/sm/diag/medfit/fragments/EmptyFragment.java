/*
 * Fragment that shows only the static fragment_empty layout and keeps no state.
 */
package com.edu.sm.diag.medfit.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edu.sm.diag.medfit.R;

public final class EmptyFragment extends Fragment{

    /**
     * Passing false to inflate leaves attaching to the fragment machinery, which adds the returned
     * view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }
}
