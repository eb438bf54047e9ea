package com.edu.sm.diag.medfit.fragments;

import android.support.v4.app.Fragment;

public class FeedFragment extends Fragment {

    public void fetchFeedPage(int page) {
    }
}
