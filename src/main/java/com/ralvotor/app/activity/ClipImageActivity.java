/*
 * Shows one clip image full screen in a zoomable TouchImageView loaded by Picasso. onCreate uses a
 * clip_image_url extra directly. Without one, it fetches the clip's details by clip_id through
 * IssuesPresenter and loads the first returned clip's image in onClips. With neither extra it
 * finishes.
 */
package com.ralvotor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.ralvotor.app.R;
import com.ralvotor.app.core.Clips;
import com.ralvotor.app.views.TouchImageView;
import com.squareup.picasso.Picasso;

import app.account.IssuesPresenter;
import app.account.RwHelper;
import app.listener.ClipsListener;

import java.util.ArrayList;

public class ClipImageActivity extends Activity implements ClipsListener {
    private String clipImageUrl;
    private String clipId;
    private IssuesPresenter clipDetailLoader;
    private String detailUrl;


    /**
     * Reads clipImageUrl, so that field must be set before the call. Success and failure both hide
     * the progress view; failure also shows "Unable to load image".
     */
    private void loadImage(){

        TouchImageView imageView = (TouchImageView) findViewById(R.id.wvClipImage);

        Picasso.get().load(clipImageUrl).into(imageView,
                new com.squareup.picasso.Callback() {

                    @Override
                    public void onSuccess() {
                        findViewById(R.id.pbProgressFull).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        findViewById(R.id.pbProgressFull).setVisibility(View.GONE);
                        RwHelper.showToast(ClipImageActivity.this, "Unable to load image");
                    }
                });


    }
    @Override
    public void onClipsLoading() {
        // Acts only when offline, with a "No Network" toast; the progress view is left as it is.
        if (!RwHelper.isNetworkAvailable(this)) {
            String toastText = "No Network";
            RwHelper.showToast(this, toastText);
        }
    }

    @Override
    public void onClips(ArrayList<Clips> clipList) {

        // Only the first clip's image is used; a null or empty list leaves the screen unchanged.
        if (clipList != null && clipList.size() > 0){
            clipImageUrl = clipList.get(0).getImageUrl();
            loadImage();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rw_clip_image_dialog);
        Bundle bundle = getIntent().getExtras();
        // The launching intent is expected to carry extras; getString returns the null default for
        // a missing key.
        clipImageUrl = bundle.getString("clip_image_url",null);
        clipId = bundle.getString("clip_id",null);

        if (clipImageUrl == null){
            if (clipId == null){
                // finish does not end onCreate, so the screen view below is still logged.
                finish();
            } else {
                detailUrl = "https://api.paperstand.example/v1/clip/getdetail/clip_id/"+clipId;
                clipDetailLoader = new IssuesPresenter(this);
                clipDetailLoader.refreshIssues(detailUrl);
            }
        } else {
            loadImage();
        }

        //log Screen view
        RwHelper.logScreenView(this, "ClipImage");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (menu.findItem(R.id.action_cart) != null) {
            menu.findItem(R.id.action_cart).setVisible(false);
        }

        return true;
    }

    /***
     * Start and Stop applifeCycle
     */
    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
