// Stand-in for Google Ad Manager's AdManagerAdRequest (not served / cannot answer here): an Ad
// Manager ad request; it carries nothing, since no ad server is reached.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

public final class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest() {
    }

    public static final class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
