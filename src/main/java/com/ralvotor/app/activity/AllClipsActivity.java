/*
 * Lists clips in a staggered grid from one of three sources named by the clip_source extra: recent
 * clips, a clipbook's clips or a title's clips. onCreate reads the extras, binds views and starts
 * the first load. buildUrl turns the source, filter, clipId and pageNumber into a URL for
 * IssuesPresenter, and results arrive through the ClipsListener callbacks onClips and
 * onClipsLoading. Scrolling near the end loads more, the refresh item restarts from the first
 * page, and for recent clips an action-bar spinner switches the content filter. loadingMore keeps
 * scroll loads from overlapping, and loaded chooses between a new adapter and the existing one.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.account.RwHelper;
import app.account.IssuesPresenter;
import app.adapter.ClipListAdapter;
import app.listener.ClipsListener;
import com.etsy.android.grid.StaggeredGridView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ralvotor.app.R;
import com.ralvotor.app.core.AppConfig;
import com.ralvotor.app.core.Clips;
import com.ralvotor.app.core.ConfigSections;
import com.ralvotor.app.views.MyTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AllClipsActivity extends MyActivity implements AbsListView.OnScrollListener,
        ClipsListener, ActionBar.OnNavigationListener {

    private String clipbookId;
    private String clipbookName;
    private String titleId;
    private String titleName;
    private LinearLayout loadingLayout;

    private boolean firstSelection = true;
    /**
     * Set only for the recent source; "all", empty or null add no type segment to the URL.
     */
    private String contentFilter ;

      /**
       * True while a scroll-triggered load runs; it blocks further scroll loads and the refresh
       * item until a callback clears it.
       */
      private boolean loadingMore = false;
    private ClipListAdapter clipsAdapter;
    private IssuesPresenter clipsLoader;

    /**
     * False until the first page arrives; it decides whether onClips builds a new adapter and
     * whether onClipsLoading shows the no-data text.
     */
    private boolean loaded = false;
    private ArrayList<Clips> clips = new ArrayList<Clips>();
    /**
     * Id of the last clip shown, used as the paging cursor for recent and title sources; null asks
     * for the first page.
     */
    private String clipId;
    /**
     * Clipbook page to request next, starting at 1.
     */
    private int pageNumber = 1;
    private StaggeredGridView gridView;
    private ActionBar actionBar;
    private Menu optionsMenu;
    private CoordinatorLayout coordinatorLayout;
    private CircularProgressView progressView;
    private AllClipsActivity activity;
    private Context context;
    private MyTextView noDataText;
    private List<String> filterNames;
    private String clipSource;
    /**
     * Set by buildUrl for each source that yields a URL and passed with that URL to the loader.
     */
    private Boolean cacheable;
    private Boolean isClipbook = false;
    private ConfigSections.AdSlots adConfig;

    /**
     * Returns null for an unknown source or a missing id. It also sets cacheable and isClipbook,
     * uses pageNumber for clipbooks, and logs an analytics event on every call, page loads
     * included.
     */
    private String buildUrl(String clipSource) {
        String url = null;
        Bundle params = null;
        String event = "clips_view";
        boolean isFiltered = false;
        if (clipSource.equalsIgnoreCase("recent")) {
            url = "https://api.bookshelf.example/v1/clip/get";
            cacheable = true;

            // With a cursor the URL is replaced rather than extended: clipId c9 with filter book
            // gives .../clip/get/clip_id/c9/type/book.
            if (clipId != null)
                url = "https://api.bookshelf.example/v1/clip/get/clip_id/" + clipId;


            if (contentFilter != null && !contentFilter.isEmpty() && !contentFilter.equalsIgnoreCase("all")) {
                url += "/type/" + contentFilter;
                isFiltered = true;
                params = new Bundle();
                params.putString("type", contentFilter);
            }
            // Unfiltered recents log clips_view_recents; a filtered request logs clips_view with a
            // type parameter.
            if(!isFiltered)
                event += "_recents";

        } else if (clipSource.equalsIgnoreCase("clipbook")) {
            // A missing clipbookId or titleId, or an unknown source, leaves url null; the plain
            // clips_view event is still logged.
            if (clipbookId != null) {
                isClipbook = true;
                // pageNumber advances in onClips after a page loads, so a failed page is asked for
                // again.
                url = "https://api.bookshelf.example/v1/clipbook/listclips/clipbook_id/" + clipbookId + "/page/" + pageNumber;
                cacheable = false;

            }
        } else if (clipSource.equalsIgnoreCase("title_clips")) {
            if (titleId != null) {
                isClipbook = false;
                url = "https://api.bookshelf.example/v1/clip/get/title_id/" + titleId;
                if (clipId != null)
                    url += "/clip_id/" + clipId;

                if (titleName != null) {
                    params = new Bundle();
                    params.putString("title_name", titleName);
                }


                cacheable = true;

            }
        }
        if (params != null)
            RwHelper.logEventWithBundle(context, RwHelper.sanitizeEventName(event), params);
        else
            RwHelper.logFirebaseEvent(context, RwHelper.sanitizeEventName(event));

        return url;
    }

    /**
     * Also sets isClipbook before the first buildUrl. onCreate compares the result with "All
     * Clips" to decide whether the filter spinner is shown.
     */
    private String resolveTitle() {
        String title = "Clips";
        if (clipSource.equalsIgnoreCase("recent")) {
            title = "All Clips";
        } else if (clipSource.equalsIgnoreCase("clipbook") && clipbookName != null) {
            title = clipbookName + " Clips";
            isClipbook = true;
        } else if (clipSource.equalsIgnoreCase("title_clips") && titleName != null) {
            title = titleName + " Clips";
            isClipbook = false;
        }
        return title;
    }

    /**
     * Needs activity and context assigned first: the scroll listener and updateColumnCount use
     * them.
     */
    private void bindViews() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        gridView = (StaggeredGridView) findViewById(R.id.gvIssues);
        gridView.setOnScrollListener(activity);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_scrollLoading);
        loadingLayout.setVisibility(View.GONE);
        noDataText = (MyTextView) findViewById(R.id.no_data_text);
        noDataText.setVisibility(View.GONE);
        updateColumnCount();
    }

    private void loadClips() {

        String url = buildUrl(clipSource);

        // A null URL goes to onClipsLoading, which resets loadingMore and shows the no-data text
        // when nothing has loaded yet.
        if (url == null) {
            onClipsLoading();
            return;
        } else {
            clipsLoader.loadIssuesFiltered(url, cacheable);
        }
    }

    private void changeFilter(String filterName) {
        // Selecting the current filter again does nothing.
        if (filterName.equalsIgnoreCase(contentFilter))
            return;

        if(gridView != null)
            gridView.setVisibility(View.GONE);

        noDataText.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        clipId = null;
        // The loader is replaced, so later scroll loads check getLoadable() on the new one.
        clipsLoader.cancel();
        clipsLoader = new IssuesPresenter(this);
        contentFilter = filterName;
        // With loaded false, onClips builds a fresh adapter and onClipsLoading shows the no-data
        // text.
        loaded = false;
        clips.clear();
        loadClips();
    }

    private void setupFilterSpinner() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // Mode 1 is list navigation, which shows the adapter as a drop-down in the action bar.
        actionBar.setNavigationMode(1);
        ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(this,
                R.array.nav_clips_array,R.layout.spinner_list);
        list.setDropDownViewResource(R.layout.spinner_item);
        actionBar.setListNavigationCallbacks(list, activity);
        // Positions in nav_clips_array must follow the order of filterNames, because
        // onNavigationItemSelected indexes filterNames by position.
        actionBar.setSelectedNavigationItem(0);

    }

    private void updateColumnCount() {
        // Tablets get three columns and other devices two, in both orientations.
        int numColumns = 2;
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            numColumns = 3;

        }
        gridView.setColumnCountLandscape(numColumns);
        gridView.setColumnCountPortrait(numColumns);
        gridView.invalidate();
    }


    public void setRefreshIndicator(boolean state) {
        // Does nothing before the menu exists or when the refresh item is absent.
        if(optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu.findItem(R.id.menu_refresh_clip);
            if(refreshItem != null) {
            if (state) {
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                refreshItem.setActionView(null);
            }
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(int
                                                    itemPosition, long l) {
        // The first callback is skipped because the initial load already uses the all filter.
        // After that, position 3 maps to book.
        if (firstSelection) {
            firstSelection = false;
            return true;
        }
        RwHelper.logGaEvent(context,"clip_filter : " + filterNames.get(itemPosition), "clicked","ClipsActivity",0);
        changeFilter(filterNames.get(itemPosition));
        return true;
    }

    @Override
    public void onClipsLoading() {
        this.loadingMore = false;
        loadingLayout.setVisibility(View.GONE);
        // After a page has loaded, the shown clips stay and only the bottom loader hides; before
        // that, the progress view gives way to the error text.
        if (!loaded) {
            if (progressView != null)
                progressView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText("Unable to load clips");
        }
        // The toast appears only when the network is unavailable.
        if (!RwHelper.isNetworkAvailable(context))
            showToastShort("No Network");
        setRefreshIndicator(false);
    }

    @Override
    public void onClips(ArrayList<Clips> clips) {
        if (progressView!= null)
            progressView.setVisibility(View.GONE);
        this.loadingMore = false;
        this.loadingLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        // Each page is appended to the accumulated list.
        this.clips.addAll(clips);
        // Only clipbooks page by number; recent and title sources page with the clipId cursor set
        // in onScroll.
        if (isClipbook)
            pageNumber++;
        // The existing adapter is reused only after a first load. It receives this.clips again
        // because refresh replaces that list object.
        if (clipsAdapter != null && loaded) {
            clipsAdapter.setClips(this.clips);
            updateColumnCount();
            this.clipsAdapter.notifyDataSetChanged();
        } else {
            // Clipbook lists also pass the clipbook id to the adapter.
            if (clipSource.equalsIgnoreCase("clipbook") && clipbookId != null) {
                clipsAdapter = new ClipListAdapter(context, this.clips, isClipbook, clipbookId);
            } else {
                clipsAdapter = new ClipListAdapter(context, this.clips, isClipbook);
            }
            this.gridView.setAdapter(clipsAdapter);
        }
        if (!loaded)
            loaded = true;

        setRefreshIndicator(false);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_clips);
        if (AppConfig.getInstance().getSections() != null && AppConfig.getInstance().getSections().getAllClips() != null)
            adConfig = AppConfig.getInstance().getSections().getAllClips();
        context = this;
        activity = this;
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            clipSource = b.getString("clip_source");
            clipbookId = b.getString("clipbook_id");
            clipbookName = b.getString("clipbook_name");
            titleId = b.getString("title_id");
            titleName = b.getString("title_name");
        }
        // Without a source the activity closes before any view is bound.
        if (clipSource == null) {
            finish();
            return;
        }
        RwHelper.logScreenView(context, "ClipList");
        // Runs after context and activity are set, since the scroll listener and column count use
        // them.
        bindViews();
        String title = resolveTitle();
        super.initActivity(title);
        if(title.equalsIgnoreCase("All Clips")) {
            filterNames = Arrays.asList("all","newspaper","magazine","book","comic");
            contentFilter = "all";
            setupFilterSpinner();
        }

            // The loader must exist before loadClips, which calls it.
            clipsLoader = new IssuesPresenter(this);
        loadClips();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.llAd);
        // The inline banner shows only when the top slot asks for exactly one ad of type
        // ad_manager.
        if(adConfig != null && adConfig.getTop() != null && adConfig.getTop().getCount() == 1 && adConfig.getTop().getAdType().equals("ad_manager"))
            ((MyActivity)context).showInlineBannerAd(adLayout,adConfig.getTop().getAdUnitId(),adConfig.getTop().getSize());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        optionsMenu = menu;
       // Looked up before the refresh menu is inflated, so only a cart item added by the parent is
       // hidden.
       final MenuItem cartItem = menu.findItem(R.id.action_cart);


            getMenuInflater().inflate(R.menu.refresh_clip, menu);
            if(cartItem != null)
                menu.findItem(R.id.action_cart).setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case R.id.menu_refresh_clip :
                // Ignored while a scroll load runs. loaded stays true, so the next onClips hands
                // the fresh list to the existing adapter.
                if(!loadingMore) {
                    clips = new ArrayList<>();
                    clipId = null;
                    pageNumber = 1;
                    clipsLoader.cancel();
                    clipsLoader = new IssuesPresenter(this);
                    this.setRefreshIndicator(true);
                    noDataText.setVisibility(View.GONE);

                    this.loadClips();
                }
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onPause()
    {

        super.onPause();
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Load the next page when close to the end of the list
        if (clips != null) {
            // Triggers when fewer than 15 items remain from the first visible one to the end, and
            // only if the loader reports it can load. For example, 40 items with item 26 first
            // visible leave 14.
            if (clips.size() > 0 && !loadingMore && (totalItemCount - firstVisibleItem) < 15
                    && clipsLoader.getLoadable()) {

                loadingMore = true;
                loadingLayout.setVisibility(View.VISIBLE);
                // The last clip's id becomes the cursor for the next request.
                clipId = clips.get(clips.size() - 1).getClipId();
                this.loadClips();

            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }


    @Override
    public void onStop() {

        super.onStop();
    }

}
