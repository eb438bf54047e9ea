// Stand-in for Crashlytics Answers (Fabric; not served here): Answers. Events are only recorded, in the
// log under the tag "Answers".
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers
{
    private static final Answers instance = new Answers();

    public static Answers getInstance()
    {
        return instance;
    }

    public void logContentView(ContentViewEvent event)
    {
        Log.i("Answers", "Logged content view: " + event);
    }
}
