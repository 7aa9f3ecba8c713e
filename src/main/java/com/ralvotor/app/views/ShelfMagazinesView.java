/*
 * Shows the user's shelf of magazine titles in a vertical RecyclerView and adds pages as the user
 * reaches the end of the list. The first set comes in through the static setTitleList. Then the
 * scroll listener calls loadNextPage, ApiClient replies through onResponse or onError, and
 * LoadTitlesTask parses a good reply off the main thread before onDataLoaded appends it. The
 * loading flag holds off new requests until the current one ends or the list grows. The context,
 * several views and the paging counters are static, so a new instance resets them and takes over
 * the views that setTitleList changes.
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

public class ShelfMagazinesView extends LinearLayout  implements ResponseCallback{

    private final View rootView;

    private static MyTextView noDataText;
    /**
     * Next page to fetch; reset to 2 by the constructor, so scrolling first requests page 2.
     * Public static and shared by every instance.
     */
    public static int pageNumber = 2;
    /**
     * onLoadFailed clears it when a request fails while the network is up, which ends further page
     * requests.
     */
    public static boolean canLoadMore = true;
    private static Context context;

    private static RecyclerView recyclerView;
    int firstVisibleItem,visibleItemCount,totalItemCount;
    private static CircularProgressView progressView;
    private static ShelfTitleAdapter adapter;
    private JSONObject response;
    /**
     * Count stored when the scroll listener last cleared loading; a higher count means a page
     * arrived.
     */
    private int previousTotalItemCount = 0;
    /**
     * Begins true, so no fetch happens until the list first holds more items than
     * previousTotalItemCount.
     */
    private boolean loading = true;
    /**
     * Rows of lead before the end; at 0 the fetch starts only when the last item is visible.
     */
    private int visibleThresholdValue = 0;
    private final LinearLayout loadingView;
    /**
     * Filled by LoadTitlesTask on a background thread and read by onDataLoaded on the main thread.
     */
    private ArrayList<Section> titles = new ArrayList<> ();

    public ShelfMagazinesView(Context context, String title) {
        super(context);
        this.context = context;
        pageNumber = 2;
        canLoadMore = true;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against a RelativeLayout parent with attachToRoot false gives the root
        // RelativeLayout layout params; addView attaches it at the end of the constructor.
        rootView = inflater.inflate(R.layout.shelf_recycler_view, new RelativeLayout(this.context), false);

        progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);

        noDataText = (MyTextView) rootView.findViewById(R.id.no_data_text);
        noDataText.setVisibility(GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        loadingView = (LinearLayout)rootView.findViewById(R.id.ll_scrollLoading);
        loadingView.setVisibility(GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        // use a linear layout manager
        recyclerView.setHasFixedSize(true);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty; setTitleList replaces its contents and onDataLoaded appends each later
        // page.
        adapter = new ShelfTitleAdapter(this.context,new ArrayList<Section>(),true);

        recyclerView.setAdapter(adapter);
        // Hidden until setTitleList receives a non-empty list.
        recyclerView.setVisibility(GONE);


        ///////////////Scroll Listener//////////
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener (){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition ();

                // When a page has grown the list, the next scroll clears the flag and records the
                // new count.
                if (loading) {
                    if (totalItemCount > previousTotalItemCount) {
                        loading = false;
                        previousTotalItemCount = totalItemCount;
                    }
                }

                if (canLoadMore && !loading) {

                    // Example: 16 items, 5 rows visible, first visible at 11: 16 - 5 = 11 <= 11 +
                    // 0, so the next page is requested.
                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThresholdValue)) {
                        loadingView.setVisibility(VISIBLE);
                        // Set before the request so further scroll events don't start a second
                        // one.
                        loading = true;
                        loadNextPage();
                    }
                }
            }

        });
        /////////////////Scroll Listener Ends//////
        addView(rootView);
    }

    private void onDataLoaded() {
        loading = false;
        loadingView.setVisibility(GONE);
        // A null or empty page adds nothing; loading is already false and canLoadMore unchanged,
        // so the next scroll to the end requests the following page.
        if(titles != null && titles.size()>0)
        {
            adapter.addTitles(titles);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads next set of items from next url
     */
    private void loadNextPage() {

        // Post-increment: the URL uses the current number, such as 2, and pageNumber becomes 3.
        String url = "https://api.shelfapp.example/v2/user/shelf/titles/type/magazine/status/0/page/"+pageNumber++;

        ApiClient apiClient = new ApiClient(this.context, this);
        // onResponse handles the reply only when it carries this tag.
        apiClient.requestWithCache(url, Boolean.FALSE, "load.more.shelf.magazines");
    }

    private void startLoadTask(String responseObject) {
        // The task parses the response field that onResponse set just before this.
        LoadTitlesTask loadTitlesTask = new LoadTitlesTask(responseObject);
        loadTitlesTask.execute();
    }

    private void onLoadFailed() {
        // Clearing the flag lets a later scroll try again.
        loading = false;
        loadingView.setVisibility(GONE);

        if(!RwHelper.isNetworkAvailable(this.context)){
            // Reverses the increment from loadNextPage so the same page is requested next time; a
            // failed page 5 leaves pageNumber at 5.
            pageNumber--;
            Toast.makeText(this.context, "No Network", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only while online; paging stays off until a new instance resets canLoadMore.
        canLoadMore = false;
    }

    /**
     * Static, so it changes the views of the most recently built instance; setTitles replaces the
     * list rather than appending.
     */
    public static void setTitleList(ArrayList<Section> allLocalTitles) {

        if(progressView!=null){
            progressView.setVisibility(GONE);
        }

        // Null and empty lists are treated alike; the message depends on whether the network is
        // available.
        if(allLocalTitles==null || allLocalTitles.size()<=0){
            recyclerView.setVisibility(GONE);
            noDataText.setVisibility(VISIBLE);

            if(!RwHelper.isNetworkAvailable(context))
            {
                noDataText.setText("Unable to load");
                Toast.makeText(context, "No Network", Toast.LENGTH_SHORT).show();
                return;
            }
            noDataText.setText("No archived magazine found");
        }
        else{

            recyclerView.setVisibility(VISIBLE);
            noDataText.setVisibility(GONE);
            adapter.setTitles(allLocalTitles);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        // A reply with any other tag is treated as a failed load.
        if(tag.equalsIgnoreCase("load.more.shelf.magazines"))
        {
            try {
                // A missing or false "status" is a failure; a non-boolean value makes getBoolean
                // throw, and the catch also calls onLoadFailed.
                if (response != null && response.has("status") && response.getBoolean("status")) {
                    // Stored before the task starts because doInBackground parses this field.
                    this.response = response;
                    startLoadTask(tag);
                } else {
                    if(response != null && response.has("error")){
                        JSONObject error = response.getJSONObject("error");
                        if(error.has("code")){
                            // Code 1001 also sends a broadcast with this action; each failure path
                            // then goes through onLoadFailed.
                            if(error.getInt("code")==1001){
                                //session expired
                                Intent intent = new Intent();
                                intent.setAction("android.SessionExpiredReceiver");
                                context.sendBroadcast(intent);
                            }
                        }
                    }
                    onLoadFailed();
                }
            }catch (JSONException je){je.printStackTrace(); onLoadFailed();}
        } else {
            onLoadFailed();
        }
    }

    @Override
    public void onError(com.android.volley.VolleyError error, String tag) {
        // Any network error is handled as a failed page load.
        onLoadFailed();
    }

    @Override
    public void onCancelled() {}

    /**
     * Parses the stored response off the main thread, then runs onDataLoaded on the main thread.
     */
    private class LoadTitlesTask extends AsyncTask <String, Void, Boolean> {

        public LoadTitlesTask(String responseObject) {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            SubscriptionParser subscriptionParser = new SubscriptionParser(context);
            subscriptionParser.parse(response);
            // Holds only the page just parsed, so onDataLoaded appends only that page.
            titles = subscriptionParser.getSubscriptions();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDataLoaded();
        }
    }
}
