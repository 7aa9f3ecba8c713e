/*
 * Loads the user's magazine shelf and feeds the parsed titles to MagazineShelfView through its
 * static setTitleList. newInstance keeps the context in a static field, which the view, client and
 * parser use. A successful response body is stored and parsed by a background task, then
 * displayed. Only showLoadedTitles sets the static loaded flag, so a response with no titles
 * leaves it false and onError(int) fetches again. A network error marks the held titles as loaded,
 * which stops later onError(int) calls from refetching.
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
import com.ralvotor.app.views.MagazineShelfView;

import app.listener.ErrorListener;
import app.parser.SubscriptionParser;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineShelfFragment extends Fragment implements ResponseCallback,ErrorListener {

	private static Context context;
	private MagazineShelfView view;
	private static ArrayList<Section> titles;
	/**
	 * Public static flag read by onError(int); only showLoadedTitles sets it.
	 */
	public static boolean loaded = false;
    private JSONObject response;
    
	public MagazineShelfFragment() {
	}

	public static Fragment newInstance(Context context) {
		MagazineShelfFragment.context = context;
		Bundle args = new Bundle();
		MagazineShelfFragment fragment = new MagazineShelfFragment();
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
		// With no context from newInstance, the fragment has no view.
		if (context == null) {
			return null;
		}	

		view = new MagazineShelfView(context,"magazine");
		return view;
	}

	@Override
	public void onResponse(JSONObject response, String tag) {
		if (tag.equalsIgnoreCase(tag)) {
			try {
				if (response != null && response.has("status")) {
					// Only a true status leads to parsing; the return keeps showTitles from
					// running before the task finishes.
					if (response.getBoolean("status") == true) {
                                   this.response = response;
                                   loadTitles(tag);
                            	return;
						
					}
				}
				if(response != null && response.has("error")){
					 // Example: an error object with code 1001 triggers the session-expired
					 // broadcast; any other code just falls through to showTitles.
					 response = response.getJSONObject("error");
					// error code 1001 means the session has expired
					if (response.has("code") && response.getInt("code") == 1001) {
						Intent intent = new Intent();
					    intent.setAction("android.SessionExpiredReceiver");
					    // Uses the attached activity if there is one, else the static context, and
					    // skips the broadcast when both are null.
					    Context host = getActivity() != null ? getActivity() : context;
					    if (host != null) {
					        host.sendBroadcast(intent);
					    }
					 }
				}
				showTitles();
			} catch (JSONException e) {
				// Malformed JSON leaves the view and flag as they were.
				e.printStackTrace();
			}
		} else {
			showTitles();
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
			// Runs off the main thread; the result replaces the shared static list.
			titles = subscriptionParser.getSubscriptions();
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// On the main thread, an empty or null list is shown without setting loaded; a
			// non-empty one is shown and marked loaded.
			if (titles == null || titles.size() <= 0) {
				showTitles();
			} else {
				showLoadedTitles();
			}
		}
	}

	private void showLoadedTitles() {
		loaded = true;
		MagazineShelfView.setTitleList(titles);
	}

	private void showTitles() {
		// Does not touch loaded, so onError(int) will still refetch.
		MagazineShelfView.setTitleList(titles);
	}

	@Override
	public void onError(int i) {
		// Once loaded, the cached list is shown again; before that, a new request is made.
		if (loaded) {
			MagazineShelfView.setTitleList(titles);
		} else {
			fetchShelf();
		}
	}
	
	private void fetchShelf() {

		ApiClient client = new ApiClient(context, this);
		client.requestWithCache(
				"https://api.bookshelf.example/v2/user/shelf/titles/type/magazine/page/1",
				false, "load.shelf.magazine.tag");
		
	}

	@Override
	public void onError(VolleyError error, String tag) {
		// Shows whatever titles are held and sets loaded, so a later onError(int) will not refetch
		// even if the list is null.
		showLoadedTitles();
	}

	@Override
	public void onCancelled() {
	}

}
