/*
 * Shows recommendation sections for a logged-in user, one section at a time. The config JSON,
 * either cached in RwHelper or fetched through RecommendationLoader and delivered to onObject,
 * holds a "data" array of sections typed "publisher" or "tag". loadItemAt walks that array through
 * currentIndex. Each valid section fires one TitleListLoader request, and every result callback
 * (onNewResults, onMoreResults, onNoResults) appends any built layout and then advances to the
 * next index. Requests therefore run one after another, and the fields that hold the current
 * section stay valid until its reply arrives.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.R;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.views.MyTextView;
import com.ralvotor.app.views.HomeSectionsBuilder;

import app.account.TitleListLoader;
import app.account.RwHelper;
import app.account.RecommendationLoader;
import app.listener.ObjectListener;
import app.listener.ResultsListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationActivity extends MyActivity implements ObjectListener, AbsListView.OnScrollListener,ResultsListener {

	/**
	 * Becomes true once any section produced a layout; at the end of the list it decides whether
	 * the empty message appears.
	 */
	private boolean hasContent = false;
	private Context context;
	private RecommendationActivity activity;
	private CoordinatorLayout coordinatorLayout;
	private CircularProgressView progressView;

	private MyTextView emptyText;
	private JSONObject recommendationData;
	private JSONArray recommendationItems;
	private HomeSectionsBuilder viewBuilder;
	private LinearLayout contentLayout;
    private TitleListLoader recommendationLoader;
    /**
     * Index of the section being loaded. Every skip and callback pre-increments it before calling
     * loadItemAt with the new value.
     */
    private int currentIndex;
    /**
     * These four fields hold the section in flight. The result callbacks read them back to label
     * the block, which relies on only one request being pending.
     */
    private String publisherId;
    private String publisherName;
    private String tagId;
    private String tagName;
	/**
	 * Names of tag results already shown, handed to the builder for each later tag block.
	 */
	private ArrayList<String> displayedNames;
	private void showEmptyState() {

		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
		// The offline snackbar is added on top of the empty text, so the user can retry.
		if (!RwHelper.isNetworkAvailable(context)) {
			showNoNetworkSnackbar();
		}
		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText("No recommendations found");
	}

	private void showNoNetworkSnackbar() {
		// Retry shows the spinner again and refetches with this activity as listener, so the fresh
		// data arrives in onObject.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				progressView.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
				RecommendationLoader loader = new RecommendationLoader(activity);
				loader.fetchRecommendations();
			}
		};
		Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Network",
				Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction("Retry", clickListener);
		snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
		snackbar.show();
	}

	private void setupDrawer() {
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		progressView = (CircularProgressView) findViewById(R.id.progress_view);		
		emptyText = (MyTextView) findViewById(R.id.no_data_text);
		emptyText.setVisibility(View.GONE);
		// Starts from the cached config. onCreate fetches from the network only when this is null.
		recommendationData = RwHelper.getConfigJson();
		displayedNames = new ArrayList<>();
	}

	private void loadPublisherRecommendations(String publisherId){
		if(recommendationLoader==null) {
            recommendationLoader = new TitleListLoader(this);
        }
        // Publisher sections ask for 5 titles, while tag sections ask for 20.
        recommendationLoader.requestUserPublisherTitles(publisherId, 5);
	}

	private void loadTagRecommendations(String tagKey,String tagName){
		if(recommendationLoader==null) {
			recommendationLoader = new TitleListLoader(this);
		}
		recommendationLoader.requestUserTitlesByTag(tagKey,tagName, 20);
	}

	private void processRecommendations() {
	    // Reset to 0 so that every new config is walked from its first section.
	    currentIndex = 0;
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        try {
			// A config without a "data" array throws here and shows the empty state.
			JSONArray allData = recommendationData.getJSONArray("data");
            recommendationItems = allData;
            if (recommendationItems == null || recommendationItems.length() == 0) {
                showEmptyState();
            } else {
                if(recommendationItems.length() > 0){
                    loadItemAt(currentIndex);
                }
            }
		} catch (JSONException e) {
            showEmptyState();
		}
	}

    private void loadItemAt(int index){
        // check for last item
        if(index >= recommendationItems.length()){
            if(!hasContent){
                showEmptyState();
            }
            return;
        }
        // Created lazily here, before any request fires, so the result callbacks can use it.
        if(viewBuilder==null) {
            viewBuilder = new HomeSectionsBuilder(context);
        }
        try {
            JSONObject section = recommendationItems.getJSONObject(index);
            if(section==null){
                // Bad sections are skipped by recursing on the next index. For example, with [a
                // tag missing "name", a publisher], index 0 throws, the catch calls loadItemAt(1),
                // and that call requests the publisher.
                loadItemAt(++currentIndex);
                return;
            }
            String type = section.getString("type");
            if(type==null || type.isEmpty()){
                loadItemAt(++currentIndex);
                return;
            }
            if (type.equalsIgnoreCase("publisher")) {
				publisherId = section.getString("id");
				publisherName = section.getString("name");
				if(publisherId==null || publisherName==null){
					loadItemAt(++currentIndex);
					return;
				}
				loadPublisherRecommendations(publisherId);
			} else if (type.equalsIgnoreCase("tag")) {
				tagId = section.getString("id");
				tagName = section.getString("name");
				if(tagId==null || tagName==null){
					loadItemAt(++currentIndex);
					return;
				}
				loadTagRecommendations(tagId, tagName);
			}  else {
                // Section types other than publisher or tag are skipped without a request.
                loadItemAt(++currentIndex);
            }

        } catch (JSONException e) {
            loadItemAt(++currentIndex);
        }
    }

	@Override
	public void onObject(JSONObject jsonObject) {
		// A null response shows the empty state; processRecommendations is not run.
		if (jsonObject == null) {
			showEmptyState();
			return;
		}
		// Cached so later screens pick it up through RwHelper.getConfigJson.
		recommendationData = jsonObject;
		RwHelper.setConfigJson(jsonObject);
		processRecommendations();
	}

	@Override
	public void onNewResults(ArrayList<OfferDetails> results) {
		if (results != null && results.size() > 0) {
            // Builds a publisher block from the publisherId and publisherName saved when this
            // section's request was fired.
            LinearLayout layout = viewBuilder.buildRecommendedPublisher("api-recommendation",publisherId,publisherName,results);
            if (layout != null) {
                hasContent = true;
                // Initialize the Animation
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                layout.setVisibility(View.VISIBLE);
                layout.startAnimation(animation);
				contentLayout.addView(layout);
            }
		}
		// The walk advances whether or not a block was built, so an empty reply does not stall
		// later sections.
		loadItemAt(++currentIndex);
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
		setContentView(R.layout.recommendation);
		// Without stored user data the screen closes before any views or loaders are set up.
		if (LoginPrefs.getUserData(context) == null) {
			finish();
			return;
		}	
		super.initActivity("Recommendations");
		setupDrawer();
		RwHelper.logScreenView(context, "Recommendations");
		if (recommendationData == null) {
			RecommendationLoader loader = new RecommendationLoader(this);
			loader.fetchRecommendations();
		} else {
			processRecommendations();
		}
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
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onNoResults() {
		// A section with no titles is skipped and the next one is loaded.
		loadItemAt(++currentIndex);
	}

	@Override
	public void onMoreResults(ArrayList<OfferDetails> results) {
		if (results != null && results.size() > 0) {
			LinearLayout layout = viewBuilder.buildRecommendedTag("api-recommendation",tagId,tagName,results,displayedNames,null);
			if (layout != null) {
				hasContent = true;
				// Initialize the Animation
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
				layout.setVisibility(View.VISIBLE);
				layout.startAnimation(animation);
				contentLayout.addView(layout);
				// Names are recorded only after the block is added, so later tag blocks receive
				// every name shown so far.
				for(int i=0;i<results.size();i++){
					displayedNames.add(results.get(i).getName());
				}
			}
		}
		loadItemAt(++currentIndex);
	}


}
