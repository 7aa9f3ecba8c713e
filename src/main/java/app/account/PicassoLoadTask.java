/*
 * Wraps one Picasso image load so it can be posted as a Runnable. run loads the URL into the view,
 * shows img_not_found if the load fails, and passes itself to an ImageLoadCallback, which reads
 * its url and progressBar fields.
 */
package app.account;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralvotor.app.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

class PicassoLoadTask implements Runnable {
    final String url;
    final ImageView imageView;
    final ProgressBar progressBar;

    PicassoLoadTask(String url, ImageView imageView, ProgressBar progressBar) {
        this.url = url;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        Picasso loader = Picasso.get();

        RequestCreator loadImage = loader.load(url);
        loadImage.error(R.drawable.img_not_found);
        loadImage.into(imageView, new ImageLoadCallback(this));

    }
}
