package com.edu.sm.diag.medfit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.activities.ContentPageActivity;
import com.edu.sm.diag.medfit.activities.HomePage;
import com.edu.sm.diag.medfit.activities.QuizActivity;
import com.edu.sm.diag.medfit.activities.YoutubeVideoPlayer;
import com.edu.sm.diag.medfit.adapter.FeedAdapter;
import com.edu.sm.diag.medfit.data_models.Badge;
import com.edu.sm.diag.medfit.data_models.FeedItem;
import com.edu.sm.diag.medfit.listeners.FeedItemListener;
import com.edu.sm.diag.medfit.listeners.IndexListener;
import com.edu.sm.diag.medfit.utilities.AppState;
import com.edu.sm.diag.medfit.utilities.HelperMethods;
import com.edu.sm.diag.medfit.utilities.PriorityStringRequest;
import com.edu.sm.diag.medfit.utilities.VolleyManager;
import com.edu.sm.diag.medfit.utilities.database.LocalDatabase;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;
import com.edu.sm.diag.medfit.utilities.requests.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The feed tab: the stored posts (feed type 1) with a promotion card after every second post.
 */
public class FeedFragment extends Fragment implements FeedItemListener, IndexListener {

    private final String logTag = "FeedFrag";
    private final int[] promoLevels = {100, 101, 103, 102};
    private ArrayList<Object> items = new ArrayList<>();
    private FeedAdapter adapter;
    private LocalDatabase store;
    private UserSession session;
    private int pendingPage = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        store = new LocalDatabase(getContext());
        session = new UserSession(getContext());

        adapter = new FeedAdapter(items, getContext(), 1);
        adapter.listener = this;
        adapter.promoListener = this;
        RecyclerView recyclerView = view.findViewById(R.id.rv_feed);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        showFeeds();
        if (pendingPage >= 0)
            fetchFeedPage(pendingPage);
        pendingPage = -1;
        return view;
    }

    /**
     * Stores the posts of the page and shows them; with no answer the stored posts stay on show.
     * Asked before the view is made (the tab shown at once, or the first page), it runs then.
     */
    public void fetchFeedPage(final int page) {
        if (session == null) {
            pendingPage = page;
            return;
        }
        PriorityStringRequest request = new PriorityStringRequest(Request.Method.POST,
                "https://api.service.example/v2/49e55d4d0f194405_feed_98e25102f74f7669",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.getBoolean("success")) {
                                store.saveFeeds(newFeeds(resp.getJSONArray("feeds")), 1);
                                showFeeds();
                            }
                        } catch (Exception e) {
                            Log.e(logTag, "Feed Page Resp: " + e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(logTag, "Feed Page Err: " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return RequestParams.buildParams(session.getUserId(), HelperMethods.genderCode(session.getGender()));
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("req_type", "feed_page");
                params.put("page", String.valueOf(page));
                return params;
            }
        };
        VolleyManager.getInstance(getContext()).addToRequestQueue(request);
    }

    // Built like the posts of a push message (MyFBMessagingService) and of a link (DynamicLinks)
    private ArrayList<FeedItem> newFeeds(JSONArray posts) throws Exception {
        ArrayList<FeedItem> feeds = new ArrayList<>();
        Random random = new Random();
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            StringBuilder categories = new StringBuilder();
            JSONArray arr = post.getJSONArray("feed_categories");
            for (int c = 0; c < arr.length(); c++)
                categories.append(HelperMethods.capitalizeWords(arr.getString(c).toLowerCase())).append("$");

            String name = AppState.names[random.nextInt(AppState.names.length)];
            feeds.add(new FeedItem(post.getString("feed_title"), categories.toString(), name,
                    post.getInt("views"), post.getInt("likes"), post.getString("featured_image_url"),
                    post.getString("main_image_url"), post.getString("main_video_url"),
                    post.getString("main_article_content"), post.getString("feed_type"),
                    post.getInt("feed_number"), "", post.getString("feed_key"), name));
        }
        return feeds;
    }

    private void showFeeds() {
        items.clear();
        ArrayList<FeedItem> feeds = store.getFeeds(1);
        for (int i = 0; i < feeds.size(); i++) {
            items.add(feeds.get(i));
            if (i % 2 == 1)
                items.add(new Badge("promo", promoLevels[(i / 2) % promoLevels.length]));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFeedItemClick(int code, FeedItem item, String data) {
        switch (code) {
            case 1:
                AppState.openedPost = item;
                startActivity(new Intent(getContext(), item.category.equals("article")
                        ? ContentPageActivity.class : YoutubeVideoPlayer.class));
                break;

            case 10:
            case 2:
                // 1 like, 2 save: stored once per post and only for a logged-in user, as FeedAdapter
                // shows it
                int action = (code == 10) ? 1 : 2;
                if (session.isLoggedIn() && !store.hasAction(item.extra, action))
                    store.saveAction(item.extra, action);
                break;

            case 11:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, item.author);
                share.putExtra(Intent.EXTRA_TEXT, item.author + "\n"
                        + HelperMethods.buildShareLink("feed", item.extra, 0, session.getUserId(), session.getName()));
                startActivity(Intent.createChooser(share, getString(R.string.dg_share_t1)));
                break;

            case 4:
            case 13:
                // An opened post (4) and a tapped tag (13, data is the tag) are reported as clicks
                HelperMethods.sendButtonClickAction("Feed " + (code == 4 ? "open" : "tag " + data) + ": " + item.extra,
                        getContext().getApplicationContext(), session);
                break;
        }
    }

    /**
     * A promotion card opens the page it names: 100 the daily quiz, 101 the profile, 103 the
     * Vitals tab, any other the Q/A tab.
     */
    @Override
    public void onIndexChanged(int promoType) {
        if (promoType == 100)
            startActivity(new Intent(getContext(), QuizActivity.class));
        else if (promoType == 101)
            ((HomePage) getActivity()).showPage(new ProfileFragment());
        else
            ((HomePage) getActivity()).getListener().onPositionSelected(promoType == 103 ? 102 : 100);
    }
}
