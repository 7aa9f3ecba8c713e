/*
 * Receives Picasso's result for one PicassoLoadTask. On success it hides that task's progress bar,
 * and on either outcome it logs the task's URL.
 */
package app.account;

import android.util.Log;
import android.view.View;

import com.squareup.picasso.Callback;

class ImageLoadCallback implements Callback {
    final PicassoLoadTask loader;
    ImageLoadCallback(PicassoLoadTask loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess() {
        // When there is no progress bar there is nothing to hide, so a success is not logged
        // either.
        if (this.loader.progressBar != null) {
            Log.d("onSuccess image load>>", loader.url);
            this.loader.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(Exception e) {
        Log.d("onError image load>>", loader.url);
    }
}
