/*
 * Shows the signed-in user's clips in a two-tab pager. The clips are fetched by user id through an
 * IssuesPresenter, which reports back through the LoadListener and ClipsListener callbacks.
 * onCreate takes the user id from the cached profile and starts loadClips. If no id is known yet,
 * onItem picks it up from the profile delivered later and retries. onClips either builds the pager
 * from the returned list or shows a "No Clips found" message, and onClipsLoading shows a failure
 * message. Both offer a Retry snackbar when the network is down, which hides the message, shows
 * the spinner and calls loadClips again.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.R;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.core.Clips;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.SubscriptionInfo;
import com.ralvotor.app.views.MyTextView;
import com.ralvotor.app.views.SlidingTabLayout;

import app.account.IssuesPresenter;
import app.account.ProfilePresenter;
import app.account.RwHelper;
import app.adapter.ClipbookListAdapter;
import app.adapter.ClipsPagerAdapter;
import app.listener.ClipsListener;
import app.listener.ErrorListener;
import app.listener.LoadListener;

import java.util.ArrayList;
import java.util.List;

public class MyClipsActivity extends MyActivity implements LoadListener,ClipsListener {
    /**
     * Latest list from onClips, handed to the pager adapter; it stays null until the first result
     * arrives.
     */
    private ArrayList<Clips> clips;
    private Context context;
    private MyClipsActivity activity;
    private MyTextView noDataText;
    private CircularProgressView progressView;
    private ClipsPagerAdapter pagerAdapter;

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private GridView gridView;
    private ClipbookListAdapter clipsAdapter;
    /**
     * Starts empty, and onItems only replaces it with a non-empty list, so showClips never hands
     * the adapter null.
     */
    private ArrayList<SubscriptionInfo> clipbooks = new ArrayList<>();
    private IssuesPresenter clipsLoader;
    /**
     * Null until it is known from the cached profile or from onItem; loadClips only sends a
     * request while it is set.
     */
    private String userId;

    private CoordinatorLayout coordinatorLayout;


    /**
     * Rebuilds the pager each time onClips gets a non-empty list. Two fixed tab titles give a page
     * count of 2. removeAllViews clears pages left from a previous build before the new adapter is
     * set.
     */
    private void setupViewPager(){
        List<CharSequence> titles = new ArrayList<CharSequence>();
        titles.add("Clips");
        titles.add("Clipbooks");

        CharSequence tabTitles[] = titles.toArray(new CharSequence[titles.size()]);
        pagerAdapter = new ClipsPagerAdapter(context,getSupportFragmentManager(),clips,tabTitles,tabTitles.length);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.removeAllViews();
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When a tab is selected, the fragment for that position is looked up, and if it
                // implements ErrorListener it gets onError with the page index.
                Fragment fragment = pagerAdapter.getItem(position);
                if(fragment instanceof ErrorListener){
                    ((ErrorListener) fragment).onError(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The indefinite snackbar stays until the user taps Retry, which restores the spinner and
     * reloads. Callers show it only when RwHelper reports no network.
     */
    private void showNoNetworkSnackbar(){
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noDataText.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                loadClips();
            }
        };

        String message = "No Network";
        Snackbar snackbar = Snackbar.make(coordinatorLayout,message,Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry",onClickListener);
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }


    private void bindViews(){
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        noDataText = (MyTextView) findViewById(R.id.no_data_text);
        noDataText.setVisibility(View.GONE);

    }

    /**
     * Builds the per-user endpoint by appending the id and asks clipsLoader to fetch it. With no
     * id it goes straight to the failure path, so the user sees a message instead of an endless
     * spinner.
     */
    private void loadClips(){
        if(userId != null){
            String endPoint = "https://api.service.example/v1/clip/get/user_id/"+userId;
            clipsLoader.loadIssuesFiltered(endPoint,true);
        }else {
            onClipsLoading();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_clipbook);
        context = this;
        activity = this;

        // Without saved login data there is nothing to show, so a toast asks the user to log in
        // and the activity is asked to finish.
        String loginPrefs = LoginPrefs.getUserData(this);
        if(loginPrefs == null) {
            Toast.makeText(context, "Please login", Toast.LENGTH_SHORT).show();
            finish();
        }
        ApiRequest br = ProfilePresenter.getProfile();
        // The profile's tag serves as the user id; it is null when no profile is cached yet.
        userId = (br == null)?null:br.getTag();
        // Views and clipsLoader must exist before loadClips, because onClipsLoading can be called
        // directly from loadClips and touches noDataText.
        bindViews();
        super.initActivity("My Clips");
        clipsLoader = new IssuesPresenter(this);
        RwHelper.logScreenView(activity,"clipbook");
        loadClips();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The cart action may be absent from the inherited menu, so it is hidden only when it is
        // found.
        if(menu.findItem(R.id.action_cart)!=null) {
            menu.findItem(R.id.action_cart).setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart(Boolean isOnline) {

    }

    @Override
    public void onFinish(Boolean isOnline) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }



    /**
     * Hides the spinner and binds the clipbooks stored by onItems to the grid.
     */
    public void showClips(){
        if(progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        clipsAdapter = new ClipbookListAdapter(context,clipbooks);
        gridView.setAdapter(clipsAdapter);
    }

    @Override
    public void onItems(ArrayList<SubscriptionInfo> items) {
        // Null and empty results both go to the empty state; only a non-empty list replaces
        // clipbooks.
        if(items != null && items.size() != 0) {
            clipbooks = items;
            showClips();
        }else{
            showEmptyState();
        }
    }

    @Override
    public void onItem(ApiRequest apiRequest) {
        super.onItem(apiRequest);
        // Without a cached profile the user id comes with the profile that initActivity reloads.
        if (userId == null && apiRequest != null) {
            userId = apiRequest.getTag();
            noDataText.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            loadClips();
        }
    }

    @Override
    public void onSuccess(Boolean isOnline) {

    }

    public void showEmptyState(){
    }

    /**
     * Runs on a load failure and also directly from loadClips when no user id is known. The
     * failure text replaces the spinner, and the network snackbar is added only when offline, so a
     * server-side failure offers no network retry.
     */
    @Override
    public void onClipsLoading() {
        if(progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setText("Unable to load clips");

        if(!RwHelper.isNetworkAvailable(context)){
            showNoNetworkSnackbar();
        }

    }

    @Override
    public void onClips(ArrayList<Clips> clips) {
        // The list is stored even when it is empty. An empty or null list shows the no-clips text
        // instead of building the pager, plus the retry snackbar when offline.
        this.clips = clips;
        if(clips == null || clips.size() == 0){
            if(progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText("No Clips found");
            if(!RwHelper.isNetworkAvailable(context)){
                showNoNetworkSnackbar();
            }
        }else {
            setupViewPager();
        }
    }
}
