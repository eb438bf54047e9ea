/*
 * Builds the home screen as a three-page ViewPager with a TabLayout. AppState.settings decides
 * whether the feed or the diagnosis page comes first, and Q/A is always last. tabTypes records a
 * type code for each page, in the same order as the pages were added to the adapter. When the user
 * switches page, the listener shows the upload button only on page 0 and reports the tab name. It
 * also triggers a one-time feed fetch on page 1, guarded by a stored flag. styleTabs then uses
 * reflection to reach the TabLayout's internal strip and give the tabs equal widths.
 */
package com.edu.sm.diag.medfit.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.edu.sm.diag.medfit.MyApp;
import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.activities.HomePage;
import com.edu.sm.diag.medfit.utilities.AppState;
import com.edu.sm.diag.medfit.utilities.HelperMethods;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends Fragment {

    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    /**
     * Parallel to the pager positions: 101 marks the feed page, 102 the diagnosis page and 100 the
     * Q/A page.
     */
    public ArrayList<Integer> tabTypes = new ArrayList<>();
    private final String logTag = "HomeFragment";
    UserSession preferences;
    private TabLayout tabLayout;
    private FirebaseAnalytics analytics;

    public HomePageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Because the instance is retained across configuration changes, fields such as tabTypes
        // outlive the view. This is why onCreateView clears tabTypes before adding the codes
        // again.
        super.onCreate(savedInstanceState);
        // sets the retain instance value to true
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        preferences = new UserSession(getContext());
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        // Analytics setup is isolated so that any failure, such as the application not being a
        // MyApp, is only logged and the tabs are still built.
        try {
            Tracker mTracker = ((MyApp) getActivity().getApplication()).getDefaultTracker();
            mTracker.setScreenName("Image~Home tab Fragment Screen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            AppEventsLogger.activateApp(getActivity());
            // Obtain the FirebaseAnalytics instance.
            analytics = FirebaseAnalytics.getInstance(getActivity());
            analytics.setCurrentScreen(getActivity(),"Tab Fragment","HomePageFragment");

        } catch (Exception e) {
            Log.e(logTag,"Init_Anal: "+e);
        }

        viewPager = (ViewPager) view.findViewById(R.id.view_pager_home_page);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout_home_page);
        // The child fragment manager is used because the pages are nested inside this fragment,
        // not inside the activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        QnaFragment unAnsweredFragment = new QnaFragment();

        FeedFragment feedFragment = new FeedFragment();


        // With settings null the order is feed, diagnosis, Q/A; otherwise it is diagnosis, feed,
        // Q/A. The tab-name mapping and the position 1 fetch below depend on this order; on page 0
        // the feed fetches its page when it first loads.
        tabTypes.clear();
        if (AppState.settings == null) {
            // adds the fragments to your view-pager
            pagerAdapter.addFragment(feedFragment, "");
            tabTypes.add(101);
            feedFragment.fetchFeedPage(preferences.getFeedPage());

            // Here the diagnosis page sits at position 1, so the page-1 fetch in the listener
            // finds no FeedFragment.
            pagerAdapter.addFragment(new DiagnosisFragment(), "Vitals");
            tabTypes.add(102);
        } else {
            // The first title is left empty because tab 0 gets the home icon after
            // setupWithViewPager.
            pagerAdapter.addFragment(new DiagnosisFragment(),"");
            tabTypes.add(102);

            pagerAdapter.addFragment(feedFragment,"Posts");
            tabTypes.add(101);

        }

        // Q/A is always added last, so it is always at position 2.
        pagerAdapter.addFragment(unAnsweredFragment, "Q/A");
        tabTypes.add(100);
        // sets the page adapter to your view pager
        viewPager.setAdapter(pagerAdapter);

        // Pages must all be added before setAdapter, since the adapter never calls
        // notifyDataSetChanged.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Focus left on a view of the previous page is cleared so it does not carry over
                // to the new page.
                if (getActivity().getCurrentFocus() != null) getActivity().getCurrentFocus().clearFocus();
                // A failure here, such as a null activity after detach or a host that is not
                // HomePage, only logs and skips the rest of the handler.
                try {
                    ((HomePage) getActivity()).DisplayUploadFab(position == 0);

                    // Mirrors the order pages were added in: with settings non-null, position 1
                    // gives "Feeds"; with settings null, position 1 gives "Vitals".
                    String tabName = (AppState.settings == null) ? (
                            (position == 0) ? "Feeds" : (position == 1) ? "Vitals" : "Q/A")
                            : (position == 0) ? "Vitals" : (position == 1) ? "Feeds" : "Q/A";
                    HelperMethods.sendButtonClickAction("Selected tab: " + tabName,
                            getContext().getApplicationContext(), preferences);

                    // The flag lives in shared preferences, so it survives restarts. After its
                    // first write, reaching position 1 never fetches again. With settings null,
                    // position 1 holds the diagnosis page: the instanceof check skips the fetch,
                    // but the flag is still set.
                    if (!preferences.preferences.getBoolean("is_feed_fetc122", false) && position == 1) {
                        // fetch only when first time loading this fragment
                        Fragment f = pagerAdapter.getItem(1);
                        if (f instanceof FeedFragment)
                            ((FeedFragment) f).fetchFeedPage(preferences.getFeedPage());
                        preferences.preferences.edit().putBoolean("is_feed_fetc122", true).apply();

                    }
                } catch (Exception e) {
                    Log.e(logTag, "tab Switch: " + e);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Creates the tabs from getPageTitle, so it must come after setAdapter. getTabAt(0) is
        // only non-null after this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_home_white_48dp);
        // Runs last because the strip's child tab views exist only after setupWithViewPager.
        styleTabs(tabLayout);
        return view;
    }

    /**
     * Reads the private mTabStrip field by reflection. If the support library has no field of that
     * name, the exception is printed, tabStripField stays null and no tab is restyled.
     */
    private void styleTabs(TabLayout tabLayout) {
        LinearLayout tabStrip = null;
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStripField = null;
        try {
            tabStripField = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStripField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        try {
            if (tabStripField != null) tabStrip = (LinearLayout) tabStripField.get(tabLayout);
            if (tabStrip != null) for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                // equal-width tabs without padding, with horizontal margins
                tabView.setPadding(0, 0, 0, 0);
                int marginPx = HelperMethods.dpToPixels(15,getContext());
                LinearLayout.LayoutParams param =
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                param.setMarginStart(marginPx);
                param.setMarginEnd(marginPx);
                tabView.setLayoutParams(param);
                tabView.invalidate();
            }
        } catch (IllegalAccessException e) {
            Log.e(logTag,"TabInd_1: "+e);
        } catch (Exception e) {
            Log.e(logTag,"TabInd_2: "+e);
        }
    }

    /**
     * Keeps fragments and titles in two lists that stay aligned by index, because addFragment
     * appends to both. getItem and getPageTitle throw for positions outside the lists.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // return a fragment using the position given as argument
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            // get fragment count
            return fragments.size();
        }

        final void addFragment(Fragment fragment, String title) {
            // add a new fragment to the pager adapter
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // get title of each fragment
            return titles.get(position);
        }
    }
}
