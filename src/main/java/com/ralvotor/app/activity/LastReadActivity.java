/*
 * Shows the user's last-read volumes in a grid, loaded off the main thread from ViewerSettings.
 * Loading starts in onCreateOptionsMenu rather than onCreate, so the delete-all menu item already
 * exists when LoadLastReadsTask reveals it on success. The lastReads field is the shared state:
 * the task fills it, showLastReads hands it to a new LastReadAdapter, and deleteAllLastReads
 * replaces it with an empty list, after which showLastReads falls through to the empty state. The
 * column count is recomputed whenever the grid is shown or a configuration change arrives.
 */
package com.ralvotor.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.android.viewerlib.ViewerSettings;
import com.android.viewerlib.utility.Volume;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ralvotor.app.R;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.lastreads.LastReadWidgetUpdateService;
import com.ralvotor.app.views.MyTextView;

import app.account.ProfilePresenter;
import app.account.RwHelper;
import app.adapter.LastReadAdapter;

import java.util.ArrayList;

public class LastReadActivity extends MyActivity {

    private LastReadActivity activityRef;
    private GridView gridView;
    private MyTextView noDataText;
    private CircularProgressView progressView;
    private LastReadAdapter lastReadsAdapter;
    /**
     * Starts as an empty list, but the task may replace it with whatever getLastReads returns,
     * including null, so every reader checks for both null and empty.
     */
    private ArrayList<Volume> lastReads = new ArrayList<Volume>();
    private Context context;

    /**
     * Null until the options menu is created, so later code checks it before toggling visibility.
     */
    private MenuItem deleteAllMenuItem;

    private void bindViews() {
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        noDataText = (MyTextView) findViewById(R.id.no_data_text);
        gridView = (GridView) findViewById(R.id.gvIssues);
    }

    /**
     * Tablets (R.bool.isTablet) always get 3 columns, and phones get whatever
     * RwHelper.getGridScale returns for the screen width in pixels. The invalidate call makes the
     * grid redraw with the new count.
     */
    private void updateColumnCount() {
        DisplayMetrics metrics = RwHelper.getDisplayMetrics2(context);
        int width = metrics.widthPixels;
        int columnCount;

        if (getResources().getBoolean(R.bool.isTablet)) {
            columnCount = 3;
        } else {
            columnCount = RwHelper.getGridScale(width);
        }
        gridView.setNumColumns(columnCount);
        gridView.invalidate();
    }
    /**
     * Hides the spinner and the grid, shows the "No last reads" text, and hides delete-all because
     * there is nothing to remove. This runs both when loading finds nothing and after the list has
     * been cleared.
     */
    public void showEmptyState() {
        progressView.setVisibility(View.GONE);
        noDataText.setText("No last reads");
        noDataText.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);

        if(deleteAllMenuItem != null){
            deleteAllMenuItem.setVisible(false);
        }

        if (lastReadsAdapter != null) {
            lastReadsAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Asks for confirmation before deleteAllLastReads runs, and Cancel only dismisses the dialog.
     * Delete first logs an analytics event and then clears the list.
     */
    private void showDeleteAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef);
        builder.setTitle("Delete All last reads ?");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("This will delete all from offline storage.");

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int sumthin) {

            }
        });

        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RwHelper.logGaEvent(context, "deleteall:offlinereads", "clicked",
                        "LastReadActivity", 0);

                deleteAllLastReads();
            }
        });
        builder.show();
    }

    /**
     * With nothing loaded, it only shows a toast and hides the menu item, and no service is
     * started.
     */
    private void deleteAllLastReads(){
        if(lastReads == null || lastReads.size() == 0){
            showToastShort("No last reads");
            if (deleteAllMenuItem != null) {
                deleteAllMenuItem.setVisible(false);
            }
            return;
        }
        // Collects the volume id of every loaded entry, in list order, and passes them to
        // ViewerSettings.saveVolumeList before starting LastReadWidgetUpdateService.
        ArrayList<String> lastReadsIds = new ArrayList<>();
        for (int i=0; i<lastReads.size(); i++){
            lastReadsIds.add(lastReads.get(i).getVolumeId());
        }
        ViewerSettings.getInstance().saveVolumeList(lastReadsIds);
        startService(new Intent(context, LastReadWidgetUpdateService.class));
        // Replacing the list with an empty one makes showLastReads take its empty-state branch,
        // which hides the grid and the menu item.
        lastReads = new ArrayList<>();
        showLastReads();
    }

   @Override
   public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Recomputes the column count whenever a configuration change such as a rotation is delivered
     * to this activity, so the grid fits the new width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateColumnCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.last_reads);

        context = this;
        activityRef = this;

        super.initActivity("Last Reads");
        bindViews();
        ApiRequest profile = ProfilePresenter.getProfile();
        String source = "OfflineReads : ";
        if(profile != null){
            source = source +profile.getQueryString();
        }
        RwHelper.logScreenView(context, source);

    }

    /**
     * Hides the inherited cart action when the menu has one. Delete-all starts hidden, and
     * LoadLastReadsTask is launched here, so each time the menu is recreated a fresh load runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        super.onCreateOptionsMenu(menu);

        if (menu.findItem(R.id.action_cart) != null) {
            MenuItem actionCart = menu.findItem(R.id.action_cart);
            actionCart.setVisible(false);
        }
        inflater.inflate(R.menu.menu_last_reads, menu);
        deleteAllMenuItem = menu.findItem(R.id.menu_lastreads_delete_all);
        deleteAllMenuItem.setVisible(false);
        new LoadLastReadsTask().execute();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(menuItem.getItemId() == R.id.menu_lastreads_delete_all){
            showDeleteAllDialog();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * doInBackground assigns the shared lastReads field off the main thread and returns whether
     * the list is non-empty. onPostExecute then runs on the main thread and shows either the empty
     * state or the grid with delete-all visible. The task is executed with no arguments.
     */
    private class LoadLastReadsTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            lastReads = ViewerSettings.getInstance().getLastReads(context);
            return lastReads != null && lastReads.size() > 0;

        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!success) {
                showEmptyState();
            } else {
                if (deleteAllMenuItem != null) {
                    deleteAllMenuItem.setVisible(true);
                }
                showLastReads();
            }
        }
    }
    /**
     * Hides the spinner and falls back to the empty state for a null or empty list. Otherwise it
     * sets the column count first and then attaches a fresh adapter built on the current lastReads
     * list.
     */
    private void showLastReads() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (lastReads == null || lastReads.size() == 0) {
            showEmptyState();
            return;
        }

        updateColumnCount();
        lastReadsAdapter = new LastReadAdapter(context, lastReads);
        gridView.setAdapter(lastReadsAdapter);
    }
}
