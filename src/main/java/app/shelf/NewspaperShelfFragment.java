/*
 * Loads the user's newspaper shelf and shows the parsed titles in NewspaperShelfView2 through its
 * static setTitleList. newInstance stores the context statically for the view, client, parser and
 * broadcast. A successful body is kept and parsed on a background task. Every outcome in this
 * class ends in showLoadedTitles, including a response with no titles, a non-success response and
 * a network error. So after the first result of any kind, the static loaded flag is true and
 * onError(int) only redisplays.
 */
package app.shelf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ResponseCallback;
import com.ralvotor.app.core.model.Section;
import com.ralvotor.app.views.NewspaperShelfView2;

import app.listener.ErrorListener;
import app.parser.SubscriptionParser;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewspaperShelfFragment extends Fragment implements ResponseCallback,ErrorListener {

	private static Context context;
	private NewspaperShelfView2 view;
	private static ArrayList<Section> titles;
	/**
	 * Public and static; set by every display path here, so it becomes true after the first
	 * response, parse or network error.
	 */
	public static boolean loaded = false;
    private JSONObject response;
    
	public NewspaperShelfFragment() {
	}

	public static Fragment newInstance(Context context) {
		NewspaperShelfFragment.context = context;
		Bundle args = new Bundle();
		NewspaperShelfFragment fragment = new NewspaperShelfFragment();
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
		// Without a context from newInstance, no view is built.
		if (context == null) {
			return null;
		}	

		view = new NewspaperShelfView2(context,"newspaper");
		return view;
	}

	@Override
	public void onResponse(JSONObject response, String tag) {
		if (tag.equalsIgnoreCase(tag)) {
			try {
				if (response != null && response.has("status")) {
					// A true status stores the body for the task and returns, so the display below
					// does not run before parsing.
					if (response.getBoolean("status") == true) {
                                this.response = response;
                                loadTitles(tag);
                            	return;
						
					}
				}
				if(response != null && response.has("error")){
					 // Example: {"status":false,"error":{"code":1001}} sends the session-expired
					 // broadcast through the static context and then displays the held titles as
					 // loaded.
					 response = response.getJSONObject("error");
					// error code 1001 means the session has expired
					if (response.has("code") && response.getInt("code") == 1001) {
						Intent intent = new Intent();
					    intent.setAction("android.SessionExpiredReceiver");
					    context.sendBroadcast(intent);
					 }
				}
				showLoadedTitles();
			} catch (JSONException e) {
				// Malformed JSON displays nothing and leaves loaded unchanged.
				e.printStackTrace();
			}
		} else {
			showLoadedTitles();
		}
	}
	
	private void loadTitles(String tag) {
        loadShelfSections load = new loadShelfSections(tag);
        load.execute();
    }
	
	private class loadShelfSections extends AsyncTask<String, Void, Boolean> {
		public loadShelfSections(String tag) {
		}

		@Override
        protected void onPreExecute() {

        }

		@Override
		protected Boolean doInBackground(String... params) {
			SubscriptionParser subscriptionParser = new SubscriptionParser(
						context);
			subscriptionParser.parse(response);
			// Runs on a worker thread and overwrites the titles shared by all instances.
			titles = subscriptionParser.getSubscriptions();
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			// Unlike the other shelves, the result is shown and marked loaded even when it is null
			// or empty.
			showLoadedTitles();
		}
	}

	private void showLoadedTitles() {
		loaded = true;
		NewspaperShelfView2.setTitleList(titles);
	}


	@Override
	public void onError(int i) {
		// After any earlier result, this only redisplays; a request is made only before the first
		// one.
		if (loaded) {
			NewspaperShelfView2.setTitleList(titles);
		} else {
			fetchShelf();
		}
	}
	
	private void fetchShelf() {

		ApiClient client = new ApiClient(context, this);
		client.requestWithCache(
				"https://api.bookshelf.example/v2/user/shelf/titles/type/newspaper/page/1",
				false, "load.shelf.newspaper.tag");
		
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onError(VolleyError error, String tag) {
		// Network errors still display the held list and set loaded.
		showLoadedTitles();
	}

}
