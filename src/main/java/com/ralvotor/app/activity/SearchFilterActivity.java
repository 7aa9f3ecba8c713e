/*
 * A search filter screen with a menu pane taking 30% of the width and a results pane taking 70%,
 * hosting SearchFilterFragment and SearchResultsFragment. The starting aggregates and menu titles
 * arrive as Gson-encoded JSON strings in intent extras. requestSearch hands the query to
 * SearchFilterController; setAggregateData, showMenu, showLoading and showLoadError are public
 * entry points for refreshing the panes. The user's choices live in the static
 * SearchFilterAdapter.selectedFilters. Applying them returns one comma-joined extra per filter
 * key, or "clear" when nothing is selected.
 */
package com.ralvotor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvotor.app.R;
import com.ralvotor.app.core.SearchAggregate;
import com.ralvotor.app.views.SearchResultsFragment;
import com.ralvotor.app.views.SearchFilterFragment;

import app.adapter.SearchFilterAdapter;
import app.account.RwHelper;
import app.account.SearchFilterController;
import app.search.parse.AggregateParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class SearchFilterActivity extends MyActivity{
	
	private LinearLayout rootLayout,contentLayout,menuLayout;
	private String [] menuTitles2;
	private SearchFilterActivity activity;
	/**
	 * Maps each filter key to its options. LinkedHashMap keeps insertion order, so the menu lists
	 * filters in that order.
	 */
	private LinkedHashMap<String,ArrayList<SearchAggregate>> aggregateMap = new LinkedHashMap<String,ArrayList<SearchAggregate>>();	
	/**
	 * Maps each filter key to its menu title, in the same key order as aggregateMap.
	 */
	private LinkedHashMap<String,String> menuTitleMap;
	private CircularProgressView progressView;
	private String searchQuery;
	
	private void setupDrawer() {
		rootLayout= (LinearLayout) findViewById(R.id.llFragmentContainer);
		progressView = (CircularProgressView) findViewById(R.id.progress_view);
	}
	
	private void init(){		
		String listsearchAggregatehashmap =getIntent().getStringExtra("listsearchAggregatehashmap");
		String listsearchAggregatehashmap_menu =getIntent().getStringExtra("listsearchAggregatehashmap_menu");
		searchQuery = getIntent().getStringExtra("search_query");
		Gson gson=new Gson();
		// The TypeToken keeps the generic map types that Gson needs to rebuild the nested lists.
		aggregateMap= gson.fromJson(listsearchAggregatehashmap, new TypeToken<LinkedHashMap<String, ArrayList<SearchAggregate>>>() {}.getType());
		menuTitleMap= gson.fromJson(listsearchAggregatehashmap_menu, new TypeToken<LinkedHashMap<String, String>>() {}.getType());
		int k=0;
		Set<String> keySet= menuTitleMap.keySet();
		// Titles are copied in key order, so position k in the menu matches the k-th key of
		// aggregateMap.
		menuTitles2=new String[keySet.size()];
		for(String key:keySet){
			menuTitles2[k]=menuTitleMap.get(key);
			k++;
		}		
		
		// A width of 0 with weights 0.3 and 0.7 splits the parent's width between the two panes.
		LinearLayout.LayoutParams menuParam=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		menuParam.weight=0.3f;
		menuLayout = new LinearLayout(this);
		// The fixed ids let the fragment transactions name the containers. commit() is scheduled
		// rather than run at once, so the containers are in rootLayout by the time the fragments
		// attach.
		menuLayout.setId(Integer.parseInt("12345"));
		menuLayout.setLayoutParams(menuParam);
		
		
		LinearLayout.LayoutParams contentParam=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		contentParam.weight=.7f;
		contentLayout = new LinearLayout(this);
		contentLayout.setId(Integer.parseInt("123456"));
		contentLayout.setLayoutParams(contentParam);
		
		getFragmentManager().beginTransaction().add(menuLayout.getId(), SearchFilterFragment.newInstance(activity,menuTitles2,aggregateMap), "menuFragment").commit();
		getFragmentManager().beginTransaction().add(contentLayout.getId(), SearchResultsFragment.newInstance(this,aggregateMap), "ContentFragment").commit();
		
		rootLayout.addView(menuLayout);
		rootLayout.addView(contentLayout);
		
	}

	/**
	 * Logs one analytics event per selected value and joins the values with commas; for example,
	 * key "languages" with ["en","fr"] returns "en,fr".
	 */
	private String joinFilterSelections(String key,ArrayList<String> treatments){
		StringBuilder builder = new StringBuilder();
		for (String treatment : treatments) {
			String label = "search-filter:"+key+":"+treatment;
			RwHelper.logGaEvent(activity, label, "clicked", "SearchResultsActivity", 0);
			builder.append(treatment);
			builder.append(",");
		}
		// An empty list returns "", because trimming happens only when something was appended.
		String result = "";
		if(builder.length()>0) {
			result = builder.substring(0, builder.length() - 1);
		}
		return result;
	}

	/**
	 * Rebuilds both field maps in the fixed order of the seven known keys. A key is dropped when
	 * its aggregate is null or when it is not listed. For example, input holding only "publishers"
	 * and "languages" yields a menu of languages then publishers. The parameters shadow the
	 * fields, so "this." marks the writes.
	 */
	private void retainNonEmptyFilters(LinkedHashMap<String,ArrayList<SearchAggregate>> aggregateMap , LinkedHashMap<String,String> menuTitleMap){
		this.aggregateMap = new LinkedHashMap<>();
		this.menuTitleMap = new LinkedHashMap<>();
		String[] filters = new String[]{"types","price_range","languages","categories","characters","sets","publishers"};
		for (int i=0;i<filters.length;i++){
			String filterKey = filters[i];
			if(aggregateMap.get(filterKey)!=null){
				this.aggregateMap.put(filterKey,aggregateMap.get(filterKey));
				this.menuTitleMap.put(filterKey,menuTitleMap.get(filterKey));
			}
		}
	}

	public void onClick(View v){
		if(v.getId()==R.id.ll_applychanges){
			Intent intent = new Intent();
			// The static map is shared with the adapter, so selections persist across instances of
			// this screen.
			LinkedHashMap<String,ArrayList<String>> selectedFilters = SearchFilterAdapter.selectedFilters;
			if(selectedFilters.size()==0){
				// With no selections the caller receives "clear"="true" in place of per-key
				// extras.
				intent.putExtra("clear", "true");
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Set<String> keys = selectedFilters.keySet();
				for (String key : keys) {
					ArrayList<String> treatments = selectedFilters.get(key);
					intent.putExtra(key, joinFilterSelections(key, treatments));
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if(v.getId()==R.id.ll_clear){
			// Clearing the selections then requests a fresh search with menu item type 0.
			SearchFilterAdapter.selectedFilters.clear();
			requestSearch(0);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_filter_main);
		super.initActivity("FILTER");
		this.activity=this;
		setupDrawer();
		init();
	}

	public void setAggregateData(AggregateParser ap){
		// The current maps are emptied in place before retainNonEmptyFilters swaps in new ones, so
		// anything still holding the old map objects sees them empty.
		aggregateMap.clear();
		menuTitleMap.clear();
		LinkedHashMap<String,ArrayList<SearchAggregate>> aggregateMap = ap.getAggregates();
		LinkedHashMap<String,String> aggregateTitles = ap.getAggregateTitles();
		retainNonEmptyFilters(aggregateMap,aggregateTitles);
	}

	public void showMenu(int selected){
		// Hides the spinner and rebuilds the titles from the refreshed map. The menu fragment is
		// updated only if it is attached, with the chosen index passed as selected.
		progressView.setVisibility(View.GONE);
		rootLayout.setVisibility(View.VISIBLE);
		int k=0;
		Set<String> keySet= menuTitleMap.keySet();
		menuTitles2=new String[keySet.size()];
		for(String key:keySet){
			menuTitles2[k]=menuTitleMap.get(key);
			k++;
		}
		SearchFilterFragment menuFragment = ((SearchFilterFragment)getFragmentManager().findFragmentByTag("menuFragment"));
		if(menuFragment!=null) {
			menuFragment.updateMenu(menuTitles2, aggregateMap,selected);
		}
	}

	public void showLoadError(){
		showToastShort("Failed to load data.Please try later.");
		progressView.setVisibility(View.GONE);
		rootLayout.setVisibility(View.VISIBLE);
	}
		
	public void showLoading(){
		// Hides both panes while a search is in flight; showMenu or showLoadError makes them
		// visible again.
		rootLayout.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
	}

	public void requestSearch(int menuItemType){
		// Each request uses the query that came with the launching intent.
		new SearchFilterController(activity).search(menuItemType, searchQuery);
	}
	
}
