/*
 * Lists the user's clipbooks in a popup with an Add or Remove button per clipbook for one clip id,
 * and lets the user open clipbook creation. onCreate requires stored user data and a clip_id, then
 * asks ClipbookPresenter for the clipbooks; onItems inflates one row per result. A button click
 * sends one modifyClip request at a time, guarded by busy, and onStart(refreshing) later rewrites
 * the clicked button from the result. Each button's tag carries "<clipbook id>!@#<action>", which
 * the click handler splits to know what to send.
 */
package com.ralvotor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotor.app.R;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.SubscriptionInfo;

import app.account.ClipbookPresenter;
import app.account.RwHelper;
import app.listener.LoadListener;

import java.util.ArrayList;

public class ClipbookListPopupActivity extends Activity implements LoadListener{
    private ArrayList<SubscriptionInfo> clipbooks;
    private ClipbookPresenter clipbookPresenter;
    private Context context;
    private ClipbookListPopupActivity activity;
    private String clipAction;
    private String clipId;
    private String sessionKey;
    private LinearLayout clipbookContainer;
    private ProgressBar progressBar;
    private TextView emptyView;
    private String clipbookId;
    /**
     * The button of the pending request; onStart updates this one, whichever row it came from.
     */
    private Button clickedButton;
    private Button createButton;
    private Boolean inClipbook;
    private Button addButton;
    /**
     * True from a click until onStart, so further clicks are ignored while a request is pending.
     */
    private Boolean busy = false;

    private void bindViews(){

        clipbookContainer = (LinearLayout)findViewById(R.id.ll_clipbooks);
        progressBar=(ProgressBar)findViewById(R.id.pbProgressFull);
        emptyView=(TextView)findViewById(R.id.tv_no_clipbook);
        createButton = (Button)findViewById(R.id.btn_create_clipbbok);

    }


    private void loadClipbooks(){

        // Without a network or a session key nothing is requested, so the progress bar stays up
        // and no empty message appears.
        if ((RwHelper.isNetworkAvailable(context)) && (sessionKey!= null) ) {
            clipbookPresenter.loadClipbooks(clipId);
        }

    }


    /**
     * Receives the result of modifyClip. On success the button flips to the opposite action: after
     * a successful "Add" on clipbook 12 it reads "Remove" with tag "12!@#Remove". On failure it
     * shows a toast and restores the attempted action's label and tag so the user can retry. The
     * local clipAction shadows the field, which keeps the attempted action.
     */
    @Override
    public void onStart(Boolean refreshing) {
        busy = false;
        if (refreshing){

            String clipAction = "Remove";
            if (this.clipAction.equalsIgnoreCase("Remove")){
                clipAction = "Add";
            }
            clickedButton.setText(clipAction);
            clickedButton.setTag(null);
            clickedButton.setTag(clipbookId+"!@#"+clipAction);
        } else {
            Toast.makeText(context,"Unable to "+this.clipAction.toLowerCase()+" clip.Please try later.",Toast.LENGTH_LONG).show();
            clickedButton.setText(clipAction);
            clickedButton.setTag(null);
            clickedButton.setTag(clipbookId+"!@#"+this.clipAction);
        }

    }

    @Override
    public void onSuccess(Boolean data) {


    }

    public void close(View view){
        finish();
    }

    /**
     * When offline, shows "No Network". Without a session key it opens login and keeps the popup.
     * Otherwise it opens CreateClipbookActivity with the clip id and closes the popup.
     */
    public void createClipBook(View view){

        //first check network
        if (!RwHelper.isNetworkAvailable(activity)) {
            Toast.makeText(context, "No Network", Toast.LENGTH_SHORT).show();
            return;
        } else if (sessionKey == null){
            //handle login on createClipbook
            Toast.makeText(context, "Please login", Toast.LENGTH_SHORT).show();
            Intent accountActivity = new Intent(this,LoginActivity.class);
            startActivity(accountActivity);
            return;
        }

        Intent intent = new Intent(this,CreateClipbookActivity.class);
        intent.putExtra("clip_id", clipId);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFinish(Boolean success) {

    }

    @Override
    public void onItems(ArrayList<SubscriptionInfo> data) {

        // A null or empty list only hides the progress bar and shows the empty text; no rows are
        // added.
        this.clipbooks  = data;
        progressBar.setVisibility(View.GONE);
        if (this.clipbooks == null || this.clipbooks.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout holder;
        SubscriptionInfo subscriptionInfo;
        for (int i=0;i<this.clipbooks.size();i++){
            holder = (LinearLayout)vi.inflate(R.layout.clipbook_item, null);
            subscriptionInfo = this.clipbooks.get(i);
            ((TextView)holder.findViewById(R.id.tv_clipbook_name)).setText(subscriptionInfo.getReceiptId());
            // getReceiptId is shown as the row name, getPlanId becomes the id in the tag, and
            // isActive decides whether the row starts as Remove or Add.
            addButton = (Button) holder.findViewById(R.id.btn_addToClipbook);
            inClipbook = subscriptionInfo.isActive();

            if (inClipbook){
                addButton.setText("Remove");
                addButton.setTag(null);
                addButton.setTag(subscriptionInfo.getPlanId() + "!@#" + "Remove");
            } else {
                addButton.setText("Add");
                addButton.setTag(null);
                addButton.setTag(subscriptionInfo.getPlanId() + "!@#"+"Add");
            }

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //first check network
                    if (!RwHelper.isNetworkAvailable(activity)) {
                        Toast.makeText(context, "No Network", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (busy){
                        return;
                    }

                    // Splitting "12!@#Add" gives clipbookId "12" and clipAction "Add".
                    String tag = view.getTag().toString();
                    String[] tagList = tag.split("!@#");
                    clipbookId = tagList[0];
                    clipAction = tagList[1];

                    Button button = (Button)view;

                    // Remove is chosen if either the tag or the current label says Remove; any
                    // other case sends Add.
                    if (clipAction.equals("Remove") ||  button.getText().equals("Remove")){
                        clipAction = "Remove";
                        button.setText("Removing...");
                    } else {
                        button.setText("Adding...");
                        clipAction = "Add";
                    }

                    //log event
                    RwHelper.logGaEvent(context, clipAction, "click", "ClipbookListPopupActivity", 0);

                    // The button is saved before the request so that onStart updates this row.
                    // busy is set before modifyClip, so a quick second click is dropped.
                    clickedButton = button;
                    busy = true;
                    clipbookPresenter.modifyClip(clipId,clipbookId, clipAction);

                }
            });

            clipbookContainer.addView(holder);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;

        // Without stored user data the popup closes at once; the return keeps the layout and
        // presenter from being set up.
        if (LoginPrefs.getUserData(this) == null){
            Toast.makeText(context, "Please login", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(R.layout.clipbooklist_popup);

        clipId = getIntent().getStringExtra("clip_id");
        // A missing clip_id also closes the popup, with the same toast.
        if (clipId == null){
            Toast.makeText(context, "Please login", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        sessionKey = LoginPrefs.getUserData(context);

        clipbookPresenter = new ClipbookPresenter(this);

        bindViews();

        RwHelper.logScreenView(context, "clipbooklistpopup");

        loadClipbooks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // finish in onStop closes the popup whenever it stops being visible, e.g. when
        // createClipBook opens login.
        finish();
    }
}
