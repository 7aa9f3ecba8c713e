/*
 * Shows a user's clips in a staggered grid and fetches older clips as the user nears the end of
 * the list. The scroll listener builds a request keyed on the last clip's id and sends it through
 * ApiClient. The reply comes back through onResponse, is parsed off the main thread by
 * ClipsLoadTask, and onClipListLoaded appends the results to the same list the adapter displays.
 * The loadingMore flag blocks a second request while one is in flight, and hasMore turns false for
 * good once the server or the parser reports nothing more.
 */
package com.ralvotor.app.views;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.viewerlib.utility.Logger;
import com.etsy.android.grid.StaggeredGridView;
import com.ralvotor.app.R;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.core.Clips;
import com.ralvotor.app.core.ResponseCallback;

import app.account.ProfilePresenter;
import app.adapter.ClipListAdapter;
import app.parser.ClipParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipListView extends LinearLayout implements ResponseCallback {
    private StaggeredGridView clipGrid;
    private Context context;
    private ApiRequest userSession;
    private String nextUrl;
    private String logTag = "com.ralvotor.app.v3.views.ClipGridView";
    private boolean loadingMore = false;
    private LinearLayout loadingView;
    private boolean hasMore = true;
    /**
     * The caller's list is kept by reference and appended to in place, so the adapter sees new
     * clips after notifyDataSetChanged.
     */
    private ArrayList<Clips> clips = null;
    private ClipListAdapter adapter;
    //getting back response json from next volley callback
    private JSONObject responseJson;
    private TextView emptyText;
    private ProgressBar progressBar;

    public ClipListView(Context ctx, ArrayList<Clips> clip) {
        super(ctx);

        context = ctx;
        clips = clip;
        userSession = ProfilePresenter.getProfile();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View linearLayout = inflater.inflate(R.layout.user_cliplist, null);

        clipGrid = (StaggeredGridView) linearLayout.findViewById(R.id.lvClipList);
        progressBar = (ProgressBar) linearLayout.findViewById(R.id.pbProgress);
        emptyText = (TextView) linearLayout.findViewById(R.id.tvNoClips);
        loadingView = (LinearLayout) linearLayout.findViewById(R.id.ll_scrollLoading);
        progressBar.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        // With no clips the adapter is never created, so the grid stays hidden and only the "No
        // Clips" text shows.
        if (clips.size() == 0) {
            clipGrid.setVisibility(GONE);
            emptyText.setVisibility(VISIBLE);
            emptyText.setText("No Clips");
        } else {
            setupColumns();

            adapter = new ClipListAdapter(ctx, clips,true);
            adapter.setClips(clips);
            clipGrid.setAdapter(adapter);
        }

        clipGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Paging only starts once more than 10 clips are loaded.
                if (clips.size() > 10) {

                    // Fires when fewer than 10 items lie between the first visible one and the
                    // end. With 20 items and the first visible at index 11, 20 - 11 = 9, which
                    // triggers a load.
                    if (!loadingMore && totalItemCount - firstVisibleItem < 10) {

                        if (hasMore) {

                            loadingView.setVisibility(View.VISIBLE);

                            // The last clip's id acts as the cursor, so each request asks for
                            // clips after those already held. The user part comes from the profile
                            // taken in the constructor.
                            nextUrl = "https://api.newsapp.example/v1/clip/get/user_id/" + userSession.getTag() + "/clip_id/" + clips.get((clips.size() - 1)).getClipId();
                            // Set before the request so further scroll events in the same gesture
                            // do not start a second load.
                            loadingMore = true;
                            loadMoreClips(nextUrl);
                        }
                    }

                }

            }
        });

        addView(linearLayout);

    }


    private void loadMoreClips(String url) {
        ApiClient apiClient = new ApiClient(context, this);
        // The tag given here is the one onResponse checks to recognise this reply.
        apiClient.requestWithCache(url, true, "load.more.clips.volley.tag");
    }

    /**
     * Clears loadingMore, which lets the scroll listener request again.
     */
    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingMore = false;
    }

    private void processResponse() {

        if (responseJson == null) {
            hideLoading();
            return;
        }

        new ClipsLoadTask().execute();

    }
    @Override
    public void onResponse(JSONObject response, String tag) {
         // Replies for any other request tag are ignored.
         if (tag.equalsIgnoreCase("load.more.clips.volley.tag")) {
            try {

                // A missing or false "status" is treated as failure; only a true status hands the
                // JSON to the parse task.
                if (response != null && response.has("status") && response.getBoolean("status")) {

                    responseJson = response;
                    processResponse();

                } else {

                    if (response != null && response.has("error")) {
                        JSONObject error = response.getJSONObject("error");

                        // Error code 1102 stops all further paging by clearing hasMore. Other
                        // error codes only end this load, so a later scroll retries.
                        if (error.has("code") && error.getInt("code") == 1102) {

                            hasMore = false;
                        }
                    }

                    hideLoading();
                }


            } catch (JSONException e) {


            }
        }
    }
    @Override
    public void onError(com.android.volley.VolleyError error, String tag) {
        // A network error only ends this load; hasMore is untouched, so paging can retry.
        hideLoading();

    }

    @Override
    public void onCancelled() {

    }

    /**
     * Runs on the main thread from onPostExecute, so it may touch the views and the adapter's
     * list.
     */
    public void onClipListLoaded(ArrayList<Clips> myclips) {
        loadingView.setVisibility(GONE);
        loadingMore = false;
        Logger.log(logTag, " cliplist size onClipListLoad>>>>>>>>>>>>>>>>>>>" + myclips.size());

        if (myclips.size() > 0) {
            clips.addAll(myclips);
            adapter.notifyDataSetChanged();
        }
    }

    private class ClipsLoadTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Holds the parsed page only. It shadows the outer clips list, which is reached through
         * onClipListLoaded.
         */
        private ArrayList<Clips> clips;

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected Boolean doInBackground(String... params) {
            ClipParser clipParser = new ClipParser(context);
            // Reads the shared responseJson on the background thread; it was set just before the
            // task was started.
            clipParser.parseClipsData(responseJson);
            clips = clipParser.getClips();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (clips != null && clips.size() > 0) {
                onClipListLoaded(clips);
            } else {

                // A null or empty parse result is taken as the end of the list, so no further
                // pages are requested.
                hasMore = false;
                hideLoading();
            }

        }
    }


    void setupColumns() {
        // Tablets get 3 columns and other devices 2, with the same count in both orientations.
        boolean tabletdevice = context.getResources().getBoolean(R.bool.isTablet);

        int columns = 2;

        if (tabletdevice) {
            columns = 3;
        }

        clipGrid.setColumnCountLandscape(columns);
        clipGrid.setColumnCountPortrait(columns);


    }
}
