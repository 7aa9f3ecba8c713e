/*
 * Shows a given list of books in a RecentsShelfView. newInstance stores both the context and the
 * list in static fields, and onCreateView later builds the view from them.
 */
package app.shelf;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralvotor.app.core.BookInfo;
import com.ralvotor.app.views.RecentsShelfView;

import java.util.ArrayList;

public class TitleListFragment extends Fragment {

	private static Context context;
	/**
	 * Static, so the list from the most recent newInstance call is the one every instance shows.
	 */
	private static ArrayList<BookInfo> items;
	public TitleListFragment() {
	}

	public static Fragment newInstance(Context context, ArrayList<BookInfo> items) {
		TitleListFragment.context = context;
		TitleListFragment.items = items;
		Bundle args = new Bundle();
		TitleListFragment fragment = new TitleListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If newInstance never set a context, no view is returned.
		if (context == null) {
			return null;
		}
		return new RecentsShelfView(context,items);
	}
}
