/*
 * Lists newspaper titles in a vertical RecyclerView and pages in more of them whenever scrolling
 * reaches the end. The first page comes through the static setTitleList. After that, the scroll
 * listener requests the next page, onResponse validates the JSON and hands it to LoadTitlesTask
 * for background parsing, and appendTitles adds the result on the main thread. The loadPending
 * flag and previousTotal count keep another request from starting until the previous one has grown
 * the list or ended. onLoadFailed decides between retrying the same page and ending paging.
 */
package com.ralvotor.app.views;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.RwHelper;
import app.adapter.ShelfTitleAdapter;
import app.parser.SubscriptionParser;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ralvotor.app.R;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ResponseCallback;
import com.ralvotor.app.core.model.Section;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewspaperShelfView2 extends LinearLayout implements ResponseCallback {

    /**
     * Static, like the list, adapter and status views, so constructing another shelf repoints them
     * and setTitleList only reaches the newest shelf.
     */
    private static Context appContext;
    private final View rootView;
    private final LinearLayout scrollLoadingView;
    private static RecyclerView recyclerView;
    private static ShelfTitleAdapter adapter;
    private static CircularProgressView progressView;
    private static MyTextView noDataText;
    private JSONObject response;
    private int previousTotal = 0; // The total number of titles before the loading page
    private boolean loadPending = true; // True if still waiting the titles have been loaded
    /**
     * Next page to request. It is post-incremented on each request, so the first scroll load asks
     * for page 2 and the next for page 3. It is static, so it is shared by all instances; the
     * constructor resets it to 2.
     */
    public static int pageNumber = 2;
    private int visibleThreshold = 0; //The minimum amount of titles below the current scroll position before loading more.

    /**
     * Holds only the most recently parsed page. LoadTitlesTask replaces it and appendTitles passes
     * it to the adapter.
     */
    private ArrayList<Section> titles = new ArrayList<Section>();
    public static boolean moreAvailable = true;
    public NewspaperShelfView2(Context context, String type) {
        super(context);
        appContext = context;
        // pageNumber and moreAvailable are static, so every new shelf resets them here.
        pageNumber = 2;
        moreAvailable = true;
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.shelf_recycler_view, new RelativeLayout(appContext), false);
        progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
        noDataText = (MyTextView) rootView.findViewById(R.id.no_data_text);
        noDataText.setVisibility(GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        scrollLoadingView = (LinearLayout) rootView.findViewById(R.id.ll_scrollLoading);
        scrollLoadingView.setVisibility(GONE);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShelfTitleAdapter(appContext, new ArrayList<Section>(), false);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(GONE);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleCount = recyclerView.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (loadPending) {
                    // If it's still loading, we check to see if the dataset count has changed, if so we conclude it has finished loading and update the total item count.
                    if (totalCount > previousTotal) {
                        loadPending = false;
                        previousTotal = totalCount;
                    }
                }
                if(!moreAvailable)
                    return;
                // Example: 40 items with 6 attached children and the first visible at 34 give 40 -
                // 6 = 34 <= 34 + 0, which triggers a load.
                if (!loadPending && (totalCount - visibleCount) <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    scrollLoadingView.setVisibility(VISIBLE);
                    // Raised before the request so repeated scroll events cannot start another
                    // until the count grows or the request ends.
                    loadPending = true;
                    loadNextPage();
                }
            }
        });

        addView(rootView);
    }
int visibleCount,totalCount, firstVisibleItem;

    private void appendTitles() {
        // Runs even for an empty page, so the next scroll at the end moves on to the following
        // page number.
        loadPending = false;
        scrollLoadingView.setVisibility(GONE);
        if (titles != null && titles.size() > 0) {
            adapter.addTitles(titles);
            adapter.notifyDataSetChanged();
        }
    }
    private void loadNextPage(){
        // pageNumber advances as soon as the URL is built, and onLoadFailed may step it back.
        String url1 = "https://api.publisher.example/v2/user/shelf/titles/type/newspaper/page/" + pageNumber++;
        new ApiClient(appContext,this).requestWithCache(url1, true,"load.more.shelf.newspapers");
    }
    private void startTitleLoad(String type) {
        new LoadTitlesTask(type).execute();
    }

    private class LoadTitlesTask extends AsyncTask<String, Void, Boolean> {

        public LoadTitlesTask(String type) {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Parses the response field saved by onResponse, off the main thread.
            SubscriptionParser titlesParser = new SubscriptionParser(appContext);
            titlesParser.parse(response);
            titles = titlesParser.getSubscriptions();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            appendTitles();
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Without connectivity, a toast shows and pageNumber steps back by one, so the failed page is
     * asked for again on the next scroll. With connectivity, moreAvailable is cleared and the
     * scroll listener stops requesting pages.
     */
    private void onLoadFailed() {
        loadPending = false;
        scrollLoadingView.setVisibility(GONE);
        if(!RwHelper.isNetworkAvailable(appContext)){
            Toast.makeText(appContext,"No Network",Toast.LENGTH_SHORT).show();
            pageNumber--;
            return;
        }
        moreAvailable = false;
    }

    /**
     * Hides the spinner first, so it disappears even before any shelf exists.
     */
    public static void setTitleList(ArrayList<Section> titles) {
        if (progressView != null)
            progressView.setVisibility(GONE);
        // No shelf has been constructed yet, so there is no list to fill.
        if(recyclerView == null){
            return;
        }
        // A non-empty list replaces the adapter's titles. Otherwise the message reads "No
        // newspaper found", or "Unable to load" when offline.
        if (titles != null && titles.size() > 0) {
                recyclerView.setVisibility(VISIBLE);
                noDataText.setVisibility(GONE);
                adapter.setTitles(titles);
                adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(GONE);
            noDataText.setVisibility(VISIBLE);
            String text = "No newspaper found";
            if (!RwHelper.isNetworkAvailable(appContext)) {
                text = "Unable to load";
                Toast.makeText(appContext, "No Network", Toast.LENGTH_SHORT).show();
            }
            noDataText.setText(text);
        }
    }

    @Override
    public void onResponse(JSONObject response, String caller) {
        // Replies tagged for another caller take the failure path.
        if (!caller.equalsIgnoreCase("load.more.shelf.newspapers")) {
            onLoadFailed();
            return;
        }
        try {
            if (response == null || !response.has("status") || !response.getBoolean("status")) {
                // error code 1001 is reported as an expired session
                if (response != null && response.has("error")) {
                    JSONObject error_messages = response.getJSONObject("error");
                    if (error_messages.has("code")) {
                        // The broadcast is sent in addition to, not instead of, the failure
                        // handling below.
                        if (error_messages.getInt("code") == 1001) {
                            Intent i = new Intent();
                            i.setAction("android.SessionExpiredReceiver");
                            appContext.sendBroadcast(i);
                        }
                    }
                }
                onLoadFailed();
                return;
            }
            // Assigned before execute because the background task reads this field.
            this.response = response;
            startTitleLoad(caller);
        } catch (JSONException e) {
            // Malformed or mistyped fields in the reply end up here and count as a failed load.
            e.printStackTrace();
            onLoadFailed();
        }
    }

    @Override
    public void onError(com.android.volley.VolleyError message, String caller) {
        // Volley errors share the same retry-or-stop rule.
        onLoadFailed();
    }

    @Override
    public void onCancelled() {

    }
}
