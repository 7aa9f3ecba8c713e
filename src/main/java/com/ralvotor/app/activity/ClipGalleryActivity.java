/*
 * Shows clips as swipeable pages in a ViewPager and builds share texts for the clip on screen.
 * onCreate reads a start position, a parcelable clip list and an optional clip id from the extras.
 * With a clip id it asks IssuesPresenter to fetch that clip; otherwise it feeds the passed list
 * straight to onClips. onClips, which is also the ClipsListener callback, installs a
 * ClipPagerAdapter and jumps to the start position, while onClipsLoading swaps the spinner for a
 * no-data message. The share menu item calls shareClip, which fills share fields inherited from
 * MyActivity and hands off to shareViaIntents.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ralvotor.app.R;
import com.ralvotor.app.core.Clips;
import com.ralvotor.app.views.MyTextView;

import app.account.IssuesPresenter;
import app.account.RwHelper;
import app.adapter.ClipPagerAdapter;
import app.listener.ClipsListener;

import util.image.ImageLoader;

import java.util.ArrayList;

public class ClipGalleryActivity extends MyActivity implements ViewPager.OnPageChangeListener, ClipsListener {

    private ClipGalleryActivity activity;
    private Context context;
    private ViewPager clipPager;
    private ClipPagerAdapter clipAdapter;
    /**
     * Index of the page to open first. onClips reads clipList.get(position), so it must lie inside
     * the loaded list or that call throws IndexOutOfBoundsException.
     */
    private int position;
    /**
     * Replaced by the bundle value in onCreate, which can be null, and by each list given to
     * onClips; shareClip reads whichever list was set last.
     */
    private ArrayList<Clips> clips = new ArrayList();
    private CircularProgressView progressView;
    private MyTextView noDataText;
    private String clipId;

    private void findViews() {
        clipPager = (ViewPager) findViewById(R.id.clipPager);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        noDataText = (MyTextView) findViewById(R.id.no_data_text);
        // Hidden at start; only onClipsLoading makes it visible.
        noDataText.setVisibility(View.GONE);
    }

    private void fetchClipById() {
        //GET To Fetch data
        IssuesPresenter presenter = new IssuesPresenter(this);
        // Integer.parseInt throws NumberFormatException on a non-numeric id. The URL uses the id
        // plus one, so a clip_id of "41" requests .../clip_id/42/record/1.
        int id = Integer.parseInt(clipId)+1;
        String clipDetailUrl = "https://api.paperstand.example/v1/clip/get/clip_id/" + id + "/record/1";
        // The presenter is given this activity, which implements ClipsListener.
        presenter.loadIssuesFiltered(clipDetailUrl, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rw_clip_gallery);
        context = this;
        activity = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.position = bundle.getInt("position", 0);
            this.clips = bundle.getParcelableArrayList("cliplist");
            clipId = bundle.getString("clip_id", null);
        }

        // findViews must run before onClips below, which uses noDataText, progressView and
        // clipPager.
        findViews();
        super.initActivity("Paperstand");

        // A clip id takes priority; on that path the passed list is not shown.
        if (clipId != null){
            fetchClipById();
        } else {
            onClips(this.clips);

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share, menu);

        // Hides the cart item if the inflated menus contain one.
        if (menu.findItem(R.id.action_cart) != null) {
            menu.findItem(R.id.action_cart).setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
           shareClip();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClipsLoading() {
        if (null != progressView) {
            progressView.setVisibility(View.GONE);
        }
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setText(R.string.no_data_txt);

        if (!RwHelper.isNetworkAvailable(context)) {
            String toastText = "No Network";
            super.showToastShort(toastText);
        }
    }

    @Override
    public void onClips(ArrayList<Clips> clipList) {
        // No clips (no list passed, or none found) is shown as a failed load.
        if (clipList == null || clipList.isEmpty()) {
            onClipsLoading();
            return;
        }

        if (null != progressView) {
            progressView.setVisibility(View.GONE);
        }

        // The screen-view label names the clip at the start position, as "<publicationId> :
        // <publicationName>".
        String clipTitle = clipList.get(position).getPublicationId() + " : " + clipList.get(position).getPublicationName();
        //log Screen view
        String value = "ClipGallery : " + clipTitle;
        RwHelper.logScreenView(context, value);
        // Stored so that shareClip shares from the same list the adapter shows.
        clips = clipList;
        clipAdapter = new ClipPagerAdapter(activity, clipList);


        // A 10 px gap between pages, painted white.
        clipPager.setPageMargin(10);
        clipPager.setPageMarginDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        clipPager.setAdapter(clipAdapter);
        // setOnPageChangeListener replaces any earlier listener, so only this activity gets page
        // events.
        clipPager.setOnPageChangeListener(this);
        clipPager.setCurrentItem(position);


        // Called directly because onPageSelected does not fire when the pager is already on that
        // item, e.g. position 0.
        selectPage(position);
    }



    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Runs on every scroll callback, so swiping while offline can show the "No Network" toast
        // many times.
        if (!RwHelper.isNetworkAvailable(context)) {
            String toastText = "No Network";
            super.showToastShort(toastText);
        }

    }

    @Override
    public void onPageSelected(int position) {

        // Check if this is the page you want.
        selectPage(position);
    }

    private void selectPage(int position) {


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void shareClip() {

        // Nothing is shared until the pager exists and the list is non-empty. The clip shared is
        // the pager's current item, not the start position.
        if (clipPager != null && clips != null && clips.size() != 0) {

            Clips clip = clips.get(clipPager.getCurrentItem());

            String clipUrl = "http://www.paperstand.example/read/c/" + clip.getClipId();
            // The plain read URL is replaced by the result of createDynamicLink before any share
            // text is built.
            clipUrl = createDynamicLink(clipUrl);

            // Built from getPackageName, so it points at this app's own store listing.
            String playStoreAppUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();

            //whatsapp
            String whatsappShareStr = "Clip of " + clip.getPublicationName() + "   " + clipUrl;
            whatsappText = whatsappShareStr + "";
            //email
            String emailShareStr = "Clip of " + clip.getPublicationName() + " " + clipUrl + "\n";
            String emailShareAppStr = "Download now ! " + playStoreAppUrl;
            // smsText and emailBody are built from the same parts and end up identical.
            smsText = emailShareStr+"Download paperstand app & read newspapers," +
                    " magazines, books & comics online & offline.\n"+
                    emailShareAppStr;
            emailSubject = "Clip of " + clip.getPublicationName();
            emailBody = emailShareStr + "Download paperstand app & read newspapers," +
                    " magazines, books & comics online & offline.\n" +
                    emailShareAppStr;

            //twitter
            String twitterShareStr = "Clip of " + clip.getPublicationName() + " " + clipUrl + ".";
            String twitterShareAppStr = "  Download @mypaperstand app- " + playStoreAppUrl;
            twitterText = twitterShareStr + twitterShareAppStr;

            //facebook
            String facebookShareStr = "Clip of " + clip.getPublicationName() + " " + clipUrl;
            String facebookShareAppStr = " .Download paperstand app & read newspapers," +
                    " magazines, books & comics online & offline. Download now ! "+playStoreAppUrl;
            facebookText = facebookShareStr + facebookShareAppStr;

            // shareCaption holds the image URL; getShareImage gets the same URL with the name
            // "android.png".
            shareCaption = clip.getImageUrl();
            String imagePath = clip.getImageUrl();
            ImageLoader imageLoader = new ImageLoader(context);
            shareImage = imageLoader.getShareImage(imagePath, "android.png");

            // The share is logged with the clip's publication id and name.
            logShareEvent(clip.getPublicationId(), clip.getPublicationName());

            shareViaIntents();
        }
    }
}
