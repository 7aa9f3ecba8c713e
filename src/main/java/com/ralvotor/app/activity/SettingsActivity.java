/*
 * Runs the settings screen, which shows cache and offline-storage usage, clears either one,
 * toggles notifications and two viewer preferences, and switches between login and logout.
 * onCreate builds the CacheSettingsController before initViews, because the viewer checkboxes take
 * their initial state from it, and then attaches the checkbox listeners. onResume re-reads the
 * profile and the stored session to choose which account button is shown. The logout dialog shows
 * a spinner and starts LogoutHelper with this activity. onResult, the BooleanListener callback,
 * dismisses that spinner and, on true, clears the stored login. Clearing storage runs in
 * StorageClearTask, off the UI thread, while clearing the cache runs on the calling thread.
 */
package com.ralvotor.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.R;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.fcm.FcmHelper;

import app.account.AnalyticsTracker;
import app.account.CacheSettingsController;
import app.account.LogoutHelper;
import app.account.ProfilePresenter;
import app.account.RwHelper;
import app.listener.BooleanListener;

import java.io.File;

public class SettingsActivity extends MyActivity implements BooleanListener, View.OnClickListener {
    private CheckBox notificationCheckBox;
    private CheckBox downloadViewerCheckBox;
    private CheckBox deleteViewerCheckBox;
    /**
     * context and activity both hold this instance and are set in onCreate. They let the anonymous
     * listeners below reach the activity, since inside them this means the listener.
     */
    private Context context;
    private SettingsActivity activity;
    private ProgressBar storageProgressBar;
    private ProgressBar progressBar;
    private Button cacheButton;
    private Button clearStorageButton;
    private TextView cacheMemoryView;
    private TextView storageMemoryView;
    /**
     * Holds the two viewer flags. initViews reads them and the checkbox listeners write them, so
     * it must exist before initViews runs.
     */
    private CacheSettingsController preferences;
    private FcmHelper notificationManager;
    private LinearLayout contentLayout;
    private Button loginButton;
    private Button logoutButton;
    /**
     * Created only on the online logout path. onResult checks it for null because it may run when
     * no dialog was ever made.
     */
    private ProgressDialog progressDialog;

    /**
     * Refreshed on every onResume and may be null. When it is null, the logout and screen-view
     * analytics labels carry no query string.
     */
    private ApiRequest currentUser;
    private ImageView myImageView;
    private TextView myImageTextView;
    private RelativeLayout imageTextLayout;

