/*
 * Shows the user's favourite offers in a grid and loads them page by page through
 * FavouritesPresenter. Each onResume starts over with a new presenter, an empty list and hasLoaded
 * cleared, then requests the first page. Pages are received by onFavouritesLoaded, and an empty or
 * failed load by showNoFavourites. onScroll asks for the next page as the user nears the end, and
 * a retry snackbar restarts loading when no network is found.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.R;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.views.MyTextView;

import app.account.FavouritesPresenter;
import app.account.RwHelper;
import app.adapter.IssueListAdapter3;

import java.util.ArrayList;

public class FavouritesActivity extends MyActivity implements
		AbsListView.OnScrollListener {

	private GridView gridView;
	private ArrayList<OfferDetails> favourites;
	private CircularProgressView progressView;
	private MyTextView noDataText;
	private IssueListAdapter3 favouritesAdapter;
	private FavouritesPresenter favouritesService;
	private Context context;
	private CoordinatorLayout coordinatorLayout;
	/**
	 * Set when scrolling requests a page and cleared by either callback, so onScroll does not
	 * request again meanwhile.
	 */
	private boolean isLoading = false;
	/**
	 * True once any page has arrived since the last onResume; after that, an empty result only
	 * hides the loading row instead of showing the empty message.
	 */
	private boolean hasLoaded = false;
	private LinearLayout loadMoreLayout;
	private FavouritesActivity activity;

	private void loadFavourites() {
		favouritesService.loadNextPage();
	}

	private void updateColumnCount() {

		DisplayMetrics dm = RwHelper.getDisplayMetrics2(context);
		int dimensionPixelSize = dm.widthPixels;

		// Three columns on tablets; otherwise RwHelper.getGridScale picks the count from the
		// screen width in pixels.
		int TILE_COUNT = 1;
		boolean tablet = getResources().getBoolean(R.bool.isTablet);

		if (tablet) {
			TILE_COUNT = 3;
		} else
			TILE_COUNT = RwHelper.getGridScale(dimensionPixelSize);

		gridView.setNumColumns(TILE_COUNT);
		gridView.invalidate();
	}

	private void showRetrySnackbar() {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Retry restarts from the first page with a new presenter and list.
				noDataText.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				favouritesService = new FavouritesPresenter(activity);
				favourites = new ArrayList<OfferDetails>();
				loadFavourites();
			}
		};

		Snackbar snackbar = Snackbar.make(
				coordinatorLayout, "No Network", Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction("Retry", onClickListener);
		snackbar.setActionTextColor(getResources().getColor(
				R.color.colorPrimary));
		snackbar.show();
	}

	private void initViews() {
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
		progressView = (CircularProgressView) findViewById(R.id.progress_view);
		gridView = (GridView) findViewById(R.id.gvIssues);
		gridView.setOnScrollListener(activity);

		loadMoreLayout = (LinearLayout) findViewById(R.id.ll_scrollLoading);
		loadMoreLayout.setVisibility(View.GONE);

		noDataText = (MyTextView) findViewById(R.id.no_data_text);
		noDataText.setVisibility(View.GONE);

		updateColumnCount();
	}

	public void showNoFavourites() {
		isLoading = false;
		loadMoreLayout.setVisibility(View.GONE);

		// Being offline also brings up the retry snackbar.
		if (!RwHelper.isNetworkAvailable(context))
			showRetrySnackbar();

		if (!hasLoaded) {
			if (favouritesAdapter != null) {
				favouritesAdapter.setIssues(favourites);
				favouritesAdapter.notifyDataSetChanged();
			}
			if (progressView != null)
				progressView.setVisibility(View.GONE);
			noDataText.setVisibility(View.VISIBLE);
			noDataText.setText("No favourites found");
		}
	}

	public void onFavouritesLoaded(ArrayList<OfferDetails> issues) {

		if (progressView != null)
			progressView.setVisibility(View.GONE);

		isLoading = false;
		loadMoreLayout.setVisibility(View.GONE);

		if (!hasLoaded) {
			hasLoaded = true;
		}

		// The adapter is created from the first page; later pages reach it through setIssues with
		// the whole accumulated list.
		favourites.addAll(issues);

		if (favouritesAdapter == null) {
			favouritesAdapter = new IssueListAdapter3(context, issues,
					Boolean.TRUE);
			gridView.setAdapter(favouritesAdapter);
		} else {
			favouritesAdapter.setIssues(favourites);
			favouritesAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		activity = this;

		setContentView(R.layout.grid_view);

		// Without stored login data the screen closes at once.
		if (LoginPrefs.getUserData(context) == null) {
			finish();
			return;
		}
		super.initActivity("My Favourites");
		initViews();

		RwHelper.logScreenView(context, "Favourites");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Needs more than 8 items loaded, no pending request, fewer than 10 items from the first
		// visible one to the end, and more pages on the presenter; for example 20 items with item
		// 12 first visible leaves 8, so the next page is requested.
		if (favourites != null && favourites.size() > 8 && !isLoading
				&& (totalItemCount - firstVisibleItem) < 10 && favouritesService.getHasMore()) {
			isLoading = true;
			loadMoreLayout.setVisibility(View.VISIBLE);

			loadFavourites();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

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
	public void onResume() {
		super.onResume();
		// Recreated on every resume, so the grid always reloads from the first page.
		favouritesService = new FavouritesPresenter(this);
		favourites = new ArrayList<OfferDetails>();
		hasLoaded = false;
		loadFavourites();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
