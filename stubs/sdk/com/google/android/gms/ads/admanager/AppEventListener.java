// Stand-in for Google Ad Manager's AppEventListener (not served / cannot answer here): told of app
// events an ad sends; no ad is ever shown, so it is never called.
package com.google.android.gms.ads.admanager;

public interface AppEventListener {
    void onAppEvent(String name, String data);
}
