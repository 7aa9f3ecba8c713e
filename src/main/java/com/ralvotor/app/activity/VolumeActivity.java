/*
 * Shows one issue of a publication and offers read, preview, buy and navigation actions for it.
 * onCreate reads the serialized OfferDetails and a volume id from the intent extras, binds the
 * views and asks VolumeController to load the issue; setPublication then calls displayIssue, which
 * shows the content and runs updateActionButtons and bindIssueDetails. For a paid issue with a
 * session key and a network, a shelf check starts, and onVolumeLoaded uses its answer to show
 * either the PDF button or the preview and buy buttons. onClick routes taps by comparing the
 * tapped view with the bound fields, and it asks for media or storage permission before an issue
 * is opened.
 */
package com.ralvotor.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.viewerlib.helpers.AppUtils;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.R;
import com.ralvotor.app.core.LoadCallback;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.views.ListTagHandler;

import app.account.TrackActivityPresenter;
import app.account.AnalyticsTracker;
import app.account.CartController;
import app.account.VolumeController;
import app.account.RwHelper;
import app.listener.FlagListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VolumeActivity extends Activity implements LoadCallback, FlagListener {

    private LinearLayout contentLayout;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private RelativeLayout actionLayout;
    private RelativeLayout archiveLayout;

    private ImageView coverImage;
    private TextView publicationName;
    private TextView volumeName;
    private Button pdfButton;
    private Button previewButton;
    private Button buyButton;
    private TextView priceView;
    private TextView pubDateView;
    private TextView descriptionView;
    private Button typeButton;
    private Button webButton;
    /**
     * Set from the "show_title_btn" extra, defaulting to false; bindViews reads it to decide
     * whether the category button and its container appear.
     */
    private boolean showTitleButton = false;

    private VolumeController volumeLoader;
    /**
     * Read from LoginPrefs in onCreate and again on each buy tap; null means no logged-in user,
     * which skips the shelf check and sends buy taps to LoginActivity.
     */
    private String sessionKey;

    /**
     * Both of these alias this activity and are assigned in onCreate before any other method uses
     * them.
     */
    private Context context;
    private VolumeActivity activity;

    /**
     * Comes from the "publication" extra and is replaced by setPublication; every method that runs
     * after displayIssue assumes it is non-null.
     */
    private OfferDetails publication;
    /**
     * A null value makes onCreate finish at once, so trackView and loadIssue only ever see a
     * non-null id.
     */
    private String volumeId;

    /**
     * Returns true only when the publication has a discount and the "issue" list price is strictly
     * above the discounted price; in that case priceView gets both prices with the list price
     * struck through, otherwise priceView is left untouched and the caller writes the plain price.
     */
    private Boolean showStrikePrice(TextView priceView, OfferDetails publication) {
        double listPrice = publication.getGeneralValue("issue");

        if (!publication.hasDiscount()) {
            return false;
        } else {
            double discountedPrice = publication.getDiscountValue("issue");
            if (listPrice > discountedPrice) {
                priceView.setText("INR " + String.format("%.2f", listPrice), TextView.BufferType.SPANNABLE);
                // Example: a list price of 100 gives "INR 100.00", so strikeStart is 10 and the
                // span covers only the first price in "INR 100.00  INR 80.00".
                int strikeStart = priceView.getText().length();
                // setText without a buffer type reuses the SPANNABLE type from the call above, so
                // the cast on the next line gets a Spannable.
                priceView.setText(priceView.getText() + "  INR " + String.format("%.2f", discountedPrice));
                Spannable spn = (Spannable) priceView.getText();
                spn.setSpan(new StrikethroughSpan(), 0, strikeStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                return true;
            }
        }

        return false;
    }

    /**
     * Sets which button group is visible; it must run after bindViews, because it uses the layouts
     * and buttons that bindViews looks up.
     */
    private void updateActionButtons() {

        // A sort key of "1", compared ignoring case, shows the archive layout instead of the
        // actions and skips the price and ownership logic entirely.
        if (this.publication.getSortKey().equalsIgnoreCase("1")) {
            this.actionLayout.setVisibility(View.GONE);
            this.archiveLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            this.actionLayout.setVisibility(View.VISIBLE);
            this.archiveLayout.setVisibility(View.GONE);
        }

        // With no value to parse, the method returns here and leaves the buttons and the progress
        // bar as they are.
        if ((this.publication.getBannerUrl() == null) || this.publication.getBannerUrl().isEmpty())
            return;

        // a positive price means the issue is paid
        Double price = 0.0;
        // A value that does not parse leaves price at 0.0, so the issue is treated as free and
        // only the progress bar is hidden.
        try {
            price = Double.parseDouble(this.publication.getBannerUrl());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (price > 0) {
            // show preview & buy button,
            // hide pdf-read button
            this.pdfButton.setVisibility(View.GONE);
            // Ownership is only checked for a logged-in user who is online; otherwise the buttons
            // for buying are shown at once and the spinner stops.
            if ((this.sessionKey != null) && RwHelper.isNetworkAvailable(activity)) {
                // otherwise check if user has bought this issue
                requestVolume();
            } else {
                this.buyButton.setVisibility(View.VISIBLE);
                this.previewButton.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
            }
        } else {
            // Free issues keep the buttons as laid out and only stop the spinner.
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the shelf check for the current offer id; the buttons are not chosen until an answer
     * arrives.
     */
    private void requestVolume() {
        this.volumeLoader.checkInShelf(this.publication.getOfferId());
    }

    /**
     * The publication must already be set when showTitleButton is true, because the type button
     * label reads its category. The content layout starts hidden and displayIssue shows it.
     */
    private void bindViews() {
        this.contentLayout = findViewById(R.id.ll_content);
        this.coverImage = findViewById(R.id.iv_product);
        this.publicationName = findViewById(R.id.tv_publication_name);
        this.volumeName = findViewById(R.id.tv_vol_name);
        this.pdfButton = findViewById(R.id.btn_pdf);
        this.previewButton = findViewById(R.id.btn_preview);
        this.buyButton = findViewById(R.id.btn_buy);
        this.priceView = findViewById(R.id.tv_price);
        this.pubDateView = findViewById(R.id.tv_pub_date);
        this.descriptionView = findViewById(R.id.tv_issue_description);
        this.typeButton = findViewById(R.id.btn_type);
        this.webButton = findViewById(R.id.btn_read_on_web);
        final RelativeLayout typeRelativeLayout = findViewById(R.id.rl_type);

        this.actionLayout = findViewById(R.id.rlAction);
        this.archiveLayout = findViewById(R.id.rlArchive);

        this.typeButton.setVisibility(View.GONE);
        typeRelativeLayout.setVisibility(View.GONE);
        // The type button and its container are hidden first and only made visible when the extra
        // asked for them.
        if (this.showTitleButton) {
            this.typeButton.setVisibility(View.VISIBLE);
            typeRelativeLayout.setVisibility(View.VISIBLE);
            this.typeButton.setText("View " + this.publication.getCategory());
        }

        this.progressLayout = findViewById(R.id.RL_progress_bar);
        this.progressBar = findViewById(R.id.btn_progress);

        this.contentLayout.setVisibility(View.GONE);
    }

    /**
     * Called through setPublication. A null publication shows the load error toast and closes the
     * screen; otherwise it swaps the progress layout for the content, logs the screen view and
     * fills buttons and details.
     */
    private void displayIssue() {
        if (this.publication == null) {
            Toast.makeText(this.context, "Unable to load issue", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        this.progressLayout.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.VISIBLE);

        // Screen View >> Issue : Name : Code
        String screenName = "Issue: " + publication.getName() + " : " + publication.getOfferId();
        RwHelper.logScreenView(this.context, screenName);

        updateActionButtons();
        bindIssueDetails();
    }

    /**
     * Callback for the view tracking started in trackView; it only logs the result.
     */
    @Override
    public void onFlag(Boolean result) {
        Log.d("activity tracked >> ", "volume_view " + result);
    }

    /**
     * A response code of 1202 together with openAppLock opens CartActivity with
     * FLAG_ACTIVITY_SINGLE_TOP; any other response shows its "message" as a toast. A response
     * without "code" or "message" ends in the JSONException catch with nothing shown.
     */
    @Override
    public void onLoaded(JSONObject response, Boolean openAppLock) {

        try {
            if (response.getInt("code") == 1202 && openAppLock) {
                Intent i = new Intent(this.context, CartActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.context.startActivity(i);
            } else
                Toast.makeText(this.context, response.getString("message"), Toast.LENGTH_SHORT).show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the cover, names, date, description and price from the publication; the cover loads
     * only when the 150-size image URL survives the WebP cache conversion as non-null.
     */
    public void bindIssueDetails() {
        String thumbUrl = this.publication.getImageForSize("150");
        thumbUrl = RwHelper.toWebpCacheUrl(thumbUrl);
        if (thumbUrl != null) {
            RwHelper.loadImage(this.context, thumbUrl, this.coverImage, null);
        }

        final String pname = this.publication.getTermsUrl();
        this.publicationName.setText(pname);
        this.volumeName.setText(this.publication.getCode());

        // The value is passed to isDateInFuture and shown unchanged unless that reports a future
        // date, in which case "Early Edition" is shown instead.
        String earlyEdition = this.publication.getMerchantUrl();
        if (RwHelper.isDateInFuture(earlyEdition))
            earlyEdition = "Early Edition";
        this.pubDateView.setText(earlyEdition);

        String description = this.publication.getDescriptionHtml();
        if ((description != null) && !description.isEmpty()) {
            this.descriptionView.setText(Html.fromHtml(description, null, new ListTagHandler()));
        }

        // Prices above zero try the struck-through form first and fall back to one price, for
        // example 49.5 gives "INR 49.50"; zero or a negative value shows "Free".
        double price = this.publication.getGeneralValue("issue");
        if (price > 0) {
            if (!showStrikePrice(this.priceView, this.publication)) {
                this.priceView.setText("INR " + String.format("%.2f", price));
            }
        } else
            this.priceView.setText("Free");
    }

    /**
     * Shows the same toast as a null publication and closes the screen.
     */
    public void showLoadError() {
        Toast.makeText(this.context, "Unable to load issue", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Handles the shelf-check answer. The spinner is hidden before anything is parsed, so it stops
     * even when the response fails or cannot be read.
     */
    public void onVolumeLoaded(JSONObject response) {
        try {
            this.progressBar.setVisibility(View.GONE);

            // A missing or false "status" returns here, which keeps whichever buttons are already
            // visible.
            if (!response.has("status") || !response.getBoolean("status"))
                return;

            // From here on response is the nested "data" object; a true "result" shows only the
            // PDF button, and a missing or false one shows preview and buy.
            response = response.getJSONObject("data");
            if (response.has("result") && response.getBoolean("result")) {
                // already bought!
                this.previewButton.setVisibility(View.GONE);
                this.buyButton.setVisibility(View.GONE);
                this.pdfButton.setVisibility(View.VISIBLE);
            } else {
                this.previewButton.setVisibility(View.VISIBLE);
                this.buyButton.setVisibility(View.VISIBLE);
                this.pdfButton.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the publication from the extras and redraws the whole screen through displayIssue.
     */
    public void setPublication(OfferDetails publication) {
        this.publication = publication;
        displayIssue();
    }

    /**
     * On API 33 and above, the PDF and preview paths need READ_MEDIA_IMAGES. On API 23 to 32 they
     * need storage permission. Both requests use code 101, which onRequestPermissionsResult
     * handles. Once permission is held, the issue opens through AnalyticsTracker.openVolume, with
     * the preview flag false for the PDF button and true for the preview button.
     */
    public void onClick(View view) {
        int SDK_INT = Build.VERSION.SDK_INT;
        if (view == this.pdfButton) {

            if (SDK_INT >= 33 && !AppUtils.hasMediaPermission(this.context)) {
                if (!AppUtils.hasMediaPermission(this.activity)) {
                    // When the rationale should be shown, a dialog explains the need instead of
                    // repeating the system prompt.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.READ_MEDIA_IMAGES)) {
                        RwHelper.showPermissionDialog(this.context);
                    } else {
                        ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101);
                    }
                } else {
                    AnalyticsTracker tracker = new AnalyticsTracker(this.context);
                    tracker.openVolume(this.publication.getOfferId() + "", false, this.publication.getShopName(), this.publication.getAvailableOn(), this.publication.getCategory());
                    RwHelper.logFirebaseEvent(this.context, RwHelper.sanitizeEventName("Free_Content_Read"));
                }
            } else if (SDK_INT > 22 && !RwHelper.hasStoragePermission(this.context)) {
                // Both read and write external storage are requested together under the same code
                // 101.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101);
            } else {
                // Permission is already in place, so the issue opens directly and a free-content
                // read event is logged.
                AnalyticsTracker tracker = new AnalyticsTracker(this.context);
                tracker.openVolume(this.publication.getOfferId() + "", false, this.publication.getShopName(), this.publication.getAvailableOn(), this.publication.getCategory());
                RwHelper.logFirebaseEvent(this.context, RwHelper.sanitizeEventName("Free_Content_Read"));
            }
        } else if (view == this.previewButton) {
            // Preview needs a network, so the check comes before any permission request.
            if (!RwHelper.isNetworkAvailable(this.context)) {
                RwHelper.showToast(this.context, "No Network");
                return;
            }

            AnalyticsTracker tracker = new AnalyticsTracker(this.context);

            if (SDK_INT >= 33 && !AppUtils.hasMediaPermission(this.context)) {
                if (!AppUtils.hasMediaPermission(this.activity)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.READ_MEDIA_IMAGES)) {
                        RwHelper.showPermissionDialog(this.context);
                    } else {
                        ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101);
                    }
                } else {
                    tracker.openVolume(this.publication.getOfferId() + "", true, this.publication.getShopName(), this.publication.getAvailableOn(), this.publication.getCategory());
                }
            } else if (SDK_INT > 22 && !RwHelper.hasStoragePermission(this.context)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101);
            } else {
                tracker.openVolume(this.publication.getOfferId() + "", true, this.publication.getShopName(), this.publication.getAvailableOn(), this.publication.getCategory());
            }
        } else if (view == this.buyButton) {
            if (!RwHelper.isNetworkAvailable(this.activity)) {
                RwHelper.showToast(this.context, "No Network");
                return;
            }

            // The session key is read again at tap time, so a login done after this screen opened
            // is picked up without restarting it.
            this.sessionKey = LoginPrefs.getUserData(this.context);
            if (this.sessionKey == null) {
                RwHelper.showToast(this.context, "Please login to add to cart.");
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                return;
            }
            // this.context is this activity, so the cast holds; the item is added with quantity 1
            // under the offer id and name.
            CartController cartController = new CartController((VolumeActivity) this.context);
            cartController.addToCart(this.publication.getOfferId(), this.publication.getName(), 1, false);
        } else if (view == this.progressLayout) {
            // A tap on the progress layout works as a retry: the activity finishes and restarts
            // with the same intent, so onCreate loads the issue again.
            if (RwHelper.isNetworkAvailable(this.activity)) {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            } else {
                Snackbar.make(this.contentLayout, "No Network", Snackbar.LENGTH_SHORT).show();
            }
        } else if (view == this.typeButton) {
            // The publication name is passed as the "publication_id" extra to PublicationActivity.
            Intent intent = new Intent(this.context, PublicationActivity.class);
            intent.putExtra("publication_id", String.valueOf(this.publication.getName()));
            this.context.startActivity(intent);
        } else if (view == this.webButton) {
            // The web reader URL is built from the offer id and opened in WebActivity with
            // "open_url_in_web_view" set to false.
            Intent intent = new Intent(this.context, WebActivity.class);
            String url = "https://www.newsstand.example/read/" + this.publication.getOfferId();
            intent.putExtra("url", url);
            intent.putExtra("open_url_in_web_view", false);
            this.context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volume);
        this.context = this;
        this.activity = this;
        // Orientation is locked to portrait only below API 26.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        Bundle params = intent.getExtras();
        // The publication and volume id are read before bindViews, which may need the publication
        // for the type button label.
        this.publication = (OfferDetails) params.getSerializable("publication");
        this.volumeId = params.getString("volume_id");
        this.showTitleButton = params.getBoolean("show_title_btn", false);
        bindViews();

        this.volumeLoader = new VolumeController(this);
        this.sessionKey = LoginPrefs.getUserData(this.context);

        // A missing volume id closes the screen; otherwise the progress layout is shown while the
        // issue loads and a view event is tracked.
        if (this.volumeId != null) {
            this.progressLayout.setVisibility(View.VISIBLE);
            this.contentLayout.setVisibility(View.GONE);
            this.volumeLoader.loadIssue(this.volumeId);
            trackView();
        } else {
            finish();
            Toast.makeText(this.context, "Unable to load issue", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * For request code 101, a grant of the first requested permission opens the issue with the
     * preview flag false, and a denial shows the permission dialog instead. Any other code goes to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case (101): {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsTracker tracker = new AnalyticsTracker(this.context);
                    tracker.openVolume(this.publication.getOfferId() + "", false, this.publication.getShopName(), this.publication.getAvailableOn(), this.publication.getCategory());
                } else {
                    RwHelper.showPermissionDialog(this.context);
                    Log.d("permission >>", "write >> revoked");
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A valid result moves on to CartActivity as a single-top activity; otherwise a toast with the
     * item_added_in_cart string is shown and the user stays here.
     */
    @Override
    public void onValidated(Boolean valid) {
        if (valid) {
            // proceed
            Intent intent = new Intent(this.context, CartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.context.startActivity(intent);
        } else {
            Toast.makeText(this.context, R.string.item_added_in_cart, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a "volume_view" event whose payload is the JSON text {"volume_id": id}; if building
     * the JSON fails, nothing is sent. The activity is passed as the listener, and onFlag logs the
     * outcome.
     */
    private void trackView() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("volume_id", this.volumeId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String category = "volume_view";
        String event = jsonBody.toString();

        TrackActivityPresenter controller = new TrackActivityPresenter(this);
        controller.logEvent(category, event);
    }
}
