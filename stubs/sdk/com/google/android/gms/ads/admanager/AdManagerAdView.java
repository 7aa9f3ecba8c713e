// Stand-in for Google Ad Manager's AdManagerAdView (not served / cannot answer here): an Ad Manager
// banner view (a real View that layouts can hold); like every stand-in ad view it never fills.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {
    public AdManagerAdView(Context context) {
        super(context, 0);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
