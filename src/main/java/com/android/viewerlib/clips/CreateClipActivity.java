/*
 * Lets the user turn a cropped region of the current page into a clip. onCreate reads the crop
 * rectangle, page and session token from the intent, then starts CategoryLoadTask, which fetches
 * categories off the main thread and shows them as radio buttons. A save click checks the caption
 * length. collectSelection then gathers coordinates, category and page key into fields, and
 * createClip sends those through JsonRequester. On a successful reply, a broadcast asks the
 * gallery to open the new clip and the activity finishes.
 */
package com.android.viewerlib.clips;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.viewerlib.R;
import com.android.viewerlib.broadcast.Actions;
import com.android.viewerlib.helpers.AppUtils;
import com.android.viewerlib.helpers.UrlConfig;
import com.android.viewerlib.network.JsonRequester;
import com.android.viewerlib.network.ResponseListener;
import com.android.viewerlib.pages.Page;
import com.android.viewerlib.pages.PageManager;
import com.android.viewerlib.utility.Logger;
import com.android.viewerlib.utility.UnavailableException;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateClipActivity extends AppCompatActivity implements ResponseListener {

    private String caption = null;
    private String categoryName;
    private int categoryId;
    public ProgressDialog progressDialog;
    private int currentPage;
    private String viewerType;
    private String pageKey;
    private RectF cropRect;
    private float left;
    private float top;
    private float right;
    private float bottom;
    private JsonRequester requester;
    private Context context;
    private Toast toast;
    public String userToken;
    private LinearLayout cancelLayout;
    private LinearLayout saveLayout;
    private TextView captionLabel;
    private TextView captionEdit;
    public RadioGroup categoryGroup;
    private ProgressBar progressBar;
    private ScrollView categoryScroll;
    public ArrayList<ClipCategory> categories;
    public String tag="com.example.app.v3.activity.CreateClipActivity";
    private CreateClipActivity activity;

    private void createClip() {
        // collectSelection resets pageKey to null before looking it up, so a failed page lookup
        // stops here instead of sending a stale key.
        if (pageKey == null) {
            showToast("Please try later.");
            return;
        }
        String url = UrlConfig.getApiUrl() + "v1/clip/create";
        Logger.debug(tag+" category_name "+categoryName);
        Logger.debug(tag, left+"");
        Logger.debug(tag, top+"");
        Logger.debug(tag, right+"");
        Logger.debug(tag, bottom+"");
        Logger.debug(tag, "userToken" + (userToken != null ? "***" : null));
        Logger.debug(tag, "page_key" + pageKey);
        Logger.debug(tag, "caption" + caption);
        Logger.debug(tag, "category_id" + categoryId);
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("platform", "android");
            // Coordinates go as Java float strings, so a left edge of 12.5 becomes "12.5" and 10
            // becomes "10.0".
            params.put("x0", left + "");
            params.put("y0", top + "");
            params.put("x1", right + "");
            params.put("y1", bottom + "");
            params.put("page_key", pageKey);
            // The session token and caption are optional. The caption field is only set on save
            // when a token exists, so a request without a token carries neither.
            if (userToken != null) {
                params.put("session_key", userToken);
            }

            if(caption!=null){
                params.put("caption", caption);
            }
            // A categoryId of 0 means no radio button was checked, so it is left out; a category
            // whose real id is 0 would be left out the same way.
            if(categoryId!=0){
                params.put("category_id", categoryId+"");
            }
        } catch (Exception e) {
            Logger.debug(tag, e+"");
        }
        requester = new JsonRequester(context, this);
        // This activity is passed as the ResponseListener, whose onResponse and onError methods
        // below handle the reply.
        requester.request(url, "CreateClip.Volley", params);
    }

    private void dismissProgress() {
        // isShowing guards against dismissing a dialog that was never shown or is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void bindViews(){
        cancelLayout=(LinearLayout)findViewById(R.id.ll_cancel);
        saveLayout=(LinearLayout)findViewById(R.id.ll_save);
        captionLabel=(TextView)findViewById(R.id.tv_caption);
        captionEdit=(TextView)findViewById(R.id.et_caption);
        categoryScroll=(ScrollView)findViewById(R.id.sc_category);
        progressBar=(ProgressBar)findViewById(R.id.progress);
        // Caption views appear only when a session token is present; onClick reads the caption
        // under the same token check.
        if(userToken!=null){
            captionLabel.setVisibility(View.VISIBLE);
            captionEdit.setVisibility(View.VISIBLE);
        }
    }

    private void collectSelection() {
        // The crop rectangle arrives through the cord extra; its edges are copied into fields
        // because createClip sends each one as its own parameter.
        left = cropRect.left;
        top = cropRect.top;
        right = cropRect.right;
        bottom = cropRect.bottom;
        Log.d("clip_create", left + ">" + top + ">" + right + ">" + bottom);
        // Resets category and page key first, so values from an earlier save do not carry into
        // this one if a lookup below fails.
        categoryName=null;
        categoryId=0;
        pageKey=null;
        if (categoryGroup != null) {
            int selectedId = categoryGroup.getCheckedRadioButtonId();
            View radioButton =categoryGroup.findViewById(selectedId);
            int idx = categoryGroup.indexOfChild(radioButton);
            // Button ids equal list positions, so idx indexes categories directly. No checked
            // button gives -1, which leaves categoryId at 0.
            if(idx>=0){
                categoryName=categories.get(idx).getName();
                categoryId=categories.get(idx).getId();
            }
        }
        try {

            // A current_page of -1 means the extra was absent, so PageManager keeps the page it
            // already has.
            if (currentPage != -1) {
                PageManager.setCurrentPage(currentPage);
            }
            // PDF pages are fetched by page number directly. Other viewers index the page list
            // with the current page minus one, so page 3 reads list entry 2.
            if (viewerType.equalsIgnoreCase("pdf")) {
                pageKey = PageManager.getPage(PageManager.getCurrentPage()).getPageKey();
            } else {
                pageKey = ((Page) PageManager.getPages().get(PageManager.getCurrentPage() - 1)).getPageKey();
            }
        } catch (UnavailableException e) {
            // Either failure leaves pageKey null, so createClip then refuses to send.
            showToast("Please try later.");
        } catch (Exception e) {
            showToast("Please try later.");
        }
    }

    private void handleCreateResponse(JSONObject data) {
        Logger.debug(tag, "setUpResult :: " + data);
        // A null data object returns early without finishing the activity.
        if (data == null) return;
        try {
            if (data.has("clipid")) {
                String clipId = data.getString("clipid");
                // getString throws when key is missing, which skips the broadcast but still
                // reaches finish below.
                data.getString("key");
                // The broadcast asks a receiver to open the clip gallery at the new clip, with
                // position 0.
                Intent intent = new Intent(Actions.ACTION_OPEN_CLIP_GALLERY);
                intent.putExtra("clip_id", clipId);
                intent.putExtra("position", 0);
                context.sendBroadcast(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.finish();
    }

    public void showToast(String text) {
        // Each call replaces the stored toast with a new one.
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clipdata);
        activity = this;
        context = this;
        toast = new Toast(context);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b == null) {
            finish();
            return;
        }
        userToken = b.getString("userToken");
        viewerType = b.getString("viewer_type");
        // -1 marks a missing current_page extra; collectSelection checks for it.
        currentPage = b.getInt("current_page", -1);
        cropRect=(RectF)b.get("cord");

        bindViews();
        // Categories load in the background; until they arrive categoryGroup is null and a save
        // sends no category.
        new CategoryLoadTask().execute();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the activity goes away, so it does not outlive its window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onResponse(JSONObject object, String flag) {
        Logger.debug(tag, " VResponse " + object.toString());
        try {
            if (progressDialog != null) progressDialog.dismiss();
            // Success needs a status that is present and true, plus a data object; anything else
            // shows the failure toast. A status that cannot be read as a boolean throws, and that
            // is only logged, with no toast.
            if (object.has("status") && object.getBoolean("status") && object.has("data")) {
                handleCreateResponse(object.getJSONObject("data"));
            } else {
                showToast("Failed to create clip.Please try later.");
            }
        } catch (JSONException e) {
            Logger.debug(tag, e + "");
        }
    }

    @Override
    public void onError(VolleyError error, String flag) {
        Logger.debug(tag, "VError >>");
        if (progressDialog != null) progressDialog.dismiss();
        String msg = "Failed to create clip.Please try later.";
        // Volley's NoConnectionError extends NetworkError, so a missing connection takes this
        // first branch and gets the connectivity message. Other error types append their name to
        // the base message.
        if (error instanceof NetworkError)
            msg = "Sorry, no internet connectivity.";
        else if (error instanceof ServerError) msg += "  server error ";
        else if (error instanceof AuthFailureError) msg += "  AuthFailureError ";
        else if (error instanceof ParseError) msg += "  ParseError ";
        else if (error instanceof NoConnectionError) msg += "  NoConnectionError ";
        else if (error instanceof TimeoutError) msg += "  TimeoutError ";

        showToast(msg);
        Logger.debug(tag,msg);
    }

    @Override
    public void showProgress() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Creating clip...");
        progressDialog.setMessage("Please wait.");
        // Not cancelable, so the user cannot dismiss it while the request runs; onResponse,
        // onError and onDestroy close it.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    public void onClick(View view) {
        if (view == cancelLayout) {
            activity.finish();
        } else if(view==saveLayout) {
            Logger.debug(tag, " clip save clicked");
            if(userToken!=null){
                // Appending to an empty string gives a String that is never null, so an empty box
                // sends an empty caption. A 140-character caption passes and a 141-character one
                // is refused.
                caption= captionEdit.getText()+"";
                if(caption!=null && caption.length()>140) {
                    Toast.makeText(activity, "Only 140 characters allowed in caption", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            AppUtils.trackEvent(context, "clip_create", "clicked", "CreateClipActivity", 0);
            // collectSelection must run before createClip, because createClip only reads the
            // fields it fills.
            if(AppUtils.isNetworkAvailable(activity)) {
                collectSelection();
                createClip();
            }
            else
                showToast("Sorry, no internet connectivity.");
        }
    }

    public class CategoryLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean result=false;
            String url = UrlConfig.getBaseUrl(context) + "v1/clip/getcategories";
            CategoryLoader loader = new CategoryLoader(context, url);
            // Cancellation is checked once, before the blocking fetch.
            if(isCancelled()){
                Logger.debug(tag,"task canselled .....returning from backdround>>>>>>>>>>>>>>>");
                return false;
            }
            categories=loader.fetch();
            // A null or empty category list counts as failure, so no empty radio group is built.
            if (categories == null || categories.size()<=0)
                return result;
            result=true;
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Any failure hides the spinner. Only an offline failure also toasts.
            if (!result) {
                progressBar.setVisibility(View.GONE);
                if (!AppUtils.isNetworkAvailable(context)) {
                    showToast("Sorry, no internet connectivity.");
                }
            }
            if (result) {
                progressBar.setVisibility(View.GONE);
                categoryScroll.setVisibility(View.VISIBLE);
                // Runs inside onPostExecute, on the main thread, where adding views is allowed.
                populateCategories();
            }
        }

        public void populateCategories(){
            // Each call builds a fresh RadioGroup and replaces categoryGroup, which
            // collectSelection reads on save.
            categoryGroup=new RadioGroup(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 8 above and 8 below each button.
            params.setMargins(0,8,0,8);
            for(int i=0;i<categories.size();i++){
                RadioButton button = new RadioButton(activity);
                // Each button's id is its list position, so button 0 stands for categories.get(0).
                button.setId(i);
                button.setText(categories.get(i).getName());
                button.setTextColor(getResources().getColor(R.color.themeTextColor));
                button.setTextSize(16);
                button.setLayoutParams(params);
                // setButtonTintList exists from Lollipop on; older devices keep the default button
                // tint.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    button.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.themeTextColor)));
                }
                button.setHighlightColor(getResources().getColor(R.color.themeTextColor));
                categoryGroup.addView(button);
            }
            // A ScrollView holds a single direct child, so the group is the only view added to it.
            categoryScroll.addView(categoryGroup);
        }
    }
}