    /**
     * @param dir dir to delete
     * @return directory deleted successfully or not
     */
    public static boolean deleteRecursive(File dir) {
        // Depth-first: children are deleted before their parent, because File.delete fails on a
        // non-empty directory. The first failed child stops the walk and returns false, so its
        // remaining siblings stay. A plain file skips the loop and is deleted directly.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Deletes every entry inside the cache directory but keeps the directory itself. Failures from
     * deleteRecursive are ignored, so "Cache cleared." is shown even after a partial delete. It
     * ends by undoing what onClick set up before calling it: the button is visible again and the
     * progress bar is hidden.
     */
    private void clearCache() {

        File dir = getCacheDir();
        if (dir.exists()) {
            String[] files = dir.list();
            for (String file : files) {
                File file1 = new File(dir, file);
                deleteRecursive(file1);

            }
        }

        RwHelper.showToast(context, "Cache cleared.");

        // The button comes back disabled and greyed, the same state updateUsage gives for a zero
        // cache size.
        cacheButton.setVisibility(View.VISIBLE);
        cacheButton.setEnabled(false);
        cacheButton.setTextColor(getResources().getColor(R.color.Disabled));

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns bytes under the directory named by readViewerSetting. Any exception while resolving
     * or measuring that path yields 0, and 0 makes the callers disable the clear-storage button.
     */
    private long getStorageSize() {
        long dirSize = 0;
        try {
            File file = new File(AnalyticsTracker.readViewerSetting(context));
            dirSize = getDirSize(file);
        } catch (Exception e) {

        }
        return dirSize;
    }

    private long getCacheSizeKb() {
        long dirSize = 0;
        File file = getCacheDir();
        dirSize = getDirSize(file);
        // Integer division truncates: 1,500 bytes gives 1 KB, and 1,000 bytes gives 0 KB, which
        // reads as an empty cache.
        long sizeInKB = dirSize / 1024;
        return sizeInKB;
    }

    /**
     * Get size of a directory in bytes
     */
    private long getDirSize(File dir) {
        // listFiles returns null for a path that is not a directory or cannot be read, so such a
        // path counts as 0. For example, a directory holding a 100-byte file and a subdirectory
        // with a 50-byte file returns 150.
        File[] files = dir.listFiles();
        long size = 0;

        if (files != null) {
            File[] listFiles = dir.listFiles();
            for (File file : listFiles) {
                if (file.isFile()) {
                    size += file.length();
                } else {
                    size += getDirSize(file);
                }
            }
        }
        return size;
    }

    /**
     * Must run after preferences is created, because the viewer checkboxes take their initial
     * state from it. The checkbox fields belong to this instance and refer to its own views.
     */
    private void initViews() {
        notificationManager = new FcmHelper(activity);

        cacheMemoryView = findViewById(R.id.tv_cachememory);
        contentLayout = findViewById(R.id.ll_content);
        storageMemoryView = findViewById(R.id.tv_storagememory);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        cacheButton = findViewById(R.id.btn_cache);
        logoutButton = findViewById(R.id.btn_logout);
        loginButton = findViewById(R.id.btn_login);
        clearStorageButton = findViewById(R.id.btn_clearstorage);

        storageProgressBar = findViewById(R.id.progress_bar_storage);
        storageProgressBar.setVisibility(View.GONE);

        notificationCheckBox = findViewById(R.id.chkb_noti);
        // The states are set here before onCreate attaches the listeners, so these setChecked
        // calls neither register, unregister nor log anything.
        notificationCheckBox.setChecked(notificationManager.getGcmEnabled());

        downloadViewerCheckBox = findViewById(R.id.chkb_downloadviewer);
        boolean dvFlag = preferences.getDvFlag();
        downloadViewerCheckBox.setChecked(dvFlag);

        deleteViewerCheckBox = findViewById(R.id.chkb_deleteviewer);
        boolean dvEnabled = preferences.isDvEnabled();
        deleteViewerCheckBox.setChecked(dvEnabled);

        myImageView = this.findViewById(R.id.myImageView);
        imageTextLayout = this.findViewById(R.id.rl_myImageViewText);
        myImageTextView = this.findViewById(R.id.myTVView);

    }

    private void showLogoutDialog() {

        // Yes checks the network first: offline, only a snackbar appears. Online, it logs the
        // event, shows a cancelable spinner and starts LogoutHelper with this activity, then logs
        // a GA event labelled with the user's query string. No leaves everything unchanged.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
        // set title
        alertDialogBuilder.setTitle("Alert");
        // set dialog message
        alertDialogBuilder.setMessage("Are you sure you want to Logout?");
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (!RwHelper.isNetworkAvailable(context)) {

                    Snackbar.make(logoutButton, "No Network", Snackbar.LENGTH_LONG).show();
                } else {

                    RwHelper.logEventWithBundle(SettingsActivity.this, "logout", new Bundle());

                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Logging out...");
                    progressDialog.show();
                    LogoutHelper lgtInstance = new LogoutHelper(activity);
                    lgtInstance.logout();

                    // The label stays empty when no profile was loaded on the last resume.
                    String label = "";
                    if (currentUser != null) {
                        label = label + currentUser.getQueryString();
                    }
                    RwHelper.logGaEvent(context, "logout", label, SettingsActivity.class.getSimpleName(), 0);
                }

            }
        });
        alertDialogBuilder.setNegativeButton("No", null);

