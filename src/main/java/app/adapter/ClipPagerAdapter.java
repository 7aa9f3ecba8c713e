/*
 * Builds the full-screen pages of a clip gallery, one page per Clips entry. instantiateItem
 * inflates a page, loads the clip image with Picasso, and fills in the description, title, volume
 * and relative date. It wires the title to open the publication, the image to open a full-size
 * view, and the add-to-clipbook button to check the network and the login first. The returned page
 * view is also the ViewPager key, and destroyItem removes it again. The view fields are shared
 * across pages and always point at the most recently instantiated page.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.ralvotor.app.R;
import com.ralvotor.app.activity.ClipImageActivity;
import com.ralvotor.app.activity.ClipbookListPopupActivity;
import com.ralvotor.app.activity.LoginActivity;
import com.ralvotor.app.activity.PublicationActivity;
import com.ralvotor.app.core.Clips;
import com.ralvotor.app.core.LoginPrefs;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.account.RwHelper;

import java.util.ArrayList;

public class ClipPagerAdapter extends PagerAdapter {

    private Activity activity;
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<Clips> clips = new ArrayList<>();
    /**
     * These fields are overwritten by every instantiateItem call, so after the pager builds the
     * neighbouring pages they refer to the last page built, not the page on screen.
     */
    private TextView descView;
    private LinearLayout metaLayout;
    private RelativeLayout clipContainer;
    private TextView titleView;
    private TextView volumeView;
    private TextView dateView;
    private Button addToClipbookButton;

    public ClipPagerAdapter(Activity act, ArrayList<Clips> clips) {
        this.activity = act;
        this.context = act;
        this.clips = clips;
    }

    /**
     * Registers a one-shot global layout listener on the current metaLayout field, which is the
     * meta layout of the page instantiated last.
     */
    private void observeMetaLayout(){
        ViewTreeObserver observer = metaLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first callback, so it runs once and not on
                // every later layout pass.
                metaLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = metaLayout.getMeasuredHeight();
                float dp = context.getResources().getDisplayMetrics().density;
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so the root of
        // clip_gallery_fullscreen must be a RelativeLayout or this cast fails.
        RelativeLayout rl = (RelativeLayout) object;
        container.removeView(rl);
    }

    @Override
    public int getCount() {
        return clips.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object me) {
        // An identity check is enough because instantiateItem returns the page view itself as the
        // key.
        return (view == me);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Clips clip = clips.get(position);
        clips.get(position).getImageId();
        final String imgUrl = RwHelper.toWebpCacheUrl(clips.get(position).getImageUrl());
        // Passing container with attachToRoot false gives the page its layout params; the page is
        // attached by the addView call further down.
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = layoutInflater.inflate(R.layout.clip_gallery_fullscreen, container, false);
        final ImageView imgDisplay;
        imgDisplay = (ImageView) itemView.findViewById(R.id.imgWebDisplay);
        clipContainer = (RelativeLayout) itemView.findViewById(R.id.rl_clipimage);
        metaLayout = (LinearLayout) itemView.findViewById(R.id.ll_clip_meta);
        descView = (TextView) itemView.findViewById(R.id.tvClipDesc);
        addToClipbookButton = (Button) itemView.findViewById(R.id.btn_addtoclipbook);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        volumeView = (TextView) itemView.findViewById(R.id.tvVolume);
        dateView = (TextView) itemView.findViewById(R.id.tvDate);

        // The progress bar is hidden once the load finishes. A load error also shows a message.
        Picasso.get().load(imgUrl).into(imgDisplay, new Callback() {
            @Override
            public void onSuccess() {
                itemView.findViewById(R.id.pbProgressFull).setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                itemView.findViewById(R.id.pbProgressFull).setVisibility(View.GONE);
                Toast.makeText(context, "Could not load image.", Toast.LENGTH_SHORT).show();
            }
        });
        String desc = clip.getDescription();
        // The description is shown only when it is non-empty and is not the literal text "null" in
        // any letter case; otherwise descView keeps the visibility set in the layout.
        if (desc != null && !desc.isEmpty() && !desc.equalsIgnoreCase("null")) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(clip.getDescription());
        }

        titleView.setText(clip.getTitle());
        volumeView.setText(clip.getVolume());
        // The clip's UTC date is shown as a time relative to now, through RwHelper.
        CharSequence time = RwHelper.getRelativeTimeFromUtc(clip.getDate());
        dateView.setText(time);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PublicationActivity.class);
                intent.putExtra("publication_id", clip.getPublicationId());
                context.startActivity(intent);
            }
        });

        addToClipbookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: network first, then login. Each failure shows a toast and
                // returns before the analytics event is logged.
                if(!RwHelper.isNetworkAvailable(context)) {
                    Toast.makeText(context, "No Network", Toast.LENGTH_LONG).show();
                    return;
                }
                // Null user data means no logged-in user, so the user is sent to LoginActivity
                // instead of the clipbook picker.
                if (LoginPrefs.getUserData(context) == null) {
                    Toast.makeText(context, "Please login to add clip to clipbook.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    return;
                }
                RwHelper.logGaEvent(context, "Clip : add_to_clipbook : " + clip.getTitle(), "clicked", "ClipGalleryActivity", 0);
                Intent intent = new Intent(context, ClipbookListPopupActivity.class);
                intent.putExtra("clip_id", clip.getClipId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        imgDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ClipImageActivity.class);
                // The full-size view gets the same WebP cache URL that the page itself loaded.
                intent.putExtra("clip_image_url", imgUrl);
                context.startActivity(intent);
            }
        });

        container.addView(itemView);
        // This runs after setting metaLayout for this page, so the listener attaches to this
        // page's meta layout.
        observeMetaLayout();
        return itemView;
    }
}
