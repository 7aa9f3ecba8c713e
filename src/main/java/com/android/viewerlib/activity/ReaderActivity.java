/*
 * onCreate reads the extras, wires the buttons and the tap listener, then runs the session sync
 * and the volume and page loading on a background thread and hands the result to showVolume on the
 * main thread. The field pages stays null until that load succeeds, and every navigation, tap and
 * menu path checks it. Moving to a page always pairs goToPage, which records the page, with
 * refreshPage, which draws it and fetches the image when needed. Subclasses supply the viewer type
 * and may react to shown pages and taps; openUri, the play methods and openGallery hand plugin
 * targets to other apps.
 */
package com.android.viewerlib.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.viewerlib.R;
import com.android.viewerlib.ViewerSettings;
import com.android.viewerlib.broadcast.Actions;
import com.android.viewerlib.clips.ClipsActivity;
import com.android.viewerlib.clips.CreateClipActivity;
import com.android.viewerlib.helpers.AppUtils;
import com.android.viewerlib.pages.Page;
import com.android.viewerlib.pages.PageManager;
import com.android.viewerlib.serviceManager.DownloadManager;
import com.android.viewerlib.session.SessionManager;
import com.android.viewerlib.session.SessionSyncTask;
import com.android.viewerlib.utility.LibraryManager;
import com.android.viewerlib.utility.PageMetrics;
import com.android.viewerlib.utility.Volume;

import java.io.File;
import java.util.ArrayList;

/**
 * Plain stand-in for the reader's page renderer (a native PDF library this build does not have).
 * It opens the volume of the volume_id extra through the library: details and page list from the
 * backend, pages downloaded into the library's folder (all of them in the background when
 * LibraryManager's auto-download is on, else each as it is shown). It shows which issue and page
 * are open, with the page's image once downloaded, and records the read as the library does: the
 * page and time in the library (last reads) and ACTION_DOCUMENT_ACTION_TAKEN ("read") to the app.
 * Extras: volume_id, readingmode ("preview" marks the page line).
 */
public abstract class ReaderActivity extends BaseActivity {

    /**
     * Item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected;
     * android.R.id.home is left to BaseActivity.
     */
    private static final int MENU_CLIPS = 1;
    private static final int MENU_CREATE_CLIP = 2;

    protected Volume volume;
    protected FrameLayout pageFrame;
    private ImageView pageImage;
    private TextView titleView;
    private TextView pageView;
    private Button previousButton;
    private Button nextButton;
    private String readingMode;
    /**
     * Null until showVolume receives a non-empty list.
     */
    private ArrayList<Page> pages;
    /**
     * A page number as given by Page.getPageNum, not a list index; indexOf converts it. For
     * example, with pages numbered 3, 4 and 5, currentPage 4 sits at index 1.
     */
    private int currentPage;

    /**
     * The viewer_type CreateClipActivity is started with.
     */
    protected abstract String getViewerType();

    /**
     * A tap on the page, in pixels from the page view's top left corner.
     */
    protected void onPageTapped(float x, float y) {
    }