        alertDialogBuilder.show();
    }

    /**
     * Updating views data
     */
    public void updateUsage(long cacheSize, long storageSize) {

        // The thresholds imply different units: cacheSize is treated as KB, the unit
        // getCacheSizeKb returns, and storageSize as bytes, the unit getStorageSize returns. For
        // example, cacheSize 2,048 gives "Usage : 2 MB", storageSize 3,145,728 gives "Usage: 3
        // MB", and storageSize 512,000 gives "Usage: 500 KB". Integer division truncates, so 1,536
        // KB shows as 1 MB.
        String cacheMemoryText = null;
        String storageMemoryText = null;
        if (cacheSize > 1024) {
            cacheMemoryText = "Usage : " + cacheSize / 1024 + " MB";
        } else {
            cacheMemoryText = "Usage : " + cacheSize + " KB";
        }
        if (storageSize > 1024 * 1024) {
            storageMemoryText = "Usage: " + storageSize / (1024 * 1024) + " MB";
        } else {
            storageMemoryText = "Usage: " + storageSize / 1024 + " KB";
        }

        cacheMemoryView.setText(cacheMemoryText);
        storageMemoryView.setText(storageMemoryText);

        // A size of exactly zero disables the matching clear button, so there is nothing to clear.
        if (cacheSize == 0) {
            cacheButton.setEnabled(false);
            cacheButton.setTextColor(getResources().getColor(R.color.Disabled));
        } else {
            cacheButton.setEnabled(true);
        }
        if (storageSize == 0) {
            clearStorageButton.setEnabled(false);
            clearStorageButton.setTextColor(getResources().getColor(R.color.Disabled));
        } else {
            clearStorageButton.setEnabled(true);
        }
    }

    public void showClearStorageDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle("Clean");
        // set dialog message
        alertDialogBuilder.setMessage("This will delete all your offline data");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Clearing starts only with storage permission. Otherwise a toast is shown and
                // nothing is deleted.
                if (RwHelper.hasStoragePermission(context)) {

                    new StorageClearTask().execute();
                } else {
                    showToastShort("Please try later");
                }
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.create().show();
    }

    @Override
    public void onClick(View v) {

        // The button is swapped for the spinner before clearCache, which restores both. Afterwards
        // the cache label is measured again in KB, and the storage label uses the same byte
        // thresholds as updateUsage: 2,621,440 bytes shows as "2 MB".
        if (v == cacheButton) {
            cacheButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            clearCache();

            RwHelper.logGaEvent(context, "clear-cache", "clicked", SettingsActivity.class.getSimpleName(), 0);

            cacheMemoryView.setText("Usage: " + getCacheSizeKb() + " KB");

            // getStorageSize walks the directory again on each call, so this branch measures
            // storage twice.
            if (getStorageSize() > (1024 * 1024))
                storageMemoryView.setText("Usage: " + getStorageSize() / (1024 * 1024) + " MB");
            else
                storageMemoryView.setText("Usage: " + getStorageSize() / (1024) + " KB");

        }
        // Only logs and asks for confirmation; the deletion happens in the dialog's Delete
        // handler.
        if (v == clearStorageButton) {

            RwHelper.logGaEvent(context, "clear-storage", "clicked", SettingsActivity.class.getSimpleName(), 0);

            showClearStorageDialog();
        }
        if (v == logoutButton) {
            showLogoutDialog();
        }

        if (v == loginButton) {
            // The load_home extra is passed to LoginActivity. When the user returns, onResume
            // swaps in the logout button.
            Intent loginIntent = new Intent(context, LoginActivity.class);
            loginIntent.putExtra("load_home", true);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        super.initActivity("Settings");

        context = this;
        activity = this;

        // loadCacheSizes runs before initViews, which reads the viewer flags from this controller.
        preferences = new CacheSettingsController(this);
        preferences.loadCacheSizes();
        initViews();
        // Being offline only produces a toast; the screen still loads fully.
        if (!RwHelper.isNetworkAvailable(activity)) {

            RwHelper.showToast(context, "No Network");
        }
        notificationCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                        if (!RwHelper.isNetworkAvailable(activity)) {

                            RwHelper.showToast(context, "No Network");

                            // revert the toggle while offline
                            if (isChecked) {
                                // Setting the opposite of isChecked restores the previous display,
                                // and the return skips registration, so the box and the FCM state
                                // stay in agreement.
                                notificationCheckBox.setChecked(false);
                            } else {
                                notificationCheckBox.setChecked(true);
                            }
                            return;
                        }

                        // Online: checking registers through FcmHelper and unchecking unregisters,
                        // and each change logs its own analytics event.
                        if (isChecked) {

                            RwHelper.logGaEvent(context, "notification-check", "checked", SettingsActivity.class.getSimpleName(), 0);

                            notificationManager.register(Boolean.FALSE);
                        } else {

                            RwHelper.logGaEvent(context, "notification-check", "unchecked", SettingsActivity.class.getSimpleName(), 0);

                            notificationManager.unregister();
                        }
                    }
                }
        );
        downloadViewerCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            // The flag is stored at once and needs no network, unlike the
                            // notification toggle.
                            preferences.setDvFlag(true);
                            RwHelper.logGaEvent(context, "downloadviewer-check", "checked", SettingsActivity.class.getSimpleName(), 0);
                        } else {
                            preferences.setDvFlag(false);
                            RwHelper.logGaEvent(context, "downloadviewer-check", "unchecked", SettingsActivity.class.getSimpleName(), 0);
                        }
                    }
                }
        );
        deleteViewerCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            // Writes the same setting that initViews reads through isDvEnabled, so
                            // the box keeps its state on the next visit.
                            preferences.setDvEnabled(true);
                            RwHelper.logGaEvent(context, "downloadviewer-delete-check", "checked", SettingsActivity.class.getSimpleName(), 0);
                        } else {
                            preferences.setDvEnabled(false);
                            RwHelper.logGaEvent(context, "downloadviewer-delete-check", "unchecked", SettingsActivity.class.getSimpleName(), 0);
                        }
                    }
                }
        );

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The superclass builds the menu; the cart item is hidden only if it is there.
        if (menu.findItem(R.id.action_cart) != null) {
            MenuItem item2 = menu.findItem(R.id.action_cart);
            item2.setVisible(false);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The profile and the stored session are re-read on every resume. Returning from the login screen therefore shows
        // Logout without recreating the activity.
        currentUser = ProfilePresenter.getProfile();

        String label = "Settings : ";
        if (currentUser != null) {
            label = label + currentUser.getQueryString();
        }
        RwHelper.logScreenView(context, label);

        // Stored user data decides the buttons: any stored user shows Logout, and none shows
        // Login.
        if(LoginPrefs.getUserData(context) != null){
            loginButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);

        }
        else {
            logoutButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResult(Boolean result) {

        // The dialog is cancelable, so the user may already have closed it; dismiss is called only
        // while it is still showing.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // On success the stored login and the shared ProfilePresenter.sProfile field are cleared,
        // and the buttons are swapped at once rather than waiting for the next resume. On failure
        // only a toast appears and the session is untouched.
        if (result) {
            LoginPrefs.clearLoginInfo(context);
            ProfilePresenter.sProfile = null;
            logoutButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        } else {

            Toast.makeText(context, "Unable to log out", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * An inner class that uses the activity's views and helpers. onPreExecute swaps the button for
     * a spinner on the UI thread, doInBackground clears the viewer data and measures what remains,
     * and onPostExecute restores the button and shows the result.
     */
    protected class StorageClearTask extends AsyncTask<Void, Void, Void> {

        /**
         * Despite its name, this holds the remaining storage size in bytes, as returned by
         * getStorageSize. It is written in the background and read in onPostExecute.
         */
        private long cacheSize;

        @Override
        protected Void doInBackground(Void... params) {
            AnalyticsTracker.clearViewerData(context);
            cacheSize = getStorageSize();
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            RwHelper.showToast(context, "Storage cleared.");

            clearStorageButton.setVisibility(View.VISIBLE);
            storageProgressBar.setVisibility(View.GONE);

            // Uses the same byte thresholds as updateUsage: 1,048,576 bytes is not over the limit
            // and shows "1024 KB".
            if (cacheSize > (1024 * 1024)) {
                storageMemoryView.setText("Usage: " + cacheSize / (1024 * 1024) + " MB");
            } else {
                storageMemoryView.setText("Usage: " + cacheSize / (1024) + " KB");
            }
            // Zero remaining bytes disables the button, matching the state updateUsage would
            // produce.
            if (cacheSize == 0) {
                clearStorageButton.setEnabled(false);
                clearStorageButton.setTextColor(getResources().getColor(R.color.Disabled));
            } else {
                clearStorageButton.setEnabled(true);
            }
        }

        @Override
        protected void onPreExecute() {

            clearStorageButton.setVisibility(View.GONE);
            storageProgressBar.setVisibility(View.VISIBLE);
        }
    }


}
