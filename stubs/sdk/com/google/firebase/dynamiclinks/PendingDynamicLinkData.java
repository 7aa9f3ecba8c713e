// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (not served / cannot answer here): the
// deep link read from an incoming Intent.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
