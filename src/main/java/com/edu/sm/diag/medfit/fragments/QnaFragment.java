package com.edu.sm.diag.medfit.fragments;

import android.support.v4.app.Fragment;

public class QnaFragment extends Fragment {
}
