/*
 * Shows the detail screen for one publication and drives everything a user can do with it.
 * onCreate binds the views, then either binds a publication passed in the intent or asks
 * ContentLoader to fetch it. Results come back through callbacks such as onPublicationLoaded,
 * onShelfCheckResult and onFavouriteResult, which update shared fields like previewMode,
 * isFavourite and the plan prices. On-screen actions run through onClick: subscribe, cart,
 * favourite, rating and reading. Related sections load one page at a time after a two-second
 * delay, and a digicase purchase goes either through the wallet dialog or through a checkout link.
 */
package com.ralvotor.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.R;
import com.ralvotor.app.core.AppConfig;
import com.ralvotor.app.core.BannerSize;
import com.ralvotor.app.core.CatalogData;
import com.ralvotor.app.core.ContentLoader;
import com.ralvotor.app.core.DisplayScale;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.core.ConfigSections.AdSlots;
import com.ralvotor.app.utility.FirebaseEventLogger;
import com.ralvotor.app.utility.NetCoreEvents;
import com.ralvotor.app.utility.RalvotorApplication;
import com.ralvotor.app.views.HomeSectionsBuilder;
import com.ralvotor.app.views.ListTagHandler;
import com.ralvotor.app.views.MyTextView;
import com.ralvotor.app.views.ObservableScrollView;

