/*
 * Shows shelf titles from the newspaper request in a vertical list and loads further pages as the
 * user reaches the end. Unlike the other shelf views, it builds its adapter with true, passes
 * false as the second argument to requestWithCache, and adds a status/0 segment to the page URL.
 * Requests flow from the scroll listener through loadNextPage to ApiClient, back through
 * onResponse or onError. TitleLoadTask parses good responses off the main thread before
 * appendTitles adds them. The static fields are shared by instances and reset by each constructor,
 * and loading keeps page requests from overlapping.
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

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ralvotor.app.R;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.ResponseCallback;
import com.ralvotor.app.core.model.Section;

import app.account.RwHelper;
import app.adapter.ShelfTitleAdapter;
import app.parser.SubscriptionParser;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewspaperShelfView extends LinearLayout implements ResponseCallback {

    /**
     * handleLoadFailure clears this on a failure while connected, which stops scroll paging until
     * a constructor restores it.
     */
    public static boolean autoLoadEnabled = true;
    /**
     * Next page to ask for. It starts at 2 and increases only after a response with a true status,
     * so a failed page is requested again.
     */
    public static int currentPage = 2;
    private static Context appContext;
    private static ShelfTitleAdapter adapter;
    private static CircularProgressView progressView;
    private static MyTextView emptyText;
    private static RecyclerView recyclerView;
    private final View rootView;
    private final LinearLayout loadingLayout;
    int firstVisible;
    int visibleCount;
    int totalCount;
    /**
     * Item count when the list last grew; loading is released only once the adapter holds more
     * than this.
     */
    private int previousTotal = 0;
    /**
     * True from the start, so no request fires before the item count first exceeds previousTotal.
     * It is set per request and cleared in appendTitles or handleLoadFailure.
     */
    private boolean loading = true;
    /**
     * Zero requires the last item to be on screen before a request starts.
     */
    private int visibleThreshold = 0;
    /**
     * Set by TitleLoadTask on a background thread and read by appendTitles after the task finishes
     * on the main thread.
     */
    private ArrayList<Section> titles = new ArrayList<Section>();
    /**
     * The successful page JSON, kept by onResponse just before the parse task begins.
     */
    private JSONObject response;

    public NewspaperShelfView(Context context, String category) {
        super(context);

        appContext = context;
        autoLoadEnabled = true;
        // Static state, so every new newspaper view resets paging to page 2 and turns auto loading
        // back on for all of them.
        currentPage = 2;

        LayoutInflater inflater = (LayoutInflater) appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout parentLayout = new RelativeLayout(appContext);
        // Not attached on inflation; the RelativeLayout only supplies layout params, and the view
        // is added to this layout at the end.
        rootView = inflater.inflate(R.layout.shelf_recycler_view,
                parentLayout, false);
        progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
        emptyText = (MyTextView) rootView.findViewById(R.id.no_data_text);
        emptyText.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.my_recycler_view);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_scrollLoading);
        loadingLayout.setVisibility(View.GONE);

        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShelfTitleAdapter(appContext, new ArrayList<Section>(), true);
        recyclerView.setAdapter(adapter);

        // Hidden until setTitleList receives a non-empty list.
        recyclerView.setVisibility(View.GONE);

        // Requests the next page once the end of the list is reached
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleCount = recyclerView.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisible = layoutManager.findFirstVisibleItemPosition();

                // Example: with previousTotal 0, a first batch of 20 clears loading and sets
                // previousTotal to 20.
                if (loading) {
                    if (totalCount > previousTotal) {
                        loading = false;
                        previousTotal = totalCount;
                    }
                }

                // Example: 20 items, 5 children and first visible position 15 give 20 - 5 = 15,
                // not above 15 + 0, so the footer appears and page currentPage is requested.
                if (autoLoadEnabled && !loading && (totalCount - visibleCount) <= (firstVisible + visibleThreshold)) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loading = true;
                    loadNextPage();
                }
            }
        });

        addView(rootView);
    }

    /**
     * If parsing produced null or no titles, only the footer is hidden and loading cleared.
     */
    private void appendTitles() {
        loading = false;
        loadingLayout.setVisibility(View.GONE);
        if (titles != null && titles.size() > 0) {
            adapter.addTitles(titles);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * onResponse expects this tag; a different tag is treated as a failure.
     */
    private void loadNextPage() {
        String unformattedURL = "https://api.bookstand.example/v2/user/shelf/titles/type/newspaper/status/0/page/" + currentPage;
        ApiClient apiClient = new ApiClient(appContext, this);
        apiClient.requestWithCache(unformattedURL, false, "load.more.shelf.newspapers");
    }

    private void startTitleTask(String tag) {
        TitleLoadTask task = new TitleLoadTask(tag);
        task.execute(new String[0]);
    }

    /**
     * Offline, a toast appears and auto loading stays on, so the next scroll to the end retries.
     * Online, auto loading is switched off.
     */
    private void handleLoadFailure() {
        loading = false;
        loadingLayout.setVisibility(View.GONE);
        if (!RwHelper.isNetworkAvailable(appContext)) {
            Toast.makeText(appContext, "No Network", Toast.LENGTH_SHORT).show();
        } else {
            autoLoadEnabled = false;
        }
    }

    /**
     * Replaces the adapter data and needs a constructed view, as only the progress view is
     * null-checked. For a null or empty list, the message depends on connectivity at that moment.
     */
    public static void setTitleList(ArrayList<Section> titleList) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        if (titleList != null && titleList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            adapter.setTitles(titleList);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            String emptyMessage;
            if (!RwHelper.isNetworkAvailable(appContext)) {
                emptyMessage = "Unable to load";
                Toast.makeText(appContext, "No Network", Toast.LENGTH_SHORT).show();
            } else {
                emptyMessage = "No archived newspaper found";
            }
            emptyText.setText(emptyMessage);
        }
    }

    @Override
    public void onResponse(JSONObject json, String requestTag) {
        if (requestTag.equalsIgnoreCase("load.more.shelf.newspapers")) {
            try {
                // A missing or false status fails. A non-boolean status throws JSONException from
                // getBoolean, which the catch routes to handleLoadFailure.
                if (json == null || !json.has("status") || !json.getBoolean("status")) {
                    if (json != null && json.has("error")) {
                        JSONObject error = json.getJSONObject("error");
                        // 1001 signals an expired session
                        if (error.has("code") && error.getInt("code") == 1001) {
                            // Only the action string is sent, and failure handling follows.
                            Intent sessionExpiredIntent = new Intent();
                            sessionExpiredIntent.setAction("android.SessionExpiredReceiver");
                            appContext.sendBroadcast(sessionExpiredIntent);
                        }
                    }
                    handleLoadFailure();
                    return;
                }
                // Advanced only on success, before parsing.
                currentPage++;
                response = json;
                startTitleTask(requestTag);
            } catch (JSONException e) {
                e.printStackTrace();
                handleLoadFailure();
            }
        } else {
            handleLoadFailure();
        }
    }

    @Override
    public void onError(VolleyError error, String requestTag) {
        handleLoadFailure();
    }

    @Override
    public void onCancelled() {
    }

    /**
     * The tag and execute arguments are ignored; the task uses only response and titles of the
     * enclosing view.
     */
    private class TitleLoadTask extends AsyncTask<String, Void, Boolean> {

        public TitleLoadTask(String tag) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            SubscriptionParser parser = new SubscriptionParser(appContext);
            parser.parse(response);
            titles = parser.getSubscriptions();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            appendTitles();
        }
    }
}
