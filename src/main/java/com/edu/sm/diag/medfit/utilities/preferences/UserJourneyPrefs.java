/*
 * Opens the private "UserJourney" preferences file in its constructor and holds four key names
 * beside it. The handle is private and the class exposes no accessors.
 */
package com.edu.sm.diag.medfit.utilities.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserJourneyPrefs {
    private SharedPreferences prefs;
    private final String prefName = "UserJourney";
    private final String splashKey = "splash";
    private final String albertKey = "albert";
    private final String catSelKey = "cat_sel";
    private final String homeKey = "home";

    public UserJourneyPrefs(Context context){
        this.prefs = context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
    }
}
