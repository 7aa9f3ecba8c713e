/*
 * Pages through at most the first five BookInfo entries, each page a card with a cropped cover,
 * two lines of text and a click that opens the volume. instantiateItem builds a fresh view for
 * each page, adds it to the container and returns the view itself as the page key.
 * isViewFromObject checks that key by identity, and destroyItem removes it. Covers load through
 * Picasso into a Target that crops them before display.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.ralvotor.app.R;
import com.ralvotor.app.core.BookInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import app.account.AnalyticsTracker;
import app.account.RwHelper;

import java.util.ArrayList;

public class ShelfPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<BookInfo> issues;

    public ShelfPagerAdapter(Context context, ArrayList<BookInfo> issues) {
        this.context = context;
        this.issues = issues;

    }

    @Override
    public int getCount() {
        // Caps the pager at five pages: 3 entries give 3 pages, and 12 entries give 5.
        return Math.min(issues.size(), 5);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = createShelfPage(position, container);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    private View createShelfPage(final int position, ViewGroup container) {
        View itemView;
        LayoutInflater i = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        itemView = i.inflate(R.layout.item_home_epaper_shelf, container, false);

        final ImageView titleIV = itemView.findViewById(R.id.titleIV);
        TextView titleTV = itemView.findViewById(R.id.titleTV);
        TextView issueNameTV = itemView.findViewById(R.id.issueNameTV);
        CardView cardLayout = itemView.findViewById(R.id.cardLayout);
        BookInfo currentItem = issues.get(position);

        Log.d("HomeEpaperShelfAdapter", "current item: " + currentItem);

        // getIsbn supplies the address Picasso loads. On failure, Picasso passes the img_not_found
        // drawable to the Target.
        RequestCreator requestCreator = Picasso.get().load(issues.get(position).getIsbn());
        requestCreator.error(R.drawable.img_not_found);

        Target coverTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // This call always crops with position 0, so the top half of the cover is shown.
                Bitmap newBitmap = cropBitmap(bitmap, 0);
                titleIV.setImageBitmap(newBitmap);
            }

            @Override
            public void onBitmapFailed(Exception errorException, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Picasso holds Targets only weakly, so storing this one in the view's tag keeps it alive
        // until the load finishes.
        titleIV.setTag(coverTarget);
        requestCreator.into(coverTarget);

        String title = currentItem.getThumbnailUrl();
        String issueName = currentItem.getSummary();

        titleTV.setText(title);
        issueNameTV.setText(issueName);

        itemView.setOnClickListener(v -> {

            // The click logs getTitle as issue_id and getSummary as issue_name, then opens the
            // volume with getTitle as its id.
            Bundle bundle = new Bundle();
            bundle.putString("issue_id", currentItem.getTitle());
            bundle.putString("issue_name", currentItem.getSummary());

            RwHelper.logEventWithBundle(context, "home_shelf_item_clicked", bundle);

            AnalyticsTracker tracker = new AnalyticsTracker(context);
            tracker.openVolume(currentItem.getTitle(), false, currentItem.getAuthor(), null, currentItem.getThumbnailUrl());

        });

        return itemView;
    }

    /**
     * Position 0 keeps rows 0 up to half the height, and any other position starts 10 rows above
     * the middle. For a bitmap 400 pixels high, 0 gives y 0 and height 200, while 1 gives y 190
     * and height 190. A bitmap one pixel high gives height 0, which createBitmap rejects with
     * IllegalArgumentException.
     */
    public Bitmap cropBitmap(Bitmap bitmap, int position) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = 1;

        //set bitmap density to zero to avoid scaling
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        int cropStartY = 0;
        int cropHeight = bitmap.getHeight() / 2;

        if (position != 0) {
            cropStartY = bitmap.getHeight() / 2 - 10;
            cropHeight = bitmap.getHeight() / 2 - 10;
        }

        cropHeight = (cropHeight > bitmap.getHeight()) ? bitmap.getHeight() : cropHeight;

        return Bitmap.createBitmap(bitmap, 0, cropStartY,
                bitmap.getWidth(), cropHeight);

    }
}