import app.account.AnalyticsTracker;
import app.account.CartController;
import app.account.RwHelper;
import app.account.SectionsController;
import app.account.TrackActivityPresenter;
import app.account.WalletController;
import app.listener.FlagListener;
import app.listener.JsonListener;
import app.listener.ScrollListener;
import app.listener.SettingsListener;
import app.listener.WebListListener;
import app.parser.SectionParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicationActivity extends MyActivity implements ScrollListener, WebListListener, FlagListener, JsonListener, SettingsListener {
    private CircularProgressView loadingView;
    private Button yearPlanButton;
    private RatingBar ratingBar;
    private Button addToCartButton;
    private LinearLayout ratingLayout;
    private TextView avgRatingText;
    private CoordinatorLayout coordinatorLayout;
    private Dialog ratingDialog;
    private LinearLayout subscriptionHeadingLayout;
    private LinearLayout recurringSubLayout;
    private LinearLayout titleDescLayout;
    private TextView subscriptionHeadingText;
    private LinearLayout issueDescLayout;
    /**
     * Comes from the "subscription_type" intent extra; when it is non-null, bindPublication shows
     * it in the subscription heading row.
     */
    private String subscriptionType;
    private LinearLayout discountOffersLayout;
    private ProgressBar readProgress;
    private LinearLayout cashbackOffersLayout;
    private LinearLayout complimentaryOffersLayout;
    private Button recurringSubButton;
    private Typeface regularFont;
    private Handler uiHandler;
    private Typeface lightFont;
    private RelativeLayout bannerAdLayout;
    private LinearLayout.LayoutParams offerLayoutParams;
    private AdManagerAdView mainAdView;
    /**
     * Set to TRUE only by showPlanPrices when the three-month price is positive. showOffers reads
     * it to decide on the strike-through, so showPlanPrices has to run first, which
     * bindPublication ensures by calling updatePurchaseOptions before showOffers.
     */
    private Boolean months3Enabled = Boolean.FALSE;
    private LinearLayout digicaseContainer;
    private Boolean months6Enabled = Boolean.FALSE;
    private Boolean months12Enabled = Boolean.FALSE;
    /**
     * Filled by bindPublication from publication.getGeneralValue("issue"). It is used for the
     * single-issue button label and the discount strike-through.
     */
    private double issuePrice;
    private double months3Price;
    /**
     * Created in startDigicaseBuy. The wallet dialog's "Pay via Wallet" button calls
     * purchaseDigicase on it, so that dialog depends on startDigicaseBuy having run first.
     */
    private WalletController purchaseRequest;
    private double months1Price;
    private ProgressDialog walletProgressDialog;
    private WalletDialog walletDialog;
    private double months6Price;
    /**
     * Gross amount of the digicase whose buy button was tapped, already divided by 100 in
     * loadDigicase; the wallet dialog shows it and compares it with the balance.
     */
    private double digicaseAmount;
    private double months12Price;
    /**
     * Ad slot settings for this screen taken from AppConfig; stays null when the config has no
     * publication section, and then loadTopAd and loadBottomAd add nothing.
     */
    private AdSlots adSlots;
    private TextView titleDescText;
    private TextView issueDescText;
    private LinearLayout scrollLoadingLayout;
    private RelativeLayout mainImageContainer;
    private RelativeLayout freeSubscriptionLayout;
    private String contentType;
    private ContentLoader publicationController;
    /**
     * Taken from publication.getDetailText(). The values "free" and "paid" (case-insensitive)
     * choose the branches in checkSubscription and onSubscriptionStatus.
     */
    private String priceType;
    /**
     * Pagination key for the next section page, read from the last loaded section's getUserName().
     * It stays null until a first page has arrived.
     */
    private String nextPageKey;
    private SectionsController sectionLoader;
    private ObservableScrollView scrollView;
    private PublicationActivity activity;
    /**
     * True once bindPublication has bound a non-null publication. onPublicationLoaded uses it to
     * bind only once and to show the no-data text only when nothing was ever bound.
     */
    private boolean publicationLoaded;
    private Context activityContext;
    private TextView expandTitleDescButton;
    private TextView titleText;
    private TextView hideTitleDescButton;
    private TextView dateText;
    private TextView expandIssueDescButton;
    private TextView publisherText;
    private TextView hideIssueDescButton;
    private String publicationId;
    private Button pdfButton;
    private LinearLayout contentLayout;
    private ProgressDialog subscribeProgressDialog;
    private OfferDetails publication;
    private Button subscribeButton;
    private MyTextView noDataText;
    private Button unsubscribeButton;
    private TextView titleDescHeading;
    /**
     * Parsed from publication.getBannerUrl(); 0 when that value is null, empty or "null". Zero
     * switches the screen to read mode, while a positive value triggers the shelf check.
     */
    private double price;
    private LinearLayout subButtonsLayout;
    /**
     * Either "subscribe" or "unsubscribe", set in handleSubscribe. onSubscribeResult uses it to
     * choose which buttons to toggle and to build its messages.
     */
    private String pendingAction;
    private LinearLayout addToCartLayout;
    private ImageView favouriteIcon;
    private Button singleIssueButton;
    private ImageView titleImage;
    private Button oneMonthButton;
    private Button threeMonthButton;
    private Button sixMonthButton;
    private Boolean isFavourite;
    /**
     * The chained assignment starts both flags at FALSE. isFavourite flips on every successful
     * favourite result, and favouriteChanged decides whether those results show a toast.
     */
    private Boolean favouriteChanged = isFavourite = Boolean.FALSE;
    /**
     * Star count from the rating dialog; 0 means no star is chosen, and the apply button refuses
     * to send it.
     */
    private int selectedRating = 0;
    /**
     * Stays true until price is zero or the shelf check reports the item as owned. It drives the
     * Preview/Read label, whether digicase offers are listed and which analytics events fire.
     */
    private boolean previewMode = true;
    /**
     * Guards against a second section request while one is pending. It is set in fetchSections and
     * cleared in onList and onEmpty.
     */
    private boolean sectionsLoading = false;
    /**
     * Holds only the latest page, because onList replaces the list instead of appending to it.
     * loadNextSections reads its last element to find the next key.
     */
    private ArrayList<CatalogData> sections = new ArrayList<>();
    /**
     * Blocks repeated subscribe or unsubscribe taps from the moment handleSubscribe sends a
     * request until onSubscribeResult clears it.
     */
    private boolean subscribeInProgress = false;
    /**
     * Plan id sent to the cart; defaults to 1, the single issue, which is also what onResume
     * highlights before the user picks a plan.
     */
    private int selectedPlan = 1;
    /**
     * Makes logViewAnalytics run once even though onPublicationLoaded can fire more than once,
     * because bindPublication requests a reload.
     */
    private boolean detailsLoaded = false;
    /**
     * Id of the digicase being bought. onJson adds it to the checkout link and the wallet dialog
     * passes it to purchaseDigicase.
     */
    private String pendingDigicaseId = null;
    /**
     * Set when a digicase buy starts; cleared in onJson and onProfile so the buy button works
     * again.
     */
    private boolean digicaseBuyInProgress = false;

    /**
     * Reveals the purchase buttons and writes the price labels. The subscription plan buttons are
     * filled only when the publication reports getFavorite() as true.
     */
    private void showPlanPrices() {
        subButtonsLayout.setVisibility(View.VISIBLE);
        addToCartLayout.setVisibility(View.VISIBLE);
        addToCartButton.setVisibility(View.VISIBLE);
        singleIssueButton.setVisibility(View.VISIBLE);

        String singlePrice;
        // Books get a bare "INR 150.00" style label, while other categories get "Single Issue INR
        // 150.00". strikeThroughIssuePrice relies on the same two prefixes for its span start.
        if (publication.getCategory().equalsIgnoreCase("book")) {
            singlePrice = "INR " + String.format("%.2f", Double.valueOf(issuePrice));
        } else {
            singlePrice = "Single Issue INR " + String.format("%.2f", Double.valueOf(issuePrice));
        }
        singleIssueButton.setText(singlePrice);

        // When getFavorite() is false, the month prices keep their previous values, the month
        // buttons keep their layout visibility and all three enabled flags stay FALSE.
        if (publication.getFavorite()) {
            months3Price = publication.getGeneralValue("months_3");
            months1Price = publication.getGeneralValue("months_1");
            months6Price = publication.getGeneralValue("months_6");
            months12Price = publication.getGeneralValue("months_12");

            // No enabled flag is kept for one month because showOffers has no one-month
            // strike-through.
            if (months1Price > 0) {
                oneMonthButton.setVisibility(View.VISIBLE);
                // The price is appended as a raw double, so 99 becomes "1 month" plus a line break
                // plus "99.0", unlike the strike-through methods, which format to two decimals.
                oneMonthButton.setText("1 month" + System.getProperty("line.separator") + "" + months1Price);
            }

            if (months3Price > 0) {
                threeMonthButton.setVisibility(View.VISIBLE);
                months3Enabled = Boolean.TRUE;
                threeMonthButton.setText("3 months" + System.getProperty("line.separator") + "" + months3Price);
            }

            if (months6Price > 0) {
                sixMonthButton.setVisibility(View.VISIBLE);
                months6Enabled = Boolean.TRUE;
                sixMonthButton.setText("6 months" + System.getProperty("line.separator") + "" + months6Price);
            }

            if (months12Price > 0) {
                yearPlanButton.setVisibility(View.VISIBLE);
                months12Enabled = Boolean.TRUE;
                yearPlanButton.setText("12 months" + System.getProperty("line.separator") + "" + months12Price);
            }
        }
    }

    private void setActionBarTitle() {
        // The action bar title comes from publication.getTermsUrl(), the same value used as the
        // title text in bindPublication.
        getSupportActionBar().setTitle(publication.getTermsUrl());
    }

    /**
     * Adds an inline banner at the end of ll_content each time it is called, provided the top slot
     * has a count of exactly 1 and type "ad_manager". addSectionViews calls it before each gallery
     * or clips section it adds.
     */
    private void loadTopAd() {
        LinearLayout layout = findViewById(R.id.ll_content);
        if (adSlots != null && adSlots.getTop() != null && adSlots.getTop().getCount() == 1
            && adSlots.getTop().getAdType().equals("ad_manager")) {
            showInlineBannerAd(layout, adSlots.getTop().getAdUnitId(), adSlots.getTop().getSize());
        }
    }

    /**
     * Opens the star-rating dialog after checking network and login. Anonymous users get the login
     * alert instead. The dialog closes only on cancel or when onRateResult arrives.
     */
    private void showRatingDialog() {
        // A second tap while the dialog is already on screen is ignored, so two dialogs can never
        // stack.
        if (ratingDialog != null) {
            if (ratingDialog.isShowing()) {
                return;
            }
        }
        if (!RwHelper.isNetworkAvailable(activity)) {
            RwHelper.showToast(activityContext, "No Network");
            return;
        }
        if (LoginPrefs.getUserData(activityContext) != null) {
            ratingDialog = new Dialog(activity);
            // Reset on every open, so an earlier choice is never resent when the user applies
            // without touching the stars.
            selectedRating = 0;
            ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ratingDialog.setContentView(R.layout.custom_dialog_for_rating);
            ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            RatingBar bar = ratingDialog.findViewById(R.id.ratingBar);
            Button btnApply = ratingDialog.findViewById(R.id.button1);
            Button btnCancel = ratingDialog.findViewById(R.id.button2);
            bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    selectedRating = (int) rating;
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratingDialog.dismiss();
                }
            });
            btnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Applying with no stars keeps the dialog open and only shows a toast; a valid
                    // rating is sent through publicationController.rateTitle.
                    if (selectedRating > 0) {
                        publicationController.rateTitle(publication.getName(), String.valueOf(selectedRating));
                    } else {
                        RwHelper.showToast(activityContext, "Please select stars to rate");
                    }
                }
            });
            ratingDialog.show();
        } else {
            showLoginAlert("Login to Rate", "You are not logged in");
        }
    }

    /**
     * Styles the given view and attaches it to the parent, but only for real text.
     */
    private void addOfferText(LinearLayout parent, TextView issueMsgView, String text) {
        // Null, empty or "[]" text leaves the view unattached, so an empty offer adds no blank
        // line.
        if (text != null && !text.isEmpty() && !text.equalsIgnoreCase("[]")) {
            issueMsgView.setLayoutParams(offerLayoutParams);
            issueMsgView.setText(text);
            issueMsgView.setTypeface(regularFont);
            issueMsgView.setTextSize(16);
            parent.addView(issueMsgView);
        }
    }

    /**
     * The snackbar stays until dismissed. Retry hides the no-data text, shows the spinner and asks
     * the controller to load the publication again.
     */
    private void showNoNetworkSnackbar() {
        View.OnClickListener retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noDataText.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                publicationController.loadPublication(publicationId);
            }
        };
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Network", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", retryClickListener);
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Example: with a 12-month price of 1200 and a discount value of 999, the text becomes "12
     * months", a line break, "1200.00", then a second line "999.00", with the old price struck
     * through. Nothing changes when the discount value is not lower.
     */
    private void strikeThroughYearPrice() {
        double annualDiscountAmount = publication.getDiscountValue("months_12");
        if (months12Price > annualDiscountAmount) {
            yearPlanButton.setText("12 months" + System.getProperty("line.separator") + "" + String.format("%.2f", Double.valueOf(months12Price)), TextView.BufferType.SPANNABLE);
            int length = yearPlanButton.getText().length();
            yearPlanButton.setText(yearPlanButton.getText() + System.getProperty("line.separator") + "" + String.format("%.2f", Double.valueOf(annualDiscountAmount)));
            Spannable spannable = (Spannable) yearPlanButton.getText();
            // The span starts at 9, the length of "12 months", and ends at the length measured
            // before the discount line was added. It therefore covers the line break and the old
            // price only.
            spannable.setSpan(new StrikethroughSpan(), 9, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Same layout as the yearly version, with the span starting at 8 because "3 months" is eight
     * characters long.
     */
    private void strikeThroughThreeMonthPrice() {
        double threeMonthsAmount = publication.getDiscountValue("months_3");
        if (months3Price > threeMonthsAmount) {
            threeMonthButton.setText("3 months" + System.getProperty("line.separator") + "" + String.format("%.2f", Double.valueOf(months3Price)), TextView.BufferType.SPANNABLE);
            int length = threeMonthButton.getText().length();
            threeMonthButton.setText(threeMonthButton.getText() + System.getProperty("line.separator") + "" + String.format("%.2f", Double.valueOf(threeMonthsAmount)));
            Spannable spannable = (Spannable) threeMonthButton.getText();
            spannable.setSpan(new StrikethroughSpan(), 8, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Same as the three-month version; "6 months" is also eight characters, so the span starts at
     * 8.
     */
    private void strikeThroughSixMonthPrice() {
        double sixMonthsAmount = publication.getDiscountValue("months_6");
        if (months6Price > sixMonthsAmount) {
            sixMonthButton.setText("6 months" + System.getProperty("line.separator") + "" + String.format("%.2f", Double.valueOf(months6Price)), TextView.BufferType.SPANNABLE);
            int length = sixMonthButton.getText().length();
            sixMonthButton.setText(sixMonthButton.getText() + System.getProperty("line.separator") + "" + String.format("%.2f", Double.valueOf(sixMonthsAmount)));
            Spannable spannable = (Spannable) sixMonthButton.getText();
            spannable.setSpan(new StrikethroughSpan(), 8, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Strikes the full price and adds the discounted one on a new line when the discount value is
     * lower. Example for a magazine: "Single Issue INR 150.00" over "120.00".
     */
    private void strikeThroughIssuePrice() {
        double issueDiscountAmount = publication.getDiscountValue("issue");
        if (issuePrice > issueDiscountAmount) {
            // Index 13 is where "INR" starts in "Single Issue INR ", so the strike covers "INR
            // 150.00". For books the prefix is "INR " and index 4 strikes only the number.
            int unitIndex = 13;
            String priceText = "Single Issue INR ";
            if (publication.getCategory().equalsIgnoreCase("book")) {
                unitIndex = 4;
                priceText = "INR ";
            }
            priceText += String.format("%.2f", Double.valueOf(issuePrice));
            singleIssueButton.setText(priceText, TextView.BufferType.SPANNABLE);
            int length = singleIssueButton.getText().length();
            singleIssueButton.setText(singleIssueButton.getText() + System.getProperty("line.separator") + "" + String.format("%.2f", Double.valueOf(issueDiscountAmount)));
            Spannable spannable = (Spannable) singleIssueButton.getText();
            spannable.setSpan(new StrikethroughSpan(), unitIndex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Makes part of the text a link that opens WebActivity with the given url in a web view. The
     * link is drawn in R.color.com_facebook_blue.
     */
    private void linkifyText(TextView parent, String text, final String url) {
        text += "";
        parent.setClickable(true);
        parent.setText(text);
        parent.setMovementMethod(LinkMovementMethod.getInstance());
        Spannable spans = (Spannable) parent.getText();
        ClickableSpan click_span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activityContext, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("open_web_view", true);
                activityContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.com_facebook_blue));
            }
        };
        int startIndex = text.indexOf("");
        // indexOf("") is always 0, so the clickable span covers the first nine characters of the
        // text.
        spans.setSpan(click_span, startIndex, startIndex + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Places a banner into the coordinator layout only when the bottom slot has a count of exactly
     * 1 and type "ad_manager".
     */
    private void loadBottomAd() {
        if (adSlots != null && adSlots.getBottom() != null && adSlots.getBottom().getCount() == 1) {
            if (adSlots.getBottom().getAdType().equals("ad_manager")) {
                showCoordinatorBannerAd(coordinatorLayout, bannerAdLayout, adSlots.getBottom().getAdUnitId(), adSlots.getBottom().getSize());
            }
        }
    }

    /**
     * Logs a "title_view" event whose JSON payload carries title_id. It falls back to
     * publication.getName() when no id came in the intent, and logs nothing when neither is
     * available.
     */
    private void logTitleView() {
        if (publicationId == null) {
            if (publication != null) {
                publicationId = publication.getName();
            }
        }
        if (publicationId == null) {
            return;
        }
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("title_id", publicationId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        TrackActivityPresenter trackActivityPresenter = new TrackActivityPresenter(this);
        trackActivityPresenter.logEvent("title_view", eventData.toString());
    }

    /**
     * Adds the publication with the chosen plan id to the cart after the network and login checks.
     * Users who are not logged in are sent to LoginActivity and nothing is added.
     */
    private void addToCart(int plan_id) {
        if (!RwHelper.isNetworkAvailable(activity)) {
            showToastShort("No Network");
            return;
        }
        if (LoginPrefs.getUserData(activityContext) == null) {
            RwHelper.showToast(activityContext, "Please login to add to cart.");
            Intent intent = new Intent(PublicationActivity.this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        NetCoreEvents.addToCart(activityContext, publication);
        CartController addToCartRequest = new CartController(((MyActivity) activityContext));
        addToCartRequest.addToCart(publication.getOfferId(), publicationId, plan_id, Boolean.FALSE);
        // Example key for plan 2: the publication name followed by ":2".
        String eventKey = "" + publication.getName() + ":" + plan_id;
        RwHelper.logGaEvent(activityContext, eventKey, "clicked", "PublicationActivity", 0);
    }

    /**
     * When offline, the icon is shown straight away in its current state. When online, the icon
     * stays hidden until onFavouriteResult shows it.
     */
    private void checkFavourite() {
        if (RwHelper.isNetworkAvailable(activityContext)) {
            publicationController.checkFavourite(publicationId);
        } else {
            favouriteIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds every view and sets the starting state: content invisible, spinner visible, no-data
     * text hidden. It must run before bindPublication, which writes into these views.
     */
    private void setupDrawer() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        scrollView = findViewById(R.id.sv_View);
        contentLayout = findViewById(R.id.ll_content);
        loadingView = findViewById(R.id.progress_view);
        mainImageContainer = findViewById(R.id.rlMainImageContainer);
        titleImage = findViewById(R.id.iv_titleImage);
        titleText = findViewById(R.id.tv_title);
        dateText = findViewById(R.id.tv_date);
        publisherText = findViewById(R.id.tv_pname);
        subscribeButton = findViewById(R.id.btn_subscribe);
        unsubscribeButton = findViewById(R.id.btn_unsubscribe);
        pdfButton = findViewById(R.id.btn_pdf);
        readProgress = findViewById(R.id.progress_read);
        favouriteIcon = findViewById(R.id.iv_favourite);
        avgRatingText = findViewById(R.id.tv_avgrating);
        ratingLayout = findViewById(R.id.rating_layout);
        ratingBar = findViewById(R.id.indicator_ratingbar);
        discountOffersLayout = findViewById(R.id.ll_discount_offers);
        cashbackOffersLayout = findViewById(R.id.ll_cashback_offers);
        complimentaryOffersLayout = findViewById(R.id.ll_complimentary_offers);
        titleDescLayout = findViewById(R.id.ll_titleDesc);
        titleDescText = findViewById(R.id.tvTitleDesc);
        issueDescLayout = findViewById(R.id.ll_IssueDesc);
        issueDescText = findViewById(R.id.tvIssueDesc);
        titleDescHeading = findViewById(R.id.tvTitleDescHeading);
        expandTitleDescButton = findViewById(R.id.tv_full_title_desc);
        hideTitleDescButton = findViewById(R.id.tv_hide_title_desc);
        expandIssueDescButton = findViewById(R.id.tv_full_issue_desc);
        hideIssueDescButton = findViewById(R.id.tv_hide_issue_desc);
        freeSubscriptionLayout = findViewById(R.id.rl_free_subscription);
        scrollLoadingLayout = findViewById(R.id.ll_scrollLoading);
        scrollLoadingLayout.setVisibility(View.GONE);
        noDataText = findViewById(R.id.no_data_text);
        noDataText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        subscribeProgressDialog = new ProgressDialog(this);
        // The scroll listener is this activity, but onScrollChanged is empty, so scrolling itself
        // never loads sections.
        scrollView.setScrollViewListener(this);

        subButtonsLayout = findViewById(R.id.ll_subbtns);
        addToCartLayout = findViewById(R.id.ll_addtocart);
        singleIssueButton = findViewById(R.id.single_issue);
        oneMonthButton = findViewById(R.id.onemonth_sub);
        threeMonthButton = findViewById(R.id.threemonth_sub);
        sixMonthButton = findViewById(R.id.sixmonth_sub);
        yearPlanButton = findViewById(R.id.year_sub);
        addToCartButton = findViewById(R.id.addtocart);
        subscriptionHeadingLayout = findViewById(R.id.llSubscriptionHeading);
        subscriptionHeadingText = findViewById(R.id.tvSubscriptionHeading);

        // All plan buttons start with the default background; onClick resets them the same way
        // before marking the tapped one.
        singleIssueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default));
        oneMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default));
        threeMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default));
        sixMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default));
        yearPlanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default));
        recurringSubLayout = findViewById(R.id.ll_recurring_sub);
        recurringSubButton = findViewById(R.id.btn_recurring_sub);
        bannerAdLayout = findViewById(R.id.rlBannerAd);
        mainAdView = findViewById(R.id.ppid_pav_main);
        digicaseContainer = findViewById(R.id.ll_digicase_container);
        // Made here once. startDigicaseBuy, onSettings, onProfile and showWalletDialog may dismiss
        // it and set it to null, and it is recreated when next needed.
        walletProgressDialog = new ProgressDialog(activityContext);
    }

    /**
     * For free titles it first shows the free-subscription row with unsubscribe. If the user is
     * logged in and online, the controller is asked for the real status.
     */
    private void checkSubscription() {
        if (priceType != null && priceType.equalsIgnoreCase("free")) {
            freeSubscriptionLayout.setVisibility(View.VISIBLE);
            unsubscribeButton.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(View.GONE);
        }
        if (LoginPrefs.getUserData(activityContext) != null && RwHelper.isNetworkAvailable(activityContext)) {
            publicationController.checkSubscribe(publicationId);
        } else {
            subscribeButton.setVisibility(View.VISIBLE);
            unsubscribeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Asks whether the item is already on the user's shelf. When that is not possible, it moves
     * straight to the same two steps that onShelfCheckResult ends with, with previewMode
     * unchanged.
     */
    private void loadPurchaseStatus() {
        if (LoginPrefs.getUserData(activityContext) != null && RwHelper.isNetworkAvailable(activity)) {
            publicationController.checkInShelf(publication.getOfferId());
        } else {
            updatePreviewButton();
            loadDigicase();
        }
    }

    /**
     * Requests a checkout link; its response is handled in onJson, which adds pendingDigicaseId to
     * the link.
     */
    private void refreshWallet() {
        publicationController.generateCheckoutLink();
    }

    /**
     * Builds the offer lists from the publication's complimentary, discount and cashback JSON.
     * Each group sits in its own try block, so a bad group does not stop the groups after it.
     */
    private void showOffers() {
        String rawJson = publication.getRawJson();
        // No offers are built when the raw JSON is null, empty or the text "null".
        if (rawJson == null || rawJson.isEmpty() || rawJson.equalsIgnoreCase("null")) {
            return;
        }
        try {
            // The shared fonts and layout params are created here when at least one offer group
            // exists. The per-plan message views replace them again through createOfferTextView.
            if (publication.hasComplimentary() || publication.hasDiscount() || publication.hasCashback()) {
                ((LinearLayout) findViewById(R.id.ll_offers_available)).setVisibility(View.VISIBLE);
                regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
                lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
                offerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                offerLayoutParams.setMargins(0, 10, 0, 0);
            }
            if (publication.hasComplimentary()) {
                complimentaryOffersLayout.setVisibility(View.VISIBLE);
                JSONObject complimentaryObj = publication.getComplimentary();
                // The complimentary "detail" text becomes the first line of the group. A url, if
                // present, turns that line into a link.
                if (complimentaryObj.has("detail") && complimentaryObj.getString("detail") != null) {
                    TextView complimentary = new TextView(this);
                    complimentary.setLayoutParams(offerLayoutParams);
                    complimentary.setTypeface(lightFont);
                    complimentary.setTextSize(16);
                    String complimentaryText = complimentaryObj.getString("detail");
                    complimentary.setText(complimentaryText);
                    // addOfferText attaches the view before linkifyText replaces its text, so the
                    // link is applied to the view already on screen.
                    addOfferText(complimentaryOffersLayout, complimentary, complimentaryText);
                    if (complimentaryObj.has("url") && complimentaryObj.getString("url") != null) {
                        String complimentaryUrl = complimentaryObj.getString("url");
                        if (complimentaryUrl != null && !complimentaryUrl.isEmpty()
                            && !complimentaryUrl.equalsIgnoreCase("null")) {
                            linkifyText(complimentary, complimentaryText, complimentaryUrl);
                        }
                    }
                    // Complimentary per-plan messages sit in nested objects under "issue",
                    // "months_3", "months_6" and "months_12", each with a "msg" key. Each has its
                    // own try, so a malformed plan skips only that line.
                    if (complimentaryObj.has("issue")) {
                        try {
                            String complimentaryIssueMsg = complimentaryObj.getJSONObject("issue").getString("msg");
                            if (complimentaryIssueMsg != null && !complimentaryIssueMsg.isEmpty() && !complimentaryIssueMsg.equalsIgnoreCase("null")) {
                                complimentaryIssueMsg = "Single Issue : " + complimentaryIssueMsg;
                                TextView complimentaryObjIssueMsgView = createOfferTextView();
                                complimentaryObjIssueMsgView.setText(complimentaryIssueMsg);
                                complimentaryOffersLayout.addView(complimentaryObjIssueMsgView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (complimentaryObj.has("months_3")) {
                        try {
                            String complimentaryThreeMsg = complimentaryObj.getJSONObject("months_3").getString("msg");
                            if (complimentaryThreeMsg != null && !complimentaryThreeMsg.isEmpty() && !complimentaryThreeMsg.equalsIgnoreCase("null")) {
                                complimentaryThreeMsg = "3 Months : " + complimentaryThreeMsg;
                                TextView complimentaryThreeMsgView = createOfferTextView();
                                complimentaryThreeMsgView.setText(complimentaryThreeMsg);
                                complimentaryOffersLayout.addView(complimentaryThreeMsgView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (complimentaryObj.has("months_6")) {
                        try {
                            String complimentarySixMsg = complimentaryObj.getJSONObject("months_6").getString("msg");
                            if (complimentarySixMsg != null && !complimentarySixMsg.isEmpty() && !complimentarySixMsg.equalsIgnoreCase("null")) {
                                complimentarySixMsg = "6 Months : " + complimentarySixMsg;
                                TextView complimentarySixMsgView = createOfferTextView();
                                complimentarySixMsgView.setText(complimentarySixMsg);
                                complimentaryOffersLayout.addView(complimentarySixMsgView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (complimentaryObj.has("months_12")) {
                        try {
                            String complimentaryYearMsg = complimentaryObj.getJSONObject("months_12").getString("msg");
                            if (complimentaryYearMsg != null && !complimentaryYearMsg.isEmpty() && !complimentaryYearMsg.equalsIgnoreCase("null")) {
                                complimentaryYearMsg = "12 Months : " + complimentaryYearMsg;
                                TextView complimentaryYearMsgView = createOfferTextView();
                                complimentaryYearMsgView.setText(complimentaryYearMsg);
                                complimentaryOffersLayout.addView(complimentaryYearMsgView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Separate try block, so an exception in the complimentary group does not prevent the
        // discount group from being built.
        try {
            if (publication.hasDiscount()) {
                JSONObject discount = publication.getDiscount();
                discountOffersLayout.setVisibility(View.VISIBLE);
                if (discount.has("detail") && discount.getString("detail") != null) {
                    TextView discountObj = new TextView(this);
                    discountObj.setLayoutParams(offerLayoutParams);
                    discountObj.setTypeface(lightFont);
                    discountObj.setTextSize(16);
                    String discountObjText = discount.getString("detail");
                    discountObj.setText(discountObjText);
                    addOfferText(discountOffersLayout, discountObj, discountObjText);
                    if (discount.has("url") && discount.getString("url") != null) {
                        String discountObjUrl = discount.getString("url");
                        if (discountObjUrl != null && !discountObjUrl.isEmpty()
                            && !discountObjUrl.equalsIgnoreCase("null")) {
                            linkifyText(discountObj, discountObjText, discountObjUrl);
                        }
                    }
                    // The single-issue price is struck only when the discount has a positive
                    // "issue" value and the issue price itself is positive.
                    if (discount.has("issue")
                        && discount.getInt("issue") > 0 && issuePrice > 0d) {
                        strikeThroughIssuePrice();
                    }
                    // The month strike-throughs also require the enabled flags that showPlanPrices
                    // sets, so a plan without a visible button is never rewritten.
                    if (discount.has("months_3") && discount.getInt("months_3") > 0 && months3Enabled) {
                        strikeThroughThreeMonthPrice();
                    }
                    if (discount.has("months_6") && discount.getInt("months_6") > 0 && months6Enabled) {
                        strikeThroughSixMonthPrice();
                    }
                    if (discount.has("months_12") && discount.getInt("months_12") > 0 && months12Enabled) {
                        strikeThroughYearPrice();
                    }
                    // Discount and cashback keep their per-plan messages as flat keys ending in
                    // "_msg", unlike the nested "msg" objects of the complimentary group.
                    if (discount.has("issue_msg")) {
                        try {
                            String discountIssueMsg = discount.getString("issue_msg");
                            if (discountIssueMsg != null && !discountIssueMsg.isEmpty() && !discountIssueMsg.equalsIgnoreCase("null")) {
                                discountIssueMsg = "Single Issue : " + discountIssueMsg;
                                TextView discountIssueMsgView = createOfferTextView();
                                discountIssueMsgView.setText(discountIssueMsg);
                                discountOffersLayout.addView(discountIssueMsgView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (discount.has("months_3_msg")) {
                        try {
                            String discountThreeMonth = discount.getString("months_3_msg");
                            if (discountThreeMonth != null && !discountThreeMonth.isEmpty() && !discountThreeMonth.equalsIgnoreCase("null")) {
                                discountThreeMonth = "3 Months : " + discountThreeMonth;
                                TextView discountThreeMonthView = createOfferTextView();
                                discountThreeMonthView.setText(discountThreeMonth);
                                discountOffersLayout.addView(discountThreeMonthView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (discount.has("months_6_msg")) {
                        try {
                            String discountSixMonth = discount.getString("months_6_msg");
                            if (discountSixMonth != null && !discountSixMonth.isEmpty() && !discountSixMonth.equalsIgnoreCase("null")) {
                                discountSixMonth = "6 Months : " + discountSixMonth;
                                TextView discountSixMonthView = createOfferTextView();
                                discountSixMonthView.setText(discountSixMonth);
                                discountOffersLayout.addView(discountSixMonthView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (discount.has("months_12_msg")) {
                        try {
                            String discountYearMsg = discount.getString("months_12_msg");
                            if (discountYearMsg != null && !discountYearMsg.isEmpty() && !discountYearMsg.equalsIgnoreCase("null")) {
                                discountYearMsg = "12 Months : " + discountYearMsg;
                                TextView discountYearView = createOfferTextView();
                                discountYearView.setText(discountYearMsg);
                                discountOffersLayout.addView(discountYearView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built in the same way as the discount group, minus the strike-through, and in its own
        // try block.
        try {
            if (publication.hasCashback()) {
                JSONObject cashback = publication.getCashback();
                cashbackOffersLayout.setVisibility(View.VISIBLE);
                if (cashback.has("detail") && cashback.getString("detail") != null) {
                    TextView cashbackObj = new TextView(this);
                    cashbackObj.setLayoutParams(offerLayoutParams);
                    // The text with the " . " prefix is replaced with the bare detail when
                    // addOfferText runs a few lines later.
                    cashbackObj.setText(" . " + cashback.getString("detail"));
                    cashbackObj.setTypeface(lightFont);
                    cashbackObj.setTextSize(16);
                    String cashbackObjText = cashback.getString("detail");
                    addOfferText(cashbackOffersLayout, cashbackObj, cashbackObjText);
                    if (cashback.has("url") && cashback.getString("url") != null) {
                        String cashbackObjUrl = cashback.getString("url");
                        if (cashbackObjUrl != null && !cashbackObjUrl.isEmpty()
                            && !cashbackObjUrl.equalsIgnoreCase("null")) {
                            linkifyText(cashbackObj, cashbackObjText, cashbackObjUrl);
                        }
                    }
                    if (cashback.has("issue_msg")) {
                        try {
                            String cashbackIssueMsg = cashback.getString("issue_msg");
                            if (cashbackIssueMsg != null && !cashbackIssueMsg.isEmpty() && !cashbackIssueMsg.equalsIgnoreCase("null")) {
                                cashbackIssueMsg = "Single Issue : " + cashbackIssueMsg;
                                TextView cashbackIssueMsgView = createOfferTextView();
                                cashbackIssueMsgView.setText(cashbackIssueMsg);
                                cashbackOffersLayout.addView(cashbackIssueMsgView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (cashback.has("months_3_msg")) {
                        try {
                            String cashbackThreeMsg = cashback.getString("months_3_msg");
                            if (cashbackThreeMsg != null && !cashbackThreeMsg.isEmpty() && !cashbackThreeMsg.equalsIgnoreCase("null")) {
                                cashbackThreeMsg = "3 Months : " + cashbackThreeMsg;
                                TextView cashbackThreeMsgView = createOfferTextView();
                                cashbackThreeMsgView.setText(cashbackThreeMsg);
                                cashbackOffersLayout.addView(cashbackThreeMsgView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (cashback.has("months_6_msg")) {
                        try {
                            String cashbackSixMsg = cashback.getString("months_6_msg");
                            if (cashbackSixMsg != null && !cashbackSixMsg.isEmpty() && !cashbackSixMsg.equalsIgnoreCase("null")) {
                                cashbackSixMsg = "6 Months : " + cashbackSixMsg;
                                TextView cashbackSixMsgView = createOfferTextView();
                                cashbackSixMsgView.setText(cashbackSixMsg);
                                cashbackOffersLayout.addView(cashbackSixMsgView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (cashback.has("months_12_msg")) {
                        try {
                            String cashbackYearMsg = cashback.getString("months_12_msg");
                            if (cashbackYearMsg != null && !cashbackYearMsg.isEmpty() && !cashbackYearMsg.equalsIgnoreCase("null")) {
                                cashbackYearMsg = "12 Months : " + cashbackYearMsg;
                                TextView cashbackYearMsgView = createOfferTextView();
                                cashbackYearMsgView.setText(cashbackYearMsg);
                                cashbackOffersLayout.addView(cashbackYearMsgView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the opposite of the current favourite state to the controller after the network and
     * login checks. The icon and isFavourite change only in onFavouriteResult.
     */
    private void toggleFavourite() {
        if (!RwHelper.isNetworkAvailable(activityContext)) {
            RwHelper.showToast(activityContext, "No Network");
            return;
        }

        if (LoginPrefs.getUserData(activityContext) == null) {
            RwHelper.showToast(activityContext, "Please login to add to favourite.");
            Intent intent = new Intent(PublicationActivity.this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        // Marks the change as user-made, so the result that follows shows an added or removed
        // toast.
        favouriteChanged = Boolean.TRUE;
        publicationController.markFavourite(publicationId, isFavourite);
    }

    /**
     * Sends a subscribe or unsubscribe request for free titles, depending on which button was
     * tapped. It shows a progress dialog until onSubscribeResult arrives.
     */
    private void handleSubscribe(View v) {
        if (!RwHelper.isNetworkAvailable(activity)) {
            RwHelper.showToast(activityContext, "No Network");
            return;
        }
        if (LoginPrefs.getUserData(activityContext) == null) {
            RwHelper.showToast(activityContext, "Please login to subscribe.");
            Intent intent = new Intent(PublicationActivity.this, LoginActivity.class);
            startActivity(intent);
            return;
        }

        // Ignores taps while a previous request has not answered yet.
        if (subscribeInProgress) {
            return;
        }

        String url = null;
        String message = "subscribing ...";
        String eventKey = null;
        // Picks the endpoint, the progress message and pendingAction from the tapped button. Any
        // other view leaves url and eventKey null.
        if (v == unsubscribeButton) {
            eventKey = "unsubscribe:" + publication.getName() + ":" + publication.getTermsUrl();
            pendingAction = "unsubscribe";
            url = "https://api.newsstand.example/v1/user/shelf/unsubscribe/";
            message = "unsubscribing ...";
        } else if (v == subscribeButton) {
            eventKey = "subscribe:" + publication.getName() + ":" + publication.getTermsUrl();
            pendingAction = "subscribe";
            url = "https://api.newsstand.example/v1/user/shelf/subscribe/";
        }
        HashMap<String, String> params = new HashMap<>();
        // The request params are the stored session value and the publication name as title_id.
        // Any exception while filling them is swallowed, and the request is sent anyway.
        try {
            params.put("session_key", LoginPrefs.getUserData(activityContext));
            params.put("title_id", "" + publication.getName());
        } catch (Exception e) {
        }
        subscribeProgressDialog.setMessage(message);
        subscribeProgressDialog.show();
        // Set just before the request goes out; onSubscribeResult clears it whatever the outcome.
        subscribeInProgress = true;
        RwHelper.logGaEvent(activityContext, eventKey, "clicked", "PublicationActivity", 0);
        publicationController.subscribe(url, params);
    }

    /**
     * Returns a 14sp light-font view for one per-plan offer line. Each call recreates the fonts
     * and layout params and stores them in the shared fields that addOfferText also reads.
     */
    private TextView createOfferTextView() {
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        offerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        offerLayoutParams.setMargins(0, 10, 0, 0);
        TextView issueMsgView = new TextView(this);
        issueMsgView.setLayoutParams(offerLayoutParams);
        issueMsgView.setTypeface(lightFont);
        issueMsgView.setTextSize(14);
        return issueMsgView;
    }

    /**
     * Reads the JSON object's "content" array and returns the "key" of its first element. Returns
     * "" when the array is empty or the text fails to parse.
     */
    private String parseFirstKey(String availableIds) {
        String nextPageKey = "";
        try {
            JSONArray array = new JSONObject(availableIds).getJSONArray("content");
            if (array != null && array.length() > 0) {
                return array.getJSONObject(0).getString("key");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nextPageKey;
    }

    /**
     * Fetches the next page of related sections when none is pending and the loader says more
     * exist. When there is nothing more, it returns without showing the loading row.
     */
    private void loadNextSections() {
        if (sectionsLoading) {
            return;
        }
        if (sectionLoader.getCanLoadMore()) {
            scrollLoadingLayout.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        // The key for the next page is taken from the last section of the current page, because
        // sections holds only the most recent page.
        if (sections != null && sections.size() > 0) {
            CatalogData section = sections.get(sections.size() - 1);
            nextPageKey = section.getUserName();
        }
        // The request starts 2000 ms after the loading row appears; nextPageKey is read when the
        // runnable runs, not when it is posted.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchSections(nextPageKey);
            }
        }, 2000);
    }

    /**
     * Marks loading as pending and requests sections for this title. The result arrives in onList,
     * or in onEmpty when there is none.
     */
    private void fetchSections(String key) {
        sectionsLoading = true;
        String url = "https://api.paperstack.example/v2/publicationsections/title_id/" + publicationId;
        sectionLoader.requestSections(url, key);
    }

    /**
     * Replaces any progress dialog already on screen with a new one and starts the wallet request
     * through a fresh WalletController. The controller is kept in purchaseRequest for the wallet
     * dialog.
     */
    private void startDigicaseBuy() {
        if (walletProgressDialog != null && walletProgressDialog.isShowing()) {
            walletProgressDialog.dismiss();
            walletProgressDialog = null;
        }
        if (walletProgressDialog == null) {
            walletProgressDialog = new ProgressDialog(activityContext);
        }
        walletProgressDialog.setMessage("Please wait");
        walletProgressDialog.show();
        purchaseRequest = new WalletController(activity);
        purchaseRequest.loadWallet();
    }

    /**
     * Logs through FirebaseEventLogger with a text made of the publication's getTermsUrl(),
     * getKeywords() and getCategory() values, the short description and a goto link for the name.
     */
    private void shareTitle() {
        FirebaseEventLogger.logEvent(activityContext, publication.getTermsUrl() + ' ' + publication.getKeywords()
            + ' ' + publication.getCategory(), publication.getShortDescription(), "http://www.paperstack.example/goto/t/" + publication.getName());
    }

    /**
     * Fills the title and issue description blocks as HTML with list-tag support. Each block has
     * expand and collapse buttons that swap with each other.
     */
    private void showDescriptions() {
        String titleDesc = publication.getShortDescription();
        String issueDesc = publication.getDescriptionHtml();

        // Only descriptions longer than 50 characters are shown, so a short blurb leaves the block
        // hidden.
        if (titleDesc != null && titleDesc.length() > 50) {
            titleDescLayout.setVisibility(View.VISIBLE);
            titleDescText.setText(Html.fromHtml(titleDesc, null, new ListTagHandler()));
            titleDescHeading.setText("About this " + publication.getCategory());
            // Starts collapsed at five lines. Expanding sets Integer.MAX_VALUE lines and
            // collapsing returns to five, and each change is logged.
            titleDescText.setMaxLines(5);
            expandTitleDescButton.setVisibility(View.VISIBLE);
            expandTitleDescButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    expandTitleDescButton.setVisibility(View.GONE);
                    hideTitleDescButton.setVisibility(View.VISIBLE);
                    String eventKey = "" + publication.getName() + ":" + publication.getTermsUrl();
                    RwHelper.logGaEvent(activityContext, eventKey, "expand", "PublicationActivity", 0);
                    titleDescText.setMaxLines(Integer.MAX_VALUE);
                }
            });
            hideTitleDescButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideTitleDescButton.setVisibility(View.GONE);
                    expandTitleDescButton.setVisibility(View.VISIBLE);
                    String eventKey = "" + publication.getName() + ":" + publication.getTermsUrl();
                    RwHelper.logGaEvent(activityContext, eventKey, "collapse", "PublicationActivity", 0);
                    titleDescText.setMaxLines(5);
                }
            });
        }
        if (issueDesc != null && issueDesc.length() > 50) {
            issueDescLayout.setVisibility(View.VISIBLE);
            issueDescText.setText(Html.fromHtml(issueDesc, null, new ListTagHandler()));
            issueDescText.setMaxLines(5);
            expandIssueDescButton.setVisibility(View.VISIBLE);
            expandIssueDescButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    expandIssueDescButton.setVisibility(View.GONE);
                    hideIssueDescButton.setVisibility(View.VISIBLE);
                    String eventKey = "" + publication.getName() + ":" + publication.getTermsUrl();
                    RwHelper.logGaEvent(activityContext, eventKey, "expand", "PublicationActivity", 0);
                    issueDescText.setMaxLines(Integer.MAX_VALUE);
                }
            });
            hideIssueDescButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideIssueDescButton.setVisibility(View.GONE);
                    expandIssueDescButton.setVisibility(View.VISIBLE);
                    String eventKey = "" + publication.getName() + ":" + publication.getTermsUrl();
                    RwHelper.logGaEvent(activityContext, eventKey, "collapse", "PublicationActivity", 0);
                    issueDescText.setMaxLines(5);
                }
            });
        }
    }

    /**
     * Lists the digicase bundles from publication.getStatus() as a JSON array, one inflated item
     * per entry in the app currency. It does nothing once the item is owned, because previewMode
     * is then false.
     */
    private void loadDigicase() {
        if (!previewMode) {
            return;
        }
        String status = publication.getStatus();
        // A null status or an empty array hides the container.
        if (status == null) {
            digicaseContainer.setVisibility(View.GONE);
            return;
        }
        try {
            // Any parse or field error below lands in the catch at the end, which hides the whole
            // container instead of showing a partial list.
            JSONArray digicaseArr = new JSONArray(status);
            if (digicaseArr.length() == 0) {
                digicaseContainer.setVisibility(View.GONE);
                return;
            }
            digicaseContainer.setVisibility(View.VISIBLE);
            // Old items are cleared first, so a repeat call does not add duplicate items.
            digicaseContainer.removeAllViews();
            RwHelper.logGaEvent(activityContext, "digicase_show", "click", "PublicationActivity", 0);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < digicaseArr.length(); i++) {
                final JSONObject digicaseObj = digicaseArr.getJSONObject(i);
                final String digicaseId = digicaseObj.getString("id");
                String digicaseCurrency = digicaseObj.getString("currency");
                Log.d("digicase>>", digicaseObj.getString("name"));
                Log.d("digicase>>currency", "app currency " + RalvotorApplication.currency + " >>digicase currency>> " + digicaseCurrency);
                // Only items priced in the app's currency are shown
                if (!digicaseCurrency.equalsIgnoreCase(RalvotorApplication.currency)) {
                    continue;
                }
                LinearLayout digicaseItemView = (LinearLayout) inflater.inflate(R.layout.digicase_item, digicaseContainer, false);
                ImageView itemImageView = digicaseItemView.findViewById(R.id.iv_item_image);
                MyTextView titleTxt = digicaseItemView.findViewById(R.id.tv_item_name);
                MyTextView authorTxt = digicaseItemView.findViewById(R.id.tv_item_features);
                MyTextView priceTxt = (MyTextView) digicaseItemView.findViewById(R.id.tv_item_price);
                final ProgressBar claimProgress = (ProgressBar) digicaseItemView.findViewById(R.id.progress);
                MyTextView totalTitlesTxt = (MyTextView) digicaseItemView.findViewById(R.id.tv_item_number);
                com.rey.material.widget.Button buyButton = digicaseItemView.findViewById(R.id.btn_digicase_buy);
                com.rey.material.widget.Button detailsButton = digicaseItemView.findViewById(R.id.btn_digicase_details);
                titleTxt.setText(digicaseObj.optString("name"));
                authorTxt.setText(Html.fromHtml(digicaseObj.optString("description")));
                String digicase_url = digicaseObj.getString("image");
                // A missing image falls back to the publication's 300-size image.
                if (digicase_url == null || digicase_url.isEmpty()) {
                    digicase_url = publication.getImageForSize("300");
                }
                totalTitlesTxt.setText("Publications : " + digicaseObj.optString("item_count"));
                // Amounts arrive in hundredths. For example, "49900" becomes 499.00 and "59900"
                // becomes 599.00.
                final double gross_amount = Double.parseDouble(digicaseObj.getString("gross_amount")) / 100;
                double amount = Double.parseDouble(digicaseObj.getString("amount")) / 100;
                String currencySymbol = "";
                // Only USD gets a "$ " prefix; other currencies show the bare number.
                if (digicaseCurrency.equalsIgnoreCase("USD")) {
                    currencySymbol = "$ ";
                }
                // A gross amount of zero or less shows "Free". If amount is above gross, amount is
                // struck from index 0 and gross appears below it, for example 599.00 struck over
                // 499.00. Otherwise only gross is shown.
                if (gross_amount > 0) {
                    if (amount > gross_amount) {
                        priceTxt.setText(currencySymbol + String.format("%.2f", Double.valueOf(amount)), TextView.BufferType.SPANNABLE);
                        int length = priceTxt.getText().length();
                        priceTxt.setText(priceTxt.getText() + System.getProperty("line.separator") + currencySymbol + String.format("%.2f", Double.valueOf(gross_amount)));
                        Spannable spannable = (Spannable) priceTxt.getText();
                        spannable.setSpan(new StrikethroughSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        priceTxt.setText(currencySymbol + String.format("%.2f", Double.valueOf(gross_amount)));
                    }
                } else {
                    priceTxt.setText("Free");
                }
                RwHelper.loadImage(activityContext, digicase_url, itemImageView, claimProgress);

                if (previewMode) {
                    buyButton.setEnabled(true);
                    buyButton.setClickable(true);
                    buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!RwHelper.isNetworkAvailable(activityContext)) {
                                RwHelper.showToast(activityContext, "No Network.Please try later");
                                return;
                            }
                            // A user who is not logged in goes to LoginActivity with
                            // publication_id and this screen finishes; this also holds for the
                            // details button below.
                            if (LoginPrefs.getUserData(activityContext) == null) {
                                RwHelper.showToast(activityContext, "Please login to buy");
                                Intent intent = new Intent(activityContext, LoginActivity.class);
                                intent.putExtra("publication_id", publication.getName());
                                startActivity(intent);
                                finish();
                            } else {
                                // A second tap is ignored until onJson or onProfile clears the
                                // flag.
                                if (digicaseBuyInProgress) {
                                    return;
                                }
                                digicaseBuyInProgress = true;
                                RwHelper.logGaEvent(activityContext, "digicase_buy", "click", "PublicationActivity", 0);
                                // The id and gross amount are kept in fields for the later wallet
                                // and checkout callbacks.
                                pendingDigicaseId = digicaseId;
                                digicaseAmount = gross_amount;
                                startDigicaseBuy();
                            }
                        }
                    });
                } else {
                    buyButton.setEnabled(false);
                    buyButton.setClickable(false);
                    buyButton.setBackgroundColor(getResources().getColor(R.color.grey));
                }
                // Opens DigicaseDetailActivity with the item's full JSON and the 300-size
                // publication image as a fallback.
                detailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!RwHelper.isNetworkAvailable(activityContext)) {
                            RwHelper.showToast(activityContext, "No Network.Please try later");
                            return;
                        }
                        if (LoginPrefs.getUserData(activityContext) == null) {
                            RwHelper.showToast(activityContext, "Please login to buy");
                            Intent intent = new Intent(activityContext, LoginActivity.class);
                            intent.putExtra("publication_id", publication.getName());
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, DigicaseDetailActivity.class);
                            intent.putExtra("digicaseObj", digicaseObj.toString());
                            intent.putExtra("default_img", publication.getImageForSize("300"));
                            activityContext.startActivity(intent);
                        }
                    }
                });
                digicaseContainer.addView(digicaseItemView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            digicaseContainer.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Makes the main image container 70% of the display height. For example, a 1920-pixel-tall
     * display gives (int)(1920 * 0.7) = 1344 pixels.
     */
    private void setBannerHeight() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Display display = ((WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = (int) (size.y * 0.7);
        params.height = height;
        mainImageContainer.setLayoutParams(params);
    }

    /**
     * A price of exactly zero turns off preview mode and labels the button "Read". Any other price
     * shows the plan prices.
     */
    private void updatePurchaseOptions() {
        if (price == 0d) {
            previewMode = false;
            updatePreviewButton();
        } else {
            showPlanPrices();
        }
    }

    /**
     * Loads the 600-size image, converted by RwHelper.toWebpCacheUrl, into the title image after
     * sizing its container.
     */
    private void loadTitleImage() {
        System.gc();
        RwHelper.toWebpCacheUrl(publication.getImageForSize("300"));
        String bannerImageUrl = RwHelper.toWebpCacheUrl(publication.getImageForSize("600"));
        setBannerHeight();
        RwHelper.loadImage(activityContext, bannerImageUrl, titleImage, null);
    }

    /**
     * Copies the loaded publication into the screen fields and views, then starts the dependent
     * requests: favourite, shelf, subscription status and a fresh reload.
     */
    private void bindPublication(OfferDetails volume) {
        publication = volume;
        // On null the publication field is still overwritten, a toast is shown and, when offline,
        // the retry snackbar appears; nothing else is bound.
        if (volume == null) {
            showToastShort("Unable to load publication");
            if (!RwHelper.isNetworkAvailable(activityContext)) {
                showNoNetworkSnackbar();
            }
            return;
        }
        publicationLoaded = true;
        String parameters = "" + publication.getName() + " : " + publication.getTermsUrl();
        RwHelper.logScreenView(activityContext, parameters);

        // Shared-element transition names exist only from API 21, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            titleImage.setTransitionName("title_image" + publication.getName());
        }
        contentType = publication.getShopName();
        publicationId = publication.getName();
        priceType = publication.getDetailText();
        String priceValue = publication.getBannerUrl();
        if (priceValue != null && !priceValue.isEmpty() && !priceValue.equalsIgnoreCase("null")) {
            price = Double.parseDouble(publication.getBannerUrl());
        } else {
            price = 0d;
        }
        issuePrice = publication.getGeneralValue("issue");
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        contentLayout.setVisibility(View.VISIBLE);

        if (subscriptionType != null) {
            subscriptionHeadingLayout.setVisibility(View.VISIBLE);
            subscriptionHeadingText.setText(subscriptionType);
        }
        setActionBarTitle();
        loadTitleImage();

        titleText.setText(publication.getTermsUrl());
        String date;
        // An empty getMerchantUrl() shows "Early Edition"; otherwise the value follows "Published
        // on: ".
        if (RwHelper.isNullOrEmpty(publication.getMerchantUrl())) {
            date = "Early Edition";
        } else {
            date = "Published on: " + publication.getMerchantUrl();
        }
        dateText.setText(date);
        publisherText.setText(publication.getAddress());
        // Prices or read mode are set up only when publication.isActive() is false.
        if (!publication.isActive()) {
            updatePurchaseOptions();
        }
        showOffers();
        checkFavourite();
        // The shelf check runs only for a priced item, so a free item never calls loadDigicase
        // from here.
        if (price > 0) {
            loadPurchaseStatus();
        }
        checkSubscription();
        // Requests the publication again. The response reaches onPublicationLoaded with
        // publicationLoaded already true, which leads to logViewAnalytics.
        publicationController.loadPublication(publicationId);
    }

    /**
     * Runs once per screen because of detailsLoaded. It fills the rating and descriptions, logs
     * the view events and starts the first related-sections page.
     */
    private void logViewAnalytics() {
        if (publication == null) {
            return;
        }
        if (detailsLoaded) {
            return;
        }
        detailsLoaded = true;
        shareTitle();
        ratingBar.setRating(publication.getRating());
        // The review count is shown only when positive, for example " (12)".
        if (publication.getReviewCount() > 0) {
            avgRatingText.setText(" (" + publication.getReviewCount() + ")");
        }
        // The recurring subscription row appears only when publication.getVerified() is true.
        if (publication.getVerified()) {
            recurringSubLayout.setVisibility(View.VISIBLE);
            recurringSubButton.setVisibility(View.VISIBLE);
        }

        showDescriptions();
        RwHelper.logCategoryEvent(activityContext, publication.getCategory(), "view");
        RwHelper.logAvailabilityEvent(activityContext, publication.getAvailableOn(), "view");

        // Publisher and publication_view events use lowercased values in Locale.ROOT, so casing
        // and device locale do not split the counts.
        Bundle bundle = new Bundle();
        bundle.putString("publisher_name", RwHelper.sanitizeEventName(publication.getAddress()));
        RwHelper.logEventWithBundle(activityContext, "publisher", bundle);
        Bundle publicationBundle = new Bundle();
        publicationBundle.putString("item_id", publication.getName().toLowerCase(Locale.ROOT));
        publicationBundle.putString("item_name", publication.getTermsUrl().toLowerCase(Locale.ROOT));
        publicationBundle.putString("item_type", publication.getCategory().toLowerCase(Locale.ROOT));
        if (!TextUtils.isEmpty(publication.getTags())) {
            publicationBundle.putString("tag_list", publication.getTags().toLowerCase(Locale.ROOT));
        }
        publicationBundle.putString("language", publication.getKeywords().toLowerCase(Locale.ROOT));
        publicationBundle.putString("publisher", publication.getAddress().toLowerCase(Locale.ROOT));
        RwHelper.logEventWithBundle(activityContext, "publication_view", publicationBundle);
        loadNextSections();
    }

    /**
     * Replaces the spinner with the read button labelled "Preview" or "Read". A view_item event
     * with the price, name and id is logged only in preview mode.
     */
    private void updatePreviewButton() {
        readProgress.setVisibility(View.GONE);
        pdfButton.setVisibility(View.VISIBLE);
        String button_text = previewMode ? "Preview" : "Read";
        if (previewMode) {
            ArrayList<Bundle> productBundles = new ArrayList<>();
            Bundle productBundle = new Bundle();
            productBundle.putString("price", publication.getBannerUrl());
            productBundle.putString("item_name", publication.getTermsUrl());
            productBundle.putString("item_id", publication.getName());
            productBundles.add(productBundle);
            Bundle siteData = new Bundle();
            siteData.putParcelableArrayList("items", productBundles);
            RwHelper.logEventWithBundle(activityContext, "view_item", siteData);
        }
        pdfButton.setText(button_text);
    }

    /**
     * Turns each section of the current page into a view, choosing the builder method by the
     * section's getUserId(), and appends it to the content layout.
     */
    private void addSectionViews() {
        for (int i = 0; i < sections.size(); i++) {
            CatalogData section = sections.get(i);
            String userId = section.getUserId();
            HomeSectionsBuilder builder = new HomeSectionsBuilder(activityContext, contentType, publication.getOfferId());
            // The previous-issues gallery is built with buildTitleSection and gets no top ad.
            if (userId.equalsIgnoreCase("previous-issues-gallery")) {
                LinearLayout layout = builder.buildTitleSection(section, publication.getOfferId());
                if (layout != null) {
                    contentLayout.addView(layout);
                }
            }
            // These six gallery ids share buildPreviousIssuesSection, with loadTopAd called before
            // each view is added.
            if (userId.equalsIgnoreCase("title-tag-gallery") || userId.equalsIgnoreCase("title-deals")
                || userId.equalsIgnoreCase("title-publisher-gallery") ||
                userId.equalsIgnoreCase("title-just-published-gallery")
                || userId.equalsIgnoreCase("also-bought") || userId.equalsIgnoreCase("other-publications")) {
                if (userId.equalsIgnoreCase("other-publications")) {
                    ArrayList<OfferDetails> displayItems = section.getTitles();
                    // "other-publications" is skipped when it has one title or none.
                    if (displayItems == null || displayItems.size() <= 1) {
                        continue;
                    }
                }
                LinearLayout layout = builder.buildPreviousIssuesSection(section);
                if (layout != null) {
                    loadTopAd();
                    contentLayout.addView(layout);
                }
            }
            if (userId.equalsIgnoreCase("title-clips")) {
                if (publication == null) {
                    // A null publication ends the whole loop here, not just this section.
                    return;
                }
                LinearLayout layout = builder.buildClipsSection(section, publication.getName(), publication.getTermsUrl());
                if (layout != null) {
                    loadTopAd();
                    contentLayout.addView(layout);
                }
            }
        }
    }

    // Plan ids: 1 single issue, 5 one month, 2 three months, 3 six months, 4 twelve months
    private void highlightSelectedPlan() {
        // Only the selected button gets the selected drawable; the others keep their current
        // background. Any unknown id falls back to the single-issue button.
        switch (selectedPlan) {
            case 1:
                singleIssueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_btn));
                break;
            case 5:
                oneMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_btn));
                break;
            case 2:
                threeMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_btn));
                break;
            case 3:
                sixMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_btn));
                break;
            case 4:
                yearPlanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_btn));
                break;
            default:
                singleIssueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_btn));
                break;
        }
    }

    /**
     * Does nothing unless the response has a "status" key. For free titles, data.subscribed picks
     * which of the two buttons is shown. For paid titles, the subscription row is shown with
     * "Extend" or "Renew" text.
     */
    public void onSubscriptionStatus(JSONObject response) {
        JSONObject jObject;

        if (response != null) {
            if (response.has("status")) {
                if (priceType != null && priceType.equalsIgnoreCase("free")) {
                    try {
                        jObject = response.getJSONObject("data");
                        if (jObject.getBoolean("subscribed")) {
                            subscribeButton.setVisibility(View.GONE);
                            unsubscribeButton.setVisibility(View.VISIBLE);
                        } else {
                            subscribeButton.setVisibility(View.VISIBLE);
                            unsubscribeButton.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (priceType != null && priceType.equalsIgnoreCase("paid")) {
                    TextView subscription_txt1 = (MyTextView) findViewById(R.id.tv_subscription_txt);
                    try {
                        jObject = response.getJSONObject("data");
                        if (jObject.getBoolean("subscribed")) {
                            freeSubscriptionLayout.setVisibility(View.VISIBLE);
                            subscribeButton.setVisibility(View.GONE);
                            subscribeButton.setVisibility(View.GONE);
                            subscription_txt1.setText("Extend Subscription");
                        } else {
                            String start_date = jObject.getString("start_date");
                            String end_date = jObject.getString("end_date");
                            // Renew is offered only when the user is not subscribed but both
                            // start_date and end_date are present and not the text "null".
                            if (start_date != null && end_date != null && !start_date.equalsIgnoreCase("null") && !end_date.equalsIgnoreCase("null")) {
                                freeSubscriptionLayout.setVisibility(View.VISIBLE);
                                subscription_txt1.setText("Renew Subscription");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Clears the in-progress flag and the progress dialog first, so a later tap can retry even
     * after an error. It then sets the buttons from data.result for the action in pendingAction.
     */
    public void onSubscribeResult(JSONObject response) {
        subscribeInProgress = false;
        if (subscribeProgressDialog != null && subscribeProgressDialog.isShowing()) {
            subscribeProgressDialog.dismiss();
        }
        if (response == null) {
            // The message is built by appending "ing" to pendingAction.
            RwHelper.showToast(activityContext, "error in " + pendingAction + "ing.Please try after some time.");
            return;
        }
        try {
            if (response.has("status")) {
                if (response.getBoolean("status")) {
                    JSONObject data = response.getJSONObject("data");
                    if (pendingAction.equalsIgnoreCase("subscribe")) {
                        if (data.getBoolean("result")) {
                            showToastShort("Subscribed");
                            subscribeButton.setVisibility(View.GONE);
                            unsubscribeButton.setVisibility(View.VISIBLE);
                        } else {
                            subscribeButton.setVisibility(View.VISIBLE);
                            unsubscribeButton.setVisibility(View.GONE);
                        }
                    } else if (pendingAction.equalsIgnoreCase("unsubscribe")) {
                        if (data.getBoolean("result")) {
                            showToastShort("Unsubscribed");
                            subscribeButton.setVisibility(View.VISIBLE);
                            unsubscribeButton.setVisibility(View.GONE);
                        } else {
                            subscribeButton.setVisibility(View.GONE);
                            unsubscribeButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    JSONObject errorObj = response.getJSONObject("error");
                    // When the error code equals "1101", the toast reads "Already " followed by
                    // the action; any other code gets the generic error text.
                    if (errorObj.has("code") && errorObj.getString("code").equalsIgnoreCase("1101")) {
                        showToastShort("Already " + pendingAction + "");
                    } else {
                        showToastShort("error in " + pendingAction + "ing.Please try after some time.");
                    }
                }
            } else {
                showToastShort("error in " + pendingAction + "ing.Please try after some time.");
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Shows an alert whose single Login button opens LoginActivity.
     */
    public void showLoginAlert(String title, String b) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();

        dialog.setTitle(title);
        dialog.setMessage(b);
        dialog.setButton("Login", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    public void onFlag(Boolean available) {
        Log.d("activity tracked >> ", "title_view " + available);
    }

    @Override
    public void onSettings(JSONObject ret) {
        if (walletProgressDialog != null && walletProgressDialog.isShowing()) {
            walletProgressDialog.dismiss();
            walletProgressDialog = null;
        }
        try {
            if (ret != null && ret.has("status") && ret.getBoolean("status")) {
                Toast.makeText(activity, "Purchase successful. Item(s) added to your shelf.", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(activity, ShelfActivity.class);
                startActivity(intent);
                activity.finish();
            } else {
                RwHelper.showToast(activityContext, "Please try later");
            }
        } catch (Exception e) {
            RwHelper.showToast(activityContext, "Please try later");
        }
    }

    @Override
    public void onJson(JSONObject response) {
        digicaseBuyInProgress = false;
        if (response == null) {
            RwHelper.showToast(activityContext, "Please try later");
        } else {
            try {
                if (response.has("status") && response.getBoolean("status")) {
                    if (response.has("data")) {
                        JSONObject jdata = response.getJSONObject("data");
                        if (jdata.has("link")) {
                            String link = jdata.getString("link");
                            if (link != null && !link.isEmpty()) {
                                String finalUrl = RwHelper.buildCheckoutUrl(link, pendingDigicaseId);
                                // A null URL from buildCheckoutUrl is treated like a failed
                                // response.
                                if (finalUrl == null) {
                                    RwHelper.showToast(activityContext, "Please try later");
                                } else {
                                    Intent intent = new Intent(activity, CheckoutActivity.class);
                                    intent.putExtra("digicase_checkout", true);
                                    intent.putExtra("digicase_checkout_url", finalUrl);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                RwHelper.showToast(activityContext, "Please try later");
                            }
                        } else {
                            RwHelper.showToast(activityContext, "Please try later");
                        }
                    } else {
                        RwHelper.showToast(activityContext, "Please try later");
                    }
                } else {
                    RwHelper.showToast(activityContext, "Please try later");
                }
            } catch (Exception e) {
                RwHelper.showToast(activityContext, "Please try later");
            }
        }
    }

    /**
     * Replaces any wallet dialog already showing and clears the progress dialog before showing a
     * new WalletDialog.
     */
    public void showWalletDialog() {
        if (walletDialog != null) {
            walletDialog.dismiss();
        }
        if (walletProgressDialog != null && walletProgressDialog.isShowing()) {
            walletProgressDialog.dismiss();
            walletProgressDialog = null;
        }
        walletDialog = new WalletDialog(activity);
        walletDialog.show();
    }

    @Override
    public void onList(ArrayList<CatalogData> sections) {
        sectionsLoading = false;
        scrollLoadingLayout.setVisibility(View.GONE);
        this.sections = sections;
        addSectionViews();
        parseFirstKey(publication.getAvailableOn());
    }

    @Override
    public void onProfile(DisplayScale displayScale) {
        if (walletProgressDialog != null && walletProgressDialog.isShowing()) {
            walletProgressDialog.dismiss();
            walletProgressDialog = null;
        }
        digicaseBuyInProgress = false;
        if (displayScale == null || displayScale.getScale() <= 0) {
            refreshWallet();
        } else {
            showWalletDialog();
            RwHelper.logGaEvent(activityContext, "walletpopup_digicase", "open", "PublicationActivity", 0);
        }
    }

    /**
     * Handles both the favourite check and the favourite change. A successful data.result flips
     * isFavourite and swaps the icon, and toasts appear only after favouriteChanged is set.
     */
    public void onFavouriteResult(JSONObject result, String volley_tag) {
        favouriteIcon.setVisibility(View.VISIBLE);
        try {
            if (result != null && result.has("status") && result.getBoolean("status")) {
                JSONObject data = result.getJSONObject("data");
                if (data.has("result") && data.getBoolean("result")) {
                    // The new state is the opposite of the old one. For example, isFavourite TRUE
                    // becomes FALSE and the icon changes to the add image.
                    if (isFavourite) {
                        if (favouriteChanged) {
                            RwHelper.showToast(activityContext, "Removed from favourites");
                        }
                        isFavourite = Boolean.FALSE;
                        favouriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.favourite_add));
                        String eventKey = "favourite_remove : " + publication.getTermsUrl();
                        RwHelper.logGaEvent(activityContext, eventKey, "clicked", "PublicationActivity", 0);
                    } else {
                        if (favouriteChanged) {
                            RwHelper.showToast(activityContext, "Added to favourites");
                        }
                        isFavourite = Boolean.TRUE;
                        favouriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.favourite_remove));
                        String eventKey = "favourite_add : " + publication.getTermsUrl();
                        RwHelper.logGaEvent(activityContext, eventKey, "clicked", "PublicationActivity", 0);
                    }
                    // Set after any successful result, so every later result shows a toast.
                    favouriteChanged = Boolean.TRUE;
                } else if (favouriteChanged) {
                    RwHelper.showToast(activityContext, "Please try later.");
                }
            } else if (!volley_tag.equalsIgnoreCase("volleytag.check.favourite.url")) {
                showToastShort("Please try later");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every tappable view of this screen, comparing the tapped view by identity. Each
     * branch is a separate if, so only the matching branches run.
     */
    public void onClick(View v) {
        if (v == pdfButton) {
            // When offline in preview mode, this only shows a toast; the openVolume call below
            // still runs.
            if (previewMode) {
                if (!RwHelper.isNetworkAvailable(activityContext)) {
                    showToastShort("No Network");
                }
            }
            new AnalyticsTracker(activityContext).openVolume("" + publication.getOfferId(), previewMode, publication.getShopName(), publication.getAvailableOn()
                , publication.getCategory());
            try {
                // Read-mode opens also log a "read" event with lowercased item data and a Firebase
                // event.
                if (!previewMode) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", publication.getName().toLowerCase(Locale.ROOT));
                    bundle.putString("item_name", publication.getTermsUrl().toLowerCase(Locale.ROOT));
                    bundle.putString("item_type", publication.getCategory().toLowerCase(Locale.ROOT));
                    if (!TextUtils.isEmpty(publication.getTags())) {
                        bundle.putString("tag_list", publication.getTags().toLowerCase(Locale.ROOT));
                    }
                    bundle.putString("language", publication.getKeywords().toLowerCase(Locale.ROOT));
                    bundle.putString("publisher", publication.getAddress().toLowerCase(Locale.ROOT));
                    RwHelper.logEventWithBundle(activityContext, "read", bundle);
                    String uuid = RwHelper.sanitizeEventName("Free_Content_Read");
                    RwHelper.logFirebaseEvent(activityContext, uuid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (v == unsubscribeButton || v == subscribeButton) {
            handleSubscribe(v);
        }
        // Tapping any plan first resets all five plan buttons, so only the new choice looks
        // selected.
        if (v == singleIssueButton
            || v == oneMonthButton || v == threeMonthButton || v == sixMonthButton || v == yearPlanButton) {
            singleIssueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default));
            oneMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default));
            threeMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default));
            sixMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default));
            yearPlanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default));
        }
        if (v == singleIssueButton) {
            singleIssueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_btn));
            selectedPlan = 1;
        } else if (v == oneMonthButton) {
            oneMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_btn));
            selectedPlan = 5;
        } else if (v == threeMonthButton) {
            threeMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_btn));
            selectedPlan = 2;
        } else if (v == sixMonthButton) {
            sixMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_btn));
            selectedPlan = 3;
        } else if (v == yearPlanButton) {
            yearPlanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_btn));
            selectedPlan = 4;
        }
        // The cart button re-marks the selected plan and sends its id; without an earlier plan tap
        // this is 1.
        if (v == addToCartButton) {
            highlightSelectedPlan();
            addToCart(selectedPlan);
        }
        if (v == favouriteIcon) {
            toggleFavourite();
        }
        if (v == ratingLayout) {
            String eventKey = "" + publication.getName() + ":" + publication.getTermsUrl();
            RwHelper.logGaEvent(activityContext, eventKey, "open", "PublicationActivity", 0);
            showRatingDialog();
        }
        if (v == publisherText) {
            Intent intent = new Intent(activityContext, PublisherActivity.class);
            // The publisher screen receives getViewCount() as publisher_id and an empty publisher
            // name.
            intent.putExtra("publisher_id", "" + publication.getViewCount());
            intent.putExtra("publisher_name", "");
            activityContext.startActivity(intent);
        }
        if (v == recurringSubButton) {
            Intent intent = new Intent(activityContext, WebActivity.class);
            // The subscription URL joins the fixed segment "15" and the publication id.
            String url = "https://www.paperstack.example/buy/subscription/" + "15" + "/" + publicationId;
            intent.putExtra("url", url);
            intent.putExtra("open_web_view", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publication);
        super.initActivity(" ");
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        activity = this;
        activityContext = this;
        publication = (OfferDetails) extras.getSerializable("publication");
        publicationId = extras.getString("publication_id", null);

        subscriptionType = extras.getString("subscription_type", null);
        // Ad slots are taken only when the config has both sections and a publication entry.
        if (AppConfig.getInstance().getSections() != null && AppConfig.getInstance().getSections().getPublication() != null) {
            adSlots = AppConfig.getInstance().getSections().getPublication();
        }
        // Views and controllers must exist before bindPublication, which writes into views and
        // calls the controller.
        setupDrawer();
        publicationController = new ContentLoader(this);
        sectionLoader = new SectionsController(this);
        // A passed publication is bound right away and refreshed later; with only an id, the
        // spinner stays until onPublicationLoaded.
        if (publication != null) {
            bindPublication(publication);
        } else if (publicationId != null) {
            publicationController.loadPublication(publicationId);
        }
        logTitleView();
        // The handler used by loadNextSections for its two-second delay.
        uiHandler = new Handler();
        loadBottomAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater smenuInflater = getMenuInflater();
        smenuInflater.inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            // Without a loaded publication, share does nothing beyond the default handling.
            if (publication == null) {
                return super.onOptionsItemSelected(item);
            }
            String shareLink = createDynamicLink("https://www.paperstack.example/goto/t/" + publication.getName());
            String storeLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
            String shareText = publication.getTermsUrl() + ' ' + publication.getCategory() + " on paperstack- " + shareLink + " .Download paperstack app & read newspapers, magazines, books & comics online & offline. Download now ! " + storeLink;
            this.smsText = this.emailBody = shareText;
            this.emailSubject = "Read " + publication.getTermsUrl() + " on paperstack android app";
            this.shareCaption = publication.getSessionKey();
            this.twitterText = "Read " + publication.getTermsUrl() + " on @mypaperstack " + shareLink + ".  Downloadapp- " + storeLink;
            this.facebookText = shareText;
            logShareEvent(publication.getName(), publication.getLongDescription());
            shareViaIntents();
            String eventKey = "share-title : " + publicationId + " : " + publication.getTermsUrl();
            RwHelper.logGaEvent(activityContext, eventKey, "clicked", "PublicationActivity", 0);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-marks the selected plan when returning to the screen.
        highlightSelectedPlan();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handles each publication response. A null response shows the no-data text only if nothing
     * was bound. A non-null response binds on the first arrival, then refreshes the publication
     * and runs the one-time analytics.
     */
    public void onPublicationLoaded(OfferDetails volume) {
        if (volume == null) {
            loadingView.setVisibility(View.GONE);
            if (!publicationLoaded) {
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText(R.string.no_data_txt);
                if (!RwHelper.isNetworkAvailable(activityContext)) {
                    showNoNetworkSnackbar();
                }
            }
        } else {
            if (!publicationLoaded) {
                bindPublication(volume);
            }
            // The getAvailableOn() value of the already bound publication is copied onto the new
            // one, because the reload may not carry the same value.
            String tt = publication.getAvailableOn();
            publication = volume;
            publication.setAvailableOn(tt);
            logViewAnalytics();
        }
    }

    /**
     * Turns off preview mode when the shelf check says the user owns the item. Then it updates the
     * read button and the digicase list, on errors too.
     */
    public void onShelfCheckResult(JSONObject response) {
        try {
            if (response != null && response.has("status") && response.getBoolean("status")) {
                JSONObject data = response.getJSONObject("data");
                if (data.has("result") && data.getBoolean("result")) {
                    previewMode = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updatePreviewButton();
        loadDigicase();
    }

    @Override
    public void onEmpty() {
        sectionsLoading = false;
        scrollLoadingLayout.setVisibility(View.GONE);
        if (!RwHelper.isNetworkAvailable(activityContext)) {
            showToastShort("No Network");
        }
    }

    /**
     * Closes the rating dialog whatever the result. On success it updates the stars from
     * data.rating and the count from data.rate_count.
     */
    public void onRateResult(JSONObject response) {
        if (ratingDialog != null && ratingDialog.isShowing()) {
            ratingDialog.dismiss();
        }
        if (response == null) {
            RwHelper.showToast(activityContext, "Please try later.Rating not saved");
        } else {
            try {
                if (response.has("status") && response.getBoolean("status")) {
                    JSONObject dataObj = response.getJSONObject("data");
                    if (dataObj.getBoolean("result")) {
                        RwHelper.showToast(activityContext, "rated successfully");
                        if (dataObj.has("rating")) {
                            ratingBar.setRating(dataObj.getInt("rating"));
                        }
                        if (dataObj.has("rate_count")) {
                            avgRatingText.setText(" (" + dataObj.getInt("rate_count") + ")");
                        }
                    }
                } else {
                    RwHelper.showToast(activityContext, "Please try later.Rating not saved");
                }
            } catch (Exception e) {
                // A JSON error ends the method silently, without a toast.
                return;
            }
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
    }

    public void onParsed(SectionParser parsed) {
    }

    @Override
    public void onToggle(boolean available) {
    }

    @Override
    public void onEntries(ArrayList<BannerSize> list) {
    }

    /**
     * Wallet payment dialog for a digicase. It shows the order total and the balance from
     * DisplayScale, and offers either a wallet payment or a recharge. The other payment options
     * lead to the checkout link instead.
     */
    class WalletDialog extends Dialog {
        public WalletDialog(Context context) {
            super(activityContext);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.cart_wallet_dialog);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = getWindow();
            lp.copyFrom(window.getAttributes());
            // This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // Total taken from digicaseAmount, which the buy button stored.
            Double orderTotal = digicaseAmount;

            MyTextView fy = (MyTextView) findViewById(R.id.mtv_order_total);
            fy.setText("" + String.format("%.2f", orderTotal));
            DisplayScale ds = DisplayScale.getInstance();
            fy = (MyTextView) findViewById(R.id.mtv_wallet_balance);
            // The balance shown is DisplayScale.getInstance().getScale(), formatted to two
            // decimals.
            fy.setText(String.format("%.2f", ds.getScale()));
            ((MyTextView) findViewById(R.id.mtv_payment_options)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshWallet();
                        RwHelper.logGaEvent(activityContext, "walletpopup:paybyotheroptions_digicase", "click", "CartActivity", 0);
                        dismiss();
                    }
                });
            ((MyTextView) findViewById(R.id.mtv_coupon_code_message)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshWallet();
                        RwHelper.logGaEvent(activityContext, "walletpopup:paybyotheroptions_digicase", "click", "CartActivity", 0);
                        dismiss();
                    }
                });
            LinearLayout ll = (LinearLayout) findViewById(R.id.ll_pay_by_wallet);
            Button btn = (Button) findViewById(R.id.btn_wallet_submit);
            TextView textView = (TextView) findViewById(R.id.tv_wallet_msg);
            // With a balance of 100.00 and a total of 149.00, the button reads "Buy more credits"
            // and opens WalletRechargeActivity; a balance of 149.00 or more offers "Pay via
            // Wallet".
            if (ds.getScale().floatValue() < orderTotal) {
                btn.setText("Buy more credits");
                textView.setVisibility(View.GONE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!RwHelper.isNetworkAvailable(activityContext)) {
                            showToastShort("No Network");
                            return;
                        }
                        Intent intent = new Intent(activity, WalletRechargeActivity.class);
                        startActivity(intent);
                        dismiss();
                    }
                });
            } else {
                // Paying needs the network; it shows a progress dialog and buys pendingDigicaseId
                // through purchaseRequest, and the result comes back in onSettings.
                btn.setText("Pay via Wallet");
                textView.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!RwHelper.isNetworkAvailable(activityContext)) {
                            showToastShort("No Network");
                            return;
                        }
                        if (walletProgressDialog == null) {
                            walletProgressDialog = new ProgressDialog(activityContext);
                        }
                        walletProgressDialog.setMessage("Please wait");
                        walletProgressDialog.show();
                        purchaseRequest.purchaseDigicase(pendingDigicaseId);
                        dismiss();
                    }
                });
            }
        }
    }
}
