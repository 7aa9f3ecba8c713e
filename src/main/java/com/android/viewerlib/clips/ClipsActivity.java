/*
 * Shows a volume's clips in a staggered grid. onCreate reads the volume id from the intent and
 * binds the views, then builds a request URL and hands it to ClipsPresenter. Results come back
 * through the ClipListView callbacks showClips and showError. Each batch that showClips receives
 * is appended to one shared list that the adapter displays. The loaded flag decides whether a
 * later error replaces the screen with a message.
 */
package com.android.viewerlib.clips;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.android.viewerlib.R;
import com.android.viewerlib.activity.BaseActivity;
import com.etsy.android.grid.StaggeredGridView;
import com.android.viewerlib.helpers.AppUtils;
import com.android.viewerlib.helpers.UrlConfig;
import com.ralvotor.app.views.MyTextView;

import java.util.ArrayList;

public class ClipsActivity extends BaseActivity implements AbsListView.OnScrollListener, ClipListView{
	
	private Context context;
	private String clipsType;
	private boolean loaded = false;

	private ProgressBar progressBar;

	private ArrayList<Clips> clips = new ArrayList<Clips>();
	private int page = 1;
	private Boolean hasMore;
	private Boolean clipbookMode = false;

  private ClipsPresenter presenter;
	private String volumeId;
	private String clipbookId;
	private String clipbookTitle;
	private String clipId;
  private ClipsAdapter adapter;
  
  private MyTextView noDataText;
  private StaggeredGridView gridView;
  
  private ClipsActivity scrollListener;
	
	
  /**
   * Returns null for any action other than recent or clipbook, and for clipbook when no clipbook
   * id is set; loadClips then shows the error state. For volume 42 and no clip id, the recent path
   * gives the base URL plus v1/clip/get/vol_id/42.
   */
  private String buildUrl(String action){
  	String url = null;
  	if(action.equalsIgnoreCase("recent")){
  		url = UrlConfig.getBaseUrl(context) + "v1/clip/get/vol_id/" + volumeId;
  		hasMore = true;
  		if(clipId!=null){
  			url = url + "/clip_id/" + clipId;
  		}
  	}
  	else if(action.equalsIgnoreCase("clipbook")){
  		if(clipbookId!=null){
  			clipbookMode = true;
	  		// page++ puts the current page in the URL and then advances it, so the first call asks
	  		// for page 1 and the next for page 2.
	  		url = UrlConfig.getBaseUrl(context) + "v1/clipbook/listclips/clipbook_id/" + clipbookId + "/page/" + page++;
	  		hasMore = false;
  		}
  	}
  	return url;
  }
  
  /**
   * Also switches on clipbookMode when a clipbook title is set, which only takes effect if it
   * happens before showClips first builds the adapter.
   */
  private String buildTitle(){
  	String title = "Clips";
  	if(clipsType.equalsIgnoreCase("recent")){
  		title = "All Clips";
  	}
  	else if(clipsType.equalsIgnoreCase("clipbook")){
  		if(clipbookTitle!=null){
  			clipbookMode = true;
  			title = clipbookTitle + " Clips";
  		}
  	}
  	return title;
  }

  private void initViews() {
      progressBar = findViewById(R.id.progress_view);
    
      gridView = findViewById(R.id.gvIssues);
			// onCreate assigns scrollListener before calling initViews, so the grid receives this
			// activity as its scroll listener.
			gridView.setOnScrollListener(scrollListener);
			noDataText = (MyTextView) findViewById(R.id.no_data_text);
			noDataText.setVisibility(View.GONE);
      updateColumnCount();
  }
  
  private void loadClips() {
      String url = buildUrl(clipsType);
      if (url != null) {
          presenter.loadClips(url, hasMore);
      }
      else{
      		showError();
      }
  }
  
  private void updateColumnCount(){
	   int columnCount = 2;
	   // Two columns on phones and three on tablets, the same count in both orientations.
	   if (getResources().getBoolean(R.bool.isTablet))
	      columnCount = 3;

	   gridView.setColumnCountLandscape(columnCount);
	   gridView.setColumnCountPortrait(columnCount);
	   gridView.invalidate();
  }
  
	@Override
	public void showError() {
		// Only before the first successful batch does an error replace the grid with the message;
		// after that the clips already shown stay. The offline toast appears in either case.
		if (!loaded) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			noDataText.setVisibility(View.VISIBLE);
			noDataText.setText("Unable to load clips");
		}
		if (!AppUtils.isNetworkAvailable(context)) {
			showMessage("Sorry, no internet connectivity.");
		}
	}

	@Override
	public void showClips(ArrayList<Clips> clips) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (!loaded) {
			loaded = true;
		}
		// Appends rather than replaces, so each later batch adds to the clips already shown.
		this.clips.addAll(clips);
		if (adapter == null) {
			// clipbookMode is read only when the adapter is first built; later changes to it do
			// not reach the adapter.
			adapter = new ClipsAdapter(context, this.clips, clipbookMode);
			gridView.setAdapter(adapter);
		} else {
			adapter.updateClips(this.clips);
			updateColumnCount();
			adapter.notifyDataSetChanged();
		}
	}

  
  @Override
  public void onBackPressed() {
     this.finish();
     super.onBackPressed();
  }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clips);
		context = this;
		scrollListener = this;
		clipsType = "recent"; 
		Intent intent = getIntent();
		Bundle b = intent.getExtras();    
		if(b!=null){
			volumeId = b.getString("v_id");
		}
		if(clipsType==null)
			this.finish();
		AppUtils.trackScreen(context, "ClipList");
		initViews();
		buildTitle();
		presenter = new ClipsPresenter(this);
		loadClips();
		setActionBarTitle("Clips");
	}
	
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	      super.onCreateOptionsMenu(menu);
	     return true;
	  }
  
  @Override
  public void onDestroy(){
    super.onDestroy();
  }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
	  
	}


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

}
