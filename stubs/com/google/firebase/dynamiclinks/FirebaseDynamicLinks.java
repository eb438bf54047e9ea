// Stand-in for firebase-dynamic-links (its old API is not served here): FirebaseDynamicLinks. Links are
// built locally from the builder's parameters, and an opened link is read back from the intent's data.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks
{
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance()
    {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink()
    {
        return new DynamicLink.Builder();
    }

    /**
     * The deep link in the intent's data: its "link" query parameter, or the data itself when it has
     * none. No data gives a null result.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent)
    {
        Uri data = intent != null ? intent.getData() : null;
        if (data == null)
            return Tasks.forResult(null);
        String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
        return Tasks.forResult(new PendingDynamicLinkData(link != null ? Uri.parse(link) : data));
    }
}
