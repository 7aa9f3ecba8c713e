/*
 * Shows one category of search filters in a list. newInstance stores the filter activity in a
 * static field and puts the aggregate map into the fragment's arguments. onCreateView reads the
 * map back, attaches an adapter built with an empty list, and fills it with the first category.
 * After that, showResults switches the adapter to another category index.
 */
package com.ralvotor.app.views;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvotor.app.R;
import com.ralvotor.app.activity.SearchFilterActivity;
import com.ralvotor.app.core.SearchAggregate;

import app.adapter.SearchFilterAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * This class is to display filters.
 */

public class SearchResultsFragment extends Fragment {

	ListView listView;
	/**
	 * Static, so it is shared by every instance, and each newInstance call replaces it for all of
	 * them.
	 */
	private static SearchFilterActivity filterActivity;
	private SearchFilterAdapter adapter;

	public static SearchResultsFragment newInstance(
			SearchFilterActivity activityy,
			LinkedHashMap<String, ArrayList<SearchAggregate>> searchaggregate) {
		filterActivity = activityy;
		SearchResultsFragment fragment = new SearchResultsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchAggregatehashmap", searchaggregate);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Needs the adapter created in onCreateView, so it works only after the view has been built.
	 */
	public void showResults(
			LinkedHashMap<String, ArrayList<SearchAggregate>> searchaggregate,
			int position) {
		adapter.setCategory(searchaggregate, position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_content_filter,
				container, false);
		listView = (ListView) rootView.findViewById(R.id.content_list_view);
		LinkedHashMap<String, ArrayList<SearchAggregate>> searchaggregatehashmap = (LinkedHashMap<String, ArrayList<SearchAggregate>>) getArguments()
				.getSerializable("searchAggregatehashmap");
		// Starts empty. The following showResults call supplies the category content.
		adapter = new SearchFilterAdapter(filterActivity,
				new ArrayList<>());
		listView.setAdapter(adapter);
		// Show the first category by default
		showResults(searchaggregatehashmap, 0);

		return rootView;
	}

}
