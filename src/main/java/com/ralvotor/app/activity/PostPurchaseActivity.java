/*
 * Shows a post-purchase screen with actions to share the app, email support or go to the shelf.
 * email, gotoShelf and share each take a View, the signature layout onClick handlers use.
 * gotoShelf and share finish this screen after starting the next one, while email leaves it open
 * under the chooser. The share icon is wired in code by setupDrawer.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.ralvotor.app.R;

import app.account.RwHelper;

public class PostPurchaseActivity extends MyActivity {
    private Context context;
    private ImageView shareView;
    private PostPurchaseActivity activity;

    private void setupDrawer(){
        shareView = (ImageView) findViewById(R.id.ivShare);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareViaIntents();
            }
        });
    }

    public void email(View v) {
        RwHelper.logGaEvent(context,"Postpurchase email","clicked","ShareAppActivity",0);
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject and body
        // come from the emailSubject and emailBody fields.
        Intent outgoing = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "helpdesk@support.example", null));
        outgoing.putExtra(Intent.EXTRA_SUBJECT,emailSubject);
        outgoing.putExtra(Intent.EXTRA_TEXT,emailBody);
        startActivity(Intent.createChooser(outgoing, "Send email..."));
    }
    public void gotoShelf(View v){
        Intent shelfIntent = new Intent(activity,ShelfActivity.class);
        startActivity(shelfIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate so the enter and exit animations apply as this screen
        // opens.
        overridePendingTransition(R.anim.enter, R.anim.exit);
        setContentView(R.layout.post_purchase);
        super.initActivity("Purchase Successful");
        context = this;
        activity = this;
        setupDrawer();
        RwHelper.logScreenView(context,"PostPurchase");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if(menu.findItem(R.id.action_cart)!=null) {
            menu.findItem(R.id.action_cart).setVisible(false);
        }
        return true;
    }

    public void share(View v){
        Intent shareIntent = new Intent(activity,ShareAppActivity.class);
        startActivity(shareIntent);
        finish();
    }
}
