/*
 * Shows the signed-in user's archived publications as five swipeable tabs. onCreate closes the
 * screen when LoginPrefs has no user data and otherwise creates a ShelfController bound to this
 * activity. Each onResume resets static paging state on the shelf fragments and views, then calls
 * fetchArchivedNewspapers on the controller. Results are handled through the AggregateListener
 * callbacks: onAggregates stores the sections and builds the pager, while onEmpty shows a no-data
 * message instead. The options menu can jump to ShelfActivity.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ralvotor.app.R;
import com.ralvotor.app.core.BookInfo;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.core.model.Section;
import com.ralvotor.app.views.MyTextView;
import com.ralvotor.app.views.SlidingTabLayout;
import com.ralvotor.app.views.ShelfBooksView;
import com.ralvotor.app.views.ShelfComicsView;
import com.ralvotor.app.views.ShelfJournalsView;
import com.ralvotor.app.views.ShelfMagazinesView;
import com.ralvotor.app.views.NewspaperShelfView;

import app.adapter.ExplorePagerAdapter;
import app.shelf.BookArchiveFragment;
import app.shelf.ComicArchiveFragment;
import app.shelf.JournalArchiveFragment;
import app.shelf.MagazineArchiveFragment;
import app.account.ProfilePresenter;
import app.account.RwHelper;
import app.account.ShelfController;
import app.listener.AggregateListener;
import app.listener.ErrorListener;

import java.util.ArrayList;
import java.util.List;

public class ShelfArchiveActivity extends MyActivity implements AggregateListener {

    private ShelfArchiveActivity activity;
    private Context context;

    private CircularProgressView progressView;
    private MyTextView noDataText;

    /**
     * Created once in onCreate, and only after the login check passes; every later onResume reuses
     * it.
     */
    private ShelfController shelfLoader;

    ViewPager pager;
    SlidingTabLayout tabLayout;
    ExplorePagerAdapter pagerAdapter;

    /**
     * Starts empty and is replaced wholesale by onAggregates, then handed to the pager adapter
     * when setupPager builds it.
     */
    private ArrayList<Section> archivedTitles = new ArrayList<>();

    /**
     * These flags and counters are static, so they outlive any one instance of the fragments,
     * views and this activity. onResume calls this before each fetch so paging starts again from
     * the same state: nothing marked loaded, more pages allowed, and every page counter at 2.
     */
    private void resetReadingSettings() {
        JournalArchiveFragment.loaded = false;
        BookArchiveFragment.loaded = false;
        ComicArchiveFragment.loaded = false;
        MagazineArchiveFragment.loaded = false;

        ShelfJournalsView.canLoadMore = true;
        ShelfBooksView.canLoadMore = true;
        ShelfComicsView.canLoadMore = true;
        ShelfMagazinesView.canLoadMore = true;
        NewspaperShelfView.autoLoadEnabled = true;


        ShelfJournalsView.pageNumber = 2;
        ShelfBooksView.pageNumber = 2;
        ShelfComicsView.pageNumber = 2;
        ShelfMagazinesView.pageNumber = 2;
        NewspaperShelfView.currentPage = 2;
    }

    private void openShelf() {
        // FLAG_ACTIVITY_SINGLE_TOP reuses ShelfActivity when it is already at the top of the task
        // instead of stacking a second copy.
        Intent intent = new Intent(activity, ShelfActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void setupPager() {
        List<String> tabList = new ArrayList<>();
        tabList.add("Newspapers");
        tabList.add("Magazines");
        tabList.add("Comics");
        tabList.add("Books");
        tabList.add("Journals");

        // A missing network only raises a toast; the pager is still built from whatever sections
        // were delivered.
        if (!RwHelper.isNetworkAvailable(context)) {
            showToastShort("No Network");
        }

        // Tab titles are fixed and their order sets the page order; the count handed to the
        // adapter is tabs.length, which is 5.
        CharSequence tabs[] = tabList.toArray(new CharSequence[tabList.size()]);
        pagerAdapter = new ExplorePagerAdapter(context, getSupportFragmentManager(), archivedTitles, tabs, tabs.length);

        pager = findViewById(R.id.pager);
        // setupPager can run again after every resumed fetch, so old child views are dropped
        // before the new adapter is attached.
        pager.removeAllViews();
        pager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab gets the same indicator color regardless of position.
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });
        tabLayout.setViewPager(pager);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting a page calls onError(position) on that page's fragment, but only when
                // it implements ErrorListener; other fragments are left alone.
                Fragment fragment = pagerAdapter.getFragment(position);
                if (fragment instanceof ErrorListener) {
                    ((ErrorListener) fragment).onError(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)  {
            }
        });
    }

    /*****************************************************************************************************************
     * AggregateListener Interface Implementation
     ****************************************************************************************************************/

    @Override
    public void onAggregates(ArrayList<Section> sections) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        // The field is replaced rather than merged, so a later delivery fully supersedes an
        // earlier one.
        archivedTitles = sections;
        setupPager();
    }

    @Override
    public void onFilters(ArrayList<BookInfo> filters) {

    }

    @Override
    public void onEmpty() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        // Unlike onAggregates, no pager is built here; the text view that onCreate hid is shown
        // instead, plus a network toast when offline.
        noDataText.setText("No archived publications");
        noDataText.setVisibility(View.VISIBLE);

        if (!RwHelper.isNetworkAvailable(context)) {
            showToastShort("No Network");
        }
    }

    /*****************************************************************************************************************
     * MyActivity Override Methods
     ****************************************************************************************************************/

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

        // Finishing inside onCreate makes Android skip onStart and onResume, so the early return
        // keeps onResume from reaching a null shelfLoader.
        if (LoginPrefs.getUserData(this) == null) {
            finish();
            return;
        }

        super.initActivity("Shelf Archive");

        progressView = findViewById(R.id.progress_view);
        noDataText = (MyTextView) findViewById(R.id.no_data_text);
        noDataText.setVisibility(View.GONE);

        ArrayList<String> tags = new ArrayList<>();

        ShelfController.recentsFetched = true;
        shelfLoader = new ShelfController(activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_archive, menu);

        // The cart item from menu_archive is hidden only when the inflated menu contains it.
        MenuItem item1 = menu.findItem(R.id.action_cart);
        if (item1 != null) {
            item1.setVisible(false);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_shelf) {
            openShelf();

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

        // Login is checked again on every resume, so a screen brought back after the user data is
        // gone closes itself.
        if (LoginPrefs.getUserData(context) == null) {
            finish();
            return;
        }

        // Screen logging needs a current profile request; with none, logging is skipped but the
        // reset and fetch still run.
        ApiRequest req = ProfilePresenter.getProfile();
        if (req != null) {
            String screenName = "Archive : " + req.getQueryString();
            RwHelper.logScreenView(context, screenName);
        }

        // The reset must come first so the static paging state is back at its start before the new
        // fetch begins.
        resetReadingSettings();
        shelfLoader.fetchArchivedNewspapers();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
