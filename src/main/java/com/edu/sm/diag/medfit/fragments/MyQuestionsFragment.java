/*
 * Shows the user's saved questions: those stored under 2 in LocalDatabase are loaded into a
 * RecyclerView. When there are none, an empty message is shown instead, and tapping it asks the
 * host's PositionListener to switch to 100, the code HomePageFragment records for its Q/A tab. On
 * opening, the screen view is reported to Google Analytics, Facebook, Firebase and Mixpanel.
 * Mixpanel's queue is flushed in onDestroy.
 */
package com.edu.sm.diag.medfit.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.edu.sm.diag.medfit.MyApp;
import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.activities.HomePage;
import com.edu.sm.diag.medfit.adapter.QaAdapter;
import com.edu.sm.diag.medfit.data_models.UserProfile;
import com.edu.sm.diag.medfit.listeners.PositionListener;
import com.edu.sm.diag.medfit.utilities.Toaster;
import com.edu.sm.diag.medfit.utilities.database.LocalDatabase;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONObject;

// a fragment representing a list of the user's saved questions.
public final class MyQuestionsFragment extends Fragment {
    private final String logTag = "QA_Frag";
    private ArrayList<UserProfile> questions;
    private LocalDatabase quizStore;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private QaAdapter adapter;
    private PositionListener listener = null;
    private Toaster messageHelper;
    private ProgressBar progressBar;
    private com.mixpanel.android.mpmetrics.MixpanelAPI mixpanel;
    private FirebaseAnalytics analytics;

    public MyQuestionsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_question, container, false);
        quizStore = new LocalDatabase(getContext());
        messageHelper = new Toaster(getContext());
        // A host that is not a HomePage leaves listener null, and the empty-message click then
        // does nothing.
        try {
            listener = ((HomePage) getContext()).getListener();
        } catch (Exception e) {
            Log.e(logTag, "Listener Error: " + e);
        }

        // One try covers every analytics step, so an early failure skips the rest. If that happens
        // before Mixpanel is set up, mixpanel stays null.
        try {
            Tracker mTracker = ((MyApp) getActivity().getApplication()).getDefaultTracker();
            mTracker.setScreenName("Image~My Questions Fragment Screen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            AppEventsLogger.activateApp(getActivity());
            // Obtain the FirebaseAnalytics instance.
            analytics = FirebaseAnalytics.getInstance(getActivity());
            analytics.setCurrentScreen(getActivity(), "My Question Fragment", "SavedQuestionsFragment");
            // Mixpanel analytics
            mixpanel = com.mixpanel.android.mpmetrics.MixpanelAPI.getInstance(getContext(), "YOUR_MIXPANEL_TOKEN");
            UserSession preferences = new UserSession(getContext());
            JSONObject props = new JSONObject();
            // Prime value property - current user
            props.put("UID", preferences.getUserId());
            // Sends the open event tagged with the current user id; it may stay queued until the
            // flush in onDestroy.
            mixpanel.track("My QA Open", props);

        } catch (Exception e) {
            Log.e(logTag, "Init_Anal: " + e);
        }

        // RecyclerView
        emptyText = (TextView) view.findViewById(R.id.tv_no_ques);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_saved_ques);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_my_ques);

        // The count is checked first, so the list is loaded only when it has entries, and an empty
        // store never builds an adapter.
        if (quizStore.countQuestions(2) > 0) {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            questions = quizStore.getQuestions(2);
            adapter = new QaAdapter(questions, getContext(), 6);
            // The layout manager and adapter are set only in this branch. In the empty branch the
            // RecyclerView stays hidden and has neither.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check covers the case where the listener could not be obtained from
                    // the host.
                    if (listener != null)
                        listener.onPositionSelected(100);
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The catch also absorbs the NullPointerException raised when Mixpanel was never set
            // up.
            mixpanel.flush();
        } catch (Exception ignore) {
        }
    }
}
