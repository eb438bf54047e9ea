// Stand-in for firebase-dynamic-links (its old API is not served here): ShortDynamicLink, the result of
// DynamicLink.Builder.buildShortDynamicLink(int).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink
{
    Uri getShortLink();

    interface Suffix
    {
        int UNGUESSABLE = 1;
    }
}
