/*
 * Lets a signed-in user type a clipbook name and either create a new clipbook or rename an
 * existing one through ClipbookPresenter. onCreate reads every setting from the launching intent
 * before bindViews, because bindViews uses fromClipbooks, action and clipbookName to switch the
 * form into rename mode. The submit handler hides the buttons behind a progress bar and passes the
 * name to the presenter. The onSuccess and onFinish callbacks show the outcome and both end in
 * openNextScreen, which picks the next activity from the same intent flags and closes this one.
 */
package com.ralvotor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotor.app.R;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.SubscriptionInfo;

import app.account.ClipbookPresenter;
import app.account.RwHelper;
import app.listener.LoadListener;

import java.util.ArrayList;

public class CreateClipbookActivity extends Activity implements LoadListener
{
    private Context context;
    private CreateClipbookActivity activity;
    private String clipId, clipbookId, clipbookName, action;
    private TextView nameText;
    private Button submitButton;
    private RelativeLayout actionLayout;
    private ProgressBar progressBar;
    private ClipbookPresenter clipbookPresenter;
    /**
     * Both flags come from intent extras with false defaults; reloadClipList is passed on to
     * MyClipsActivity and cleared by cancel.
     */
    private Boolean fromClipbooks = false, reloadClipList = false;

    private void bindViews() {
        nameText = (TextView) findViewById(R.id.et_clipbook_name);
        progressBar = (ProgressBar) findViewById(R.id.pbProgressFull);
        submitButton = (Button) findViewById(R.id.btn_create_clipbook);
        actionLayout = (RelativeLayout) findViewById(R.id.rl_clipbook_action);
        TextView heading = (TextView) findViewById(R.id.tv_create_clipbook_heading);
        if (fromClipbooks) {
            // A missing action and the literal text "null" both count as no action, so the form
            // stays in create mode unless it was opened from the clipbook list with action
            // "update" in any letter case.
            if (null != action && !action.equalsIgnoreCase("null")) {
                if (action.equalsIgnoreCase("update")) {
                    nameText.setText(clipbookName);
                    heading.setText("Update clipbook");
                    submitButton.setText("Update");
                }
            }
        }
    }

    /**
     * Goes back to MyClipsActivity with the reload flag when opened from the clipbook list,
     * otherwise to ClipbookListPopupActivity with the clip id; finish() keeps this form off the
     * back stack.
     */
    private void openNextScreen() {
        if (fromClipbooks) {
            Intent intent = new Intent(activity , MyClipsActivity.class);
            intent.putExtra("reload_cliplist", reloadClipList);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, ClipbookListPopupActivity.class);
            intent.putExtra("clip_id", clipId);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onStart(Boolean fromScratch) {

    }

    @Override
    public void onSuccess(Boolean success) {
        // These texts speak of creating; onFinish carries the matching texts for an update.
        if (!success) {
            Toast.makeText(context, "Unable to create clipbook.Please try later.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Clipbook created", Toast.LENGTH_SHORT).show();
        }
        openNextScreen();
    }

    public void cancel(View v) {
        // Cleared so that a cancelled form never asks MyClipsActivity to reload its list.
        reloadClipList = false;
        openNextScreen();
    }

    public void createClipbook(View v) {
        // The network check runs before the name is read, so an offline user sees only the network
        // message.
        if (!RwHelper.isNetworkAvailable(activity)) {
            Toast.makeText(context, "No Network", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = nameText.getText().toString();
        if (name == null || name.isEmpty()) {
            Toast.makeText(context, "Please enter clipbook name", Toast.LENGTH_SHORT).show();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The buttons stay hidden until onResume shows them again, which blocks a second tap
            // while the request runs.
            actionLayout.setVisibility(View.GONE);
            if (fromClipbooks) {
                if (null != action && !action.equalsIgnoreCase("null")) {
                    if (action.equalsIgnoreCase("update")) {
                        clipbookPresenter.renameClipbook(clipbookId, name);
                        // Rename returns here, so the clipbook_created event is logged only for a
                        // new clipbook.
                        return;
                    }
                }
            }
            clipbookPresenter.createClipbook(name);
            RwHelper.logFirebaseEvent(context, "clipbook_created");
        }
    }

    @Override
    public void onFinish(Boolean success) {
        if (!success) {
            Toast.makeText(context, "Unable to update clipbook.Please try later.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Clipbook updated", Toast.LENGTH_SHORT).show();
        }
        openNextScreen();
    }

    @Override
    public void onItems(ArrayList<SubscriptionInfo> result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;
        if (LoginPrefs.getUserData(this) == null) {
            Toast.makeText(this.context, "Please login", Toast.LENGTH_SHORT).show();
            finish();
        }
        setContentView(R.layout.create_clipbook);
        clipId = getIntent().getStringExtra("clip_id");
        reloadClipList = getIntent().getBooleanExtra("reload_cliplist", false);
        fromClipbooks = getIntent().getBooleanExtra("from_clipbooks", false);
        action = getIntent().getStringExtra("action");
        clipbookName = getIntent().getStringExtra("clipbook_name");
        clipbookId = getIntent().getStringExtra("clipbook_id");
        clipbookPresenter = new ClipbookPresenter(this);
        bindViews();
        RwHelper.logScreenView(activity, "createclipbookpopup");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the form to its idle state each time the screen becomes visible, undoing what
        // createClipbook hid.
        progressBar.setVisibility(View.GONE);
        actionLayout.setVisibility(View.VISIBLE);
    }
}
