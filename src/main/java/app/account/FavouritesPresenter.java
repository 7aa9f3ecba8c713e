/*
 * Pages through the user's favourites. Each loadNextPage call requests the current page and
 * advances the counter. A successful reply is stored, parsed by an AsyncTask, and the items go to
 * onFavouritesLoaded. Error code 1102 clears hasMore, which callers read through getHasMore to
 * stop paging, and code 1001 broadcasts the session-expired action. Failed or empty outcomes call
 * showNoFavourites, except a JSONException, which is ignored.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.parser.ItemListParser;

import com.ralvotor.app.activity.FavouritesActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.core.ResponseCallback;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouritesPresenter implements ResponseCallback {
    private final Context context;
    private FavouritesActivity activity;
    /**
     * Starts true and becomes false only on error code 1102; nothing here sets it back.
     */
    private boolean hasMore = true;
    private int page;
    private JSONObject response;
    private ArrayList<OfferDetails> favourites;

    public FavouritesPresenter(FavouritesActivity activity) {
        this.context = activity;
        this.activity = activity;
        page = 1;
    }

    private void loadFavourites() {
        if (response == null) {
            activity.showNoFavourites();
        } else
            new FavouritesLoadTask().execute();
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        if (tag.equalsIgnoreCase("load.fav.volley.tag")) {
            try {
                if (response != null && response.has("status") && response.getBoolean("status")) {
                    this.response = response;
                    loadFavourites();
                } else {
                    // Check error codes
                    if (response != null && response.has("error")) {
                        JSONObject error = response.getJSONObject("error");
                        // getInt throws for a non-numeric code, which skips the remaining checks
                        // and showNoFavourites through the silent catch.
                        if (error.has("code") && error.getInt("code") == 1102) // No further pages
                            hasMore = false;
                        if (error.has("code") && error.getInt("code") == 1001) { // Expired login
                            Intent intent = new Intent();
                            intent.setAction("android.SessionExpiredReceiver");
                            activity.sendBroadcast(intent);
                        }
                    }
                    activity.showNoFavourites();
                }
            } catch (JSONException ignored) {
            }
        }
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void loadNextPage() {
        // The counter is post-incremented. The first call asks for page/1 and leaves page at 2, so
        // every call moves one page on, even if its request fails.
        String uri = "https://api.newsstand.example/v2/user/favourite/get/" + "page/" + page++;
        ApiClient apiClient = new ApiClient(context, this);
        apiClient.requestWithCache(uri, false, "load.fav.volley.tag");
    }

    @Override
    public void onError(VolleyError error, String tag) {
        activity.showNoFavourites();
    }

    @Override
    public void onCancelled() {

    }

    private class FavouritesLoadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ItemListParser lp = new ItemListParser(context);
            lp.parseItemsResponse(response);
            favourites = lp.getItems();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, where a null or empty parsed list is shown as no
            // favourites.
            if (favourites != null && favourites.size() > 0) {
                activity.onFavouritesLoaded(favourites);
            } else {
                activity.showNoFavourites();
            }
        }
    }
}