    /**
     * Called each time a page is shown.
     */
    protected void onPageShown(int pageNum) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewer_reader);
        titleView = findViewById(R.id.viewer_title);
        pageView = findViewById(R.id.viewer_page_info);
        pageFrame = findViewById(R.id.viewer_page_frame);
        pageImage = findViewById(R.id.viewer_page_image);
        previousButton = findViewById(R.id.viewer_previous);
        nextButton = findViewById(R.id.viewer_next);
        Bundle extras = getIntent().getExtras();
        String volumeId = extras != null ? extras.getString("volume_id") : null;
        // Without a volume_id the screen closes, and the return keeps the rest of setup from
        // running.
        if (volumeId == null) {
            finish();
            return;
        }
        // extras is non-null here, because volumeId came from it.
        readingMode = extras.getString("readingmode");
        volume = LibraryManager.openVolume(volumeId);
        titleView.setText(describe(volume));
        setActionBarTitle(describe(volume));
        // Shown until showVolume replaces it with the page line or the failure text.
        pageView.setText(R.string.viewer_loading);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnPage(-1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnPage(1);
            }
        });
        // Only a finished tap (ACTION_UP) counts, and only once pages are loaded. Returning true
        // for every event keeps the gesture with this view, so its ACTION_UP is delivered.
        pageFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && pages != null) {
                    // The bounds are the whole view with no scroll offset, so plugin mapping sees
                    // scroll 0,0 and the view's size.
                    updateVisibleBounds(new Rect(0, 0, v.getWidth(), v.getHeight()), v.getWidth(), v.getHeight());
                    onPageTapped(event.getX(), event.getY());
                }
                return true;
            }
        });
        // The background thread is given the application context rather than the activity.
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sync runs only when the library has no session yet but a login is stored.
                if (SessionManager.getSession() == null && AppUtils.getLoginSession(appContext) != null)
                    SessionSyncTask.sync(appContext);
                // Details are fetched only when the volume has no title yet, so a volume that
                // already has a title costs one request fewer.
                if (volume.getTitle() == null)
                    LibraryManager.loadDetails(volume);
                final ArrayList<Page> loaded = LibraryManager.loadPages(volume);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showVolume(loaded);
                    }
                });
            }
        }).start();
    }

    private void showVolume(ArrayList<Page> loaded) {
        // The activity may have been closed while the thread was loading; then nothing is shown.
        if (isFinishing())
            return;
        titleView.setText(describe(volume));
        setActionBarTitle(describe(volume));
        // On a null or empty list pages stays null, so the buttons, taps and clip menu stay inert.
        if (loaded == null || loaded.isEmpty()) {
            pageView.setText(R.string.viewer_open_failed);
            return;
        }
        pages = loaded;
        PageManager.open(describe(volume), pages);
        if (LibraryManager.isAutoDownload())
            new DownloadManager().download(volume);
        // The last page read is resumed when it belongs to the volume, else the first listed page
        // is used. For example, a lastPage of 12 with pages 1 to 10 starts at page 1.
        int startPage = indexOf(volume.getLastPage()) >= 0 ? volume.getLastPage() : pages.get(0).getPageNum();
        goToPage(startPage);
        refreshPage();
        Intent read = new Intent(Actions.ACTION_DOCUMENT_ACTION_TAKEN);
        // setPackage keeps the broadcast inside this app.
        read.setPackage(getPackageName());
        read.putExtra("docObj", volume.toIssue());
        read.putExtra("action_taken", "read");
        sendBroadcast(read);
        // Rebuilds the menu so the clip items, which need pages, can appear now.
        invalidateOptionsMenu();
    }

    private String describe(Volume volume) {
        // Falls back to the formatted volume id when there is no title; a volume name is appended
        // after " - ", e.g. "Title - Name".
        String name = volume.getTitle() != null ? volume.getTitle() : getString(R.string.viewer_volume, volume.getVolumeId());
        if (volume.getVolumeName() != null)
            name = name + " - " + volume.getVolumeName();
        return name;
    }

    /**
     * A linear search by page number, giving the list index or -1 when no page has that number.
     */
    private int indexOf(int pageNum) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getPageNum() == pageNum)
                return i;
        }
        return -1;
    }

    private void turnPage(int step) {
        if (pages == null)
            return;
        // Moves one step in list order, not by page number. At index 0 with step -1 the index
        // becomes -1 and nothing happens.
        int index = indexOf(currentPage) + step;
        if (index < 0 || index >= pages.size())
            return;
        goToPage(pages.get(index).getPageNum());
        refreshPage();
    }

    protected int getCurrentPage() {
        return currentPage;
    }

    /**
     * Makes the page current and records it as read. A number that is no page of the volume is
     * ignored.
     */
    public void goToPage(int pageNum) {
        // Before loading, or for a number that no page has, the current page and the read record
        // stay unchanged.
        if (pages == null || indexOf(pageNum) < 0)
            return;
        currentPage = pageNum;
        PageManager.setCurrentPage(pageNum);
        LibraryManager.recordRead(volume, pageNum);
    }

    /**
     * Shows the current page: its number, and its image once the page file is downloaded.
     */
    public void refreshPage() {
        if (pages == null)
            return;
        // goToPage stores only numbers found in pages, so this index points to a listed page.
        final int index = indexOf(currentPage);
        final Page page = pages.get(index);
        String info = getString(R.string.viewer_page_of, currentPage, pages.size());
        if ("preview".equals(readingMode))
            info = info + getString(R.string.viewer_preview_suffix);
        pageView.setText(info);
        // The buttons are disabled at the ends of the list, matching the bounds turnPage checks.
        previousButton.setEnabled(index > 0);
        nextButton.setEnabled(index < pages.size() - 1);
        File file = LibraryManager.getPageFile(volume, page);
        // A page already on disk is decoded at once; otherwise the old image is cleared and the
        // page is downloaded off the main thread.
        if (file.exists()) {
            pageImage.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        } else {
            pageImage.setImageDrawable(null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final File downloaded = new DownloadManager().downloadPage(volume, page);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result is dropped when the screen is closing or the user has
                            // moved to another page meanwhile, so a late download cannot overwrite
                            // a newer page.
                            if (isFinishing() || currentPage != page.getPageNum())
                                return;
                            if (downloaded != null)
                                pageImage.setImageBitmap(BitmapFactory.decodeFile(downloaded.getPath()));
                            else
                                pageView.append(getString(R.string.viewer_page_unavailable));
                        }
                    });
                }
            }).start();
        }
        // Runs on every refresh, before the image of a page being downloaded arrives.
        onPageShown(currentPage);
    }

    /**
     * The part of the page that is visible, and the page's size as drawn: plugin taps are mapped
     * against them.
     */
    public void updateVisibleBounds(Rect bounds, int width, int height) {
        // PageMetrics is static, and the plugin tap handlers read these values to map a tap onto
        // the page.
        PageMetrics.pageWidth = width;
        PageMetrics.pageHeight = height;
        PageMetrics.scrollX = bounds.left;
        PageMetrics.scrollY = bounds.top;
    }

    public void openUri(String uri) {
        view(Uri.parse(uri), null);
    }

    /**
     * value is a YouTube URL or a video id.
     */
    public void playYoutubeVideo(String value) {
        // A value starting with "http" is opened as it stands; any other value is taken as a video
        // id and put into the watch page's v query parameter, e.g. "abc123" becomes v=abc123.
        if (value.startsWith("http"))
            view(Uri.parse(value), null);
        else
            view(Uri.parse("https://www.youtube.com/watch?v=" + value), null);
    }

    public void playUploadedVideo(String url) {
        view(Uri.parse(url), "video/*");
    }

    public void playAudio(String url) {
        view(Uri.parse(url), "audio/*");
    }

    /**
     * Lists the gallery's images; the one picked opens in an image viewer.
     */
    public void openGallery(final ArrayList<String> images) {
        // An empty gallery opens no dialog.
        if (images.isEmpty())
            return;
        String[] labels = new String[images.size()];
        // Labels count from 1, while which in the click handler is the zero-based index into
        // images.
        for (int i = 0; i < labels.length; i++)
            labels[i] = getString(R.string.viewer_gallery_image, i + 1);
        new AlertDialog.Builder(this)
                .setTitle(R.string.viewer_gallery)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        view(Uri.parse(images.get(which)), "image/*");
                    }
                })
                .show();
    }

    /**
     * With a type, setDataAndType sets the MIME type with the URI; without one, only the data is
     * set. When no app can handle the intent, a toast replaces the crash that startActivity would
     * cause.
     */
    private void view(Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (type != null)
            intent.setDataAndType(uri, type);
        else
            intent.setData(uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.viewer_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The clip items are offered only once pages are loaded and clips are enabled in
        // ViewerSettings.
        if (pages != null && ViewerSettings.getInstance().getClipEnabled()) {
            menu.add(Menu.NONE, MENU_CLIPS, Menu.NONE, R.string.viewer_menu_clips);
            menu.add(Menu.NONE, MENU_CREATE_CLIP, Menu.NONE, R.string.viewer_menu_create_clip);
        }
        // Returning true shows the menu even when no clip items were added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CLIPS) {
            Intent clips = new Intent(this, ClipsActivity.class);
            clips.putExtra("v_id", volume.getVolumeId());
            startActivity(clips);
            return true;
        }
        // The requested area covers the whole page as fractions, with 0 to 1 on both axes, so the
        // clip is not tied to the view's pixel size.
        if (item.getItemId() == MENU_CREATE_CLIP) {
            // the whole page, as fractions of its size
            Intent clip = new Intent(this, CreateClipActivity.class);
            clip.putExtra("userToken", SessionManager.getSession());
            clip.putExtra("viewer_type", getViewerType());
            clip.putExtra("current_page", currentPage);
            clip.putExtra("cord", new RectF(0f, 0f, 1f, 1f));
            startActivity(clip);
            return true;
        }
        // Other items, android.R.id.home among them, go to BaseActivity, which closes the screen
        // on home.
        return super.onOptionsItemSelected(item);
    }
}
