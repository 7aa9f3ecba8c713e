/*
 * Shows the signed-in user's shelf as a tabbed pager of recents and five content types, and closes
 * at once when no user is stored. onCreate builds the views and a ShelfController that receives
 * this activity. Each onResume resets the static paging flags shared by the shelf fragments and
 * views, then asks the controller for recents. Results come back through onFilters, which stores
 * them and rebuilds the pager, or through onEmpty, which shows a message and, when offline, a
 * retry snackbar.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crash.FirebaseCrash;
import com.ralvotor.app.R;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.core.BookInfo;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.model.ItemList;
import com.ralvotor.app.core.model.Section;
import com.ralvotor.app.views.BookShelfView;
import com.ralvotor.app.views.ComicShelfView;
import com.ralvotor.app.views.JournalShelfView;
import com.ralvotor.app.views.MagazineShelfView;
import com.ralvotor.app.views.MyTextView;
import com.ralvotor.app.views.NewspaperShelfView2;
import com.ralvotor.app.views.SlidingTabLayout;

import app.account.ProfilePresenter;
import app.account.RwHelper;
import app.account.ShelfController;
import app.adapter.ShelfPagerAdapter2;
import app.listener.AggregateListener;
import app.listener.ErrorListener;
import app.shelf.BookShelfFragment;
import app.shelf.ComicShelfFragment;
import app.shelf.JournalShelfFragment;
import app.shelf.MagazineShelfFragment;
import app.shelf.NewspaperShelfFragment;

import java.util.ArrayList;
import java.util.List;

public class ShelfActivity extends MyActivity implements AggregateListener {

    /**
     * Public and static, so it outlives the activity and holds the last list that onFilters
     * accepted. onCreate resets it to an empty list.
     */
    public static ArrayList<BookInfo> shelfBooks;
    private ShelfActivity activity;
    private MyTextView noDataText;
    private CircularProgressView progressView;
    private CoordinatorLayout coordinatorLayout;
    private Context context;
    /**
     * onFilters fills this list, and setupPager hands it to the pager adapter.
     */
    private ItemList shelfAdapter;
    private ShelfController shelfLoader;
    ViewPager pager;
    ShelfPagerAdapter2 pagerAdapter;
    SlidingTabLayout mSlidingTabLayout;

    /**
     * The snackbar is indefinite, so it stays until acted on. Retry hides the empty text, shows
     * the spinner and fetches again, and the outcome returns through onFilters or onEmpty.
     */
    private void showRetrySnackbar() {

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noDataText.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);

                shelfLoader.fetchRecents();
            }
        };

        Snackbar s = Snackbar.make(coordinatorLayout, "No Network", Snackbar.LENGTH_INDEFINITE);
        s.setAction("Retry", onClickListener);
        s.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        s.show();
    }

    /**
     * These flags are static, so they keep their values from the previous visit. Resetting them on
     * each resume makes every fragment load again, re-enables more-loading, and restarts the page
     * counters at 2.
     */
    private void resetViewFlags() {

        JournalShelfFragment.loaded = false;
        BookShelfFragment.loaded = false;
        ComicShelfFragment.loaded = false;
        MagazineShelfFragment.loaded = false;
        NewspaperShelfFragment.loaded = false;

        JournalShelfView.autoLoadEnabled = true;
        BookShelfView.autoLoadEnabled = true;
        ComicShelfView.autoLoadEnabled = true;
        MagazineShelfView.moreAvailable = true;
        NewspaperShelfView2.moreAvailable = true;

        JournalShelfView.currentPage = 2;
        BookShelfView.currentPage = 2;
        ComicShelfView.currentPage = 2;
        MagazineShelfView.pageNumber = 2;
        NewspaperShelfView2.pageNumber = 2;
    }

    private void openArchive() {

        Intent i = new Intent(activity, ShelfArchiveActivity.class);
        // With FLAG_ACTIVITY_SINGLE_TOP, an archive screen already on top is reused instead of
        // being stacked again.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    private void setupPager() {

        // Six titles, and the adapter receives their count as the page count, so titles and pages
        // stay equal in number.
        List<CharSequence> titles = new ArrayList<>();
        titles.add("Recents");
        titles.add("Newspapers");
        titles.add("Magazines");
        titles.add("Comics");
        titles.add("Books");
        titles.add("Journals");

        // Offline only produces a toast; the pager is still built from the list already received.
        if (!RwHelper.isNetworkAvailable(context)) {

            showToastShort("No Network");
        }

        CharSequence[] titlesArray = titles.toArray(new CharSequence[titles.size()]);

        pagerAdapter = new ShelfPagerAdapter2(context, getSupportFragmentManager(), shelfAdapter, titlesArray, titlesArray.length);
        pager = (ViewPager) findViewById(R.id.pager);
        // The pager is rebuilt after every successful fetch, so the old page views are removed
        // before the new adapter is attached.
        pager.removeAllViews();
        pager.setAdapter(pagerAdapter);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });
        mSlidingTabLayout.setViewPager(pager);

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Only a fragment that implements ErrorListener is told about the selection, with
                // its position; other pages are left alone.
                Fragment fragment = pagerAdapter.getFragment(position);
                if (fragment instanceof ErrorListener) {

                    ErrorListener list = (ErrorListener) fragment;
                    list.onError(position);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }
        });
    }

    @Override
    public void onFilters(ArrayList<BookInfo> list) {

        // A null or empty list goes to onEmpty; anything else hides the spinner, stores the list
        // and rebuilds the pager.
        if (list == null || list.size() == 0) {

            onEmpty();
        } else {

            if (progressView != null)
                progressView.setVisibility(View.GONE);

            shelfBooks = list;

            if (list != null && list.size() > 0)
                shelfAdapter.setItems(shelfBooks);

            setupPager();
        }
    }


    @Override
    public void onAggregates(ArrayList<Section> list) {

    }

    @Override
    public void onEmpty() {

        if (progressView != null)
            progressView.setVisibility(View.GONE);

        // The default text is replaced by the unable-to-load text plus a retry snackbar when there
        // is no network.
        noDataText.setText("Shelf is empty");
        noDataText.setVisibility(View.VISIBLE);
        if (!RwHelper.isNetworkAvailable(context)) {
            noDataText.setText(R.string.unable_to_load_text);
            showRetrySnackbar();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shelf);

        activity = this;
        context = this;

        // With no stored user the activity finishes before any view is looked up or any controller
        // is created.
        if (LoginPrefs.getUserData(this) == null) {

            finish();
            return;
        }

        getIntent().getExtras();

        super.initActivity("Shelf");

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);

        noDataText = (MyTextView) findViewById(R.id.no_data_text);
        noDataText.setVisibility(View.GONE);

        shelfBooks = new ArrayList<>();
        shelfAdapter = new ItemList();

        // recentsFetched is static, so without this reset a new controller would see the value
        // left by an earlier visit.
        ShelfController.recentsFetched = false;
        shelfLoader = new ShelfController(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_shelf, menu);


        MenuItem menuItem = menu.findItem(R.id.action_cart);
        if (menuItem != null)
            menuItem.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        // An NPE thrown by the superclass teardown is caught and logged to FirebaseCrash instead
        // of crashing the app.
        try {
            super.onDestroy();
        } catch (NullPointerException npe) {
            FirebaseCrash.log("custom crash : shelf on destroy ");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_archive) {

            openArchive();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked again on resume, because the stored user may have been cleared meanwhile.
        if (LoginPrefs.getUserData(context) == null) {
            finish();
            return;
        }

        // A screen view is logged only when a profile is available.
        ApiRequest api = ProfilePresenter.getProfile();
        if (api != null) {

            String label = "Shelf : " + api.getQueryString();
            RwHelper.logScreenView(context,label);
        }

        // The reset must come before fetchRecents, so the pages built from the new result start
        // from their first-page state.
        resetViewFlags();

        shelfLoader.fetchRecents();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
