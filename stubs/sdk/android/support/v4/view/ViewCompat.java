// Stand-in for the old support library's android.support.v4.view.ViewCompat, which the Etsy
// StaggeredGridView (com.etsy.android.grid, built against it) calls; the app uses AndroidX, so these
// members hand on to the framework (what the support library does on this SDK level).
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static boolean hasTransientState(View view) {
        return view.hasTransientState();
    }

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
