/*
 * Shows the search filter menu entries in a list and passes filter changes on to a results
 * fragment. newInstance puts the menu entries and the aggregate map into the argument Bundle and
 * keeps the activity in a static field. onCreateView reads those arguments and binds the entries
 * to a SearchMenuAdapter. updateMenu relies on the adapter built in onCreateView, so it can only
 * run after the view exists.
 */
package com.ralvotor.app.views;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.adapter.SearchMenuAdapter;

import com.ralvotor.app.R;
import com.ralvotor.app.activity.SearchFilterActivity;
import com.ralvotor.app.core.SearchAggregate;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SearchFilterFragment extends Fragment {
    private ListView menuListView;
    /**
     * Static, so each call to newInstance replaces the activity for every instance of this
     * fragment; onCreateView reads it when it builds the adapter.
     */
    private static SearchFilterActivity activity;
    private SearchMenuAdapter menuAdapter;

    public static SearchFilterFragment newInstance(SearchFilterActivity activity,String[] menuItems,LinkedHashMap<String, ArrayList<SearchAggregate>> searchAggregatehashmap){
        SearchFilterFragment.activity = activity;
        Bundle bundle = new Bundle();
        bundle.putStringArray("menuItems",menuItems);
        bundle.putSerializable("searchAggregatehashmap",searchAggregatehashmap);
        SearchFilterFragment fragment = new SearchFilterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    public void updateMenu(String[] menuItems,LinkedHashMap<String, ArrayList<SearchAggregate>> searchAggregatehashmap,int position){
        // Looks up the results fragment by the tag "ContentFragment"; if no fragment has that tag,
        // cf is null and the next line throws.
        SearchResultsFragment cf = (SearchResultsFragment) getFragmentManager().findFragmentByTag("ContentFragment");
        cf.showResults(searchAggregatehashmap,position);
        // menuAdapter is assigned only in onCreateView, so this call needs the view to have been
        // created first.
        menuAdapter.setItems(menuItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_menu_filter, container, false);
        menuListView = (ListView)v.findViewById(R.id.menu_list_view);
        String[] filters = getArguments().getStringArray("menuItems");
        LinkedHashMap<String, ArrayList<SearchAggregate>> searchAggregatehashmap = (LinkedHashMap<String, ArrayList<SearchAggregate>>)getArguments().getSerializable("searchAggregatehashmap");
        menuAdapter = new SearchMenuAdapter(activity,filters);
        menuListView.setAdapter(menuAdapter);
        return v;
    }
}
