/*
 * Shows one digicase, described by a JSON object passed in the launch intent, with its price,
 * picture and issue grid, and runs its purchase. onCreate parses the JSON, fills the view and asks
 * ContentLoader for the item detail; showIssues fills the grid from a list of offers. Tapping buy,
 * for a logged-in user, stores the item id and price and asks WalletController to load the wallet.
 * onProfile then opens WalletDialog when the returned scale is positive, or else starts checkout
 * through ContentLoader. onJson turns a checkout reply into a CheckoutActivity launch, and
 * onSettings turns a true status into a move to the shelf, with purchasing, itemId, orderTotal,
 * purchasePresenter and progressDialog shared across these steps.
 */
package com.ralvotor.app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotor.app.R;
import com.ralvotor.app.core.DisplayScale;
import com.ralvotor.app.core.BannerSize;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.core.ContentLoader;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.views.MyTextView;
import com.rey.material.widget.Button;

import app.account.WalletController;
import app.account.RwHelper;
import app.listener.JsonListener;
import app.listener.SettingsListener;
import app.adapter.IssueListAdapter2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DigicaseDetailActivity extends MyActivity implements JsonListener, SettingsListener
{
    private Context context;
    private DigicaseDetailActivity activity;
    /**
     * Parsed from the digicaseObj extra in onCreate; populateItemView reads id, currency, name,
     * description, image, item_count, gross_amount and amount from it.
     */
    private JSONObject itemJson;
    private WalletController purchasePresenter;
    private ProgressDialog progressDialog;
    private GridView issuesGrid;
    /**
     * Set by the buy button and cleared in onJson and onProfile, so repeated taps start only one
     * purchase at a time.
     */
    private boolean purchasing  = false;
    /**
     * Filled from the JSON id when buy is tapped; the wallet pay button and the checkout URL both
     * use it.
     */
    private String itemId = null;
    /**
     * Fallback picture URL from the default_img extra, used when the JSON image is empty.
     */
    private String defaultImage = "";
    /**
     * Price in whole currency units, copied from the computed total when buy is tapped and shown
     * by WalletDialog.
     */
    private double orderTotal;
    private WalletDialog walletDialog;

    private void showPaymentOptions()
    {
        // context holds this activity, so the cast passes the activity itself to the loader.
        new ContentLoader().initDigicaseCheckout((DigicaseDetailActivity)context);
    }

    private void showPaymentOptionsForItem(String itemId)
    {
        new ContentLoader().fetchDigicaseDetail((DigicaseDetailActivity)context, itemId);
    }

    /**
     * Any spinner already showing is dismissed and dropped first, so only one is shown per
     * request. A fresh WalletController is made for each load, and the wallet dialog's pay button
     * later reuses it for the purchase.
     */
    private void showPurchaseProgress()
    {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (null == progressDialog)
        {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        purchasePresenter = new WalletController(activity);
        purchasePresenter.loadWallet();
    }

    private void updateGridColumns()
    {
        int screenWidth = RwHelper.getDisplayMetrics2(context).widthPixels;
        // Tablets always get three columns; phones get a count that RwHelper derives from the
        // screen width in pixels.
        int isTablet = getResources().getBoolean(R.bool.isTablet) ? 3 : RwHelper.getGridScale(screenWidth);
        issuesGrid.setNumColumns(isTablet);
        issuesGrid.invalidate();
    }

    private void populateItemView()
    {
        // Without item data the screen has nothing to show, so it closes with a message.
        if (itemJson == null) {
            RwHelper.showToast(context, "Please try later");
            finish();
            return;
        }
        try
        {
            final String id = itemJson.getString("id");
            // Uses the rupee prefix unless the currency field is USD in any letter case.
            String currency = "₹ ";
            if (itemJson.getString("currency").equalsIgnoreCase("USD")) {
                currency = "$ ";
            }
            Log.d("digicase>>", itemJson.getString("name"));
            ImageView itemImage = (ImageView) findViewById(R.id.iv_item_image);
            MyTextView nameText = (MyTextView) findViewById(R.id.tv_item_name);
            MyTextView descriptionText = (MyTextView) findViewById(R.id.tv_item_features);
            MyTextView priceText = (MyTextView) findViewById(R.id.tv_item_price);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
            Button button = (Button) findViewById(R.id.btn_digicase_buy);
            MyTextView itemCountText = (MyTextView) findViewById(R.id.tv_item_number);
            nameText.setText(itemJson.optString("name"));
            descriptionText.setText(Html.fromHtml(itemJson.optString("description")));
            String url = itemJson.getString("image");
            // An empty image value falls back to the default_img picture.
            if (url == null || url.isEmpty()) {url = defaultImage;}
            itemCountText.setText("Publications : " +  itemJson.optString("item_count"));
            // Both fields are stored in hundredths; for example, gross_amount "19900" gives a
            // total of 199.00. A missing field throws JSONException, which the catch below logs.
            double total = Double.parseDouble(itemJson.getString("gross_amount")) / 100;
            double amount = Double.parseDouble(itemJson.getString("amount")) / 100;
            // total, taken from gross_amount, is the price charged and stored as orderTotal; a
            // zero or negative total shows as Free.
            if (total > 0) {
                if (amount > total) {
                    // show the higher amount struck through, followed by the actual price
                    priceText.setText(currency + String.format("%.2f", amount), TextView.BufferType.SPANNABLE);
                    // length covers only the first price, so only that part is struck. With amount
                    // 299.00 and total 199.00 the text becomes "₹ 299.00  ₹ 199.00", and the first
                    // 8 characters get the strikethrough.
                    int length = priceText.getText().length();
                    priceText.setText(priceText.getText() + "  " + currency + String.format("%.2f", total));
                    ((Spannable)priceText.getText()).setSpan(new StrikethroughSpan(),0, length, 33);
                } else {
                    priceText.setText(currency + String.format("%.2f", total));
                }
            } else {
                priceText.setText("Free");
            }
            RwHelper.loadImage(context, url, itemImage, progressBar);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Buying requires login; otherwise the login screen opens and nothing else
                    // changes.
                    if (LoginPrefs.getUserData(context) == null) {
                        RwHelper.showToast(context,"Please login to buy");
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                    // Ignores taps while a purchase is already under way.
                    if (purchasing) {
                        return;
                    }
                    purchasing = true;
                    RwHelper.logGaEvent(context, "digicase_buy", "click", "PublicationActivity", 0);
                    // Saved for the later steps: itemId for checkout and the wallet purchase,
                    // orderTotal for the wallet dialog.
                    itemId = id;
                    orderTotal = total;
                    showPurchaseProgress();

                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any open wallet dialog and closes the spinner before showing a fresh dialog built
     * from the current orderTotal.
     */
    public void showWalletDialog()
    {
        if (null != walletDialog) {
            walletDialog.dismiss();
        }
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        walletDialog = new WalletDialog(activity);
        walletDialog.show();
    }

    @Override
    public void onSettings(JSONObject result) {
        // The spinner opened by the wallet pay button closes whatever the reply.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        try {
            // Anything other than a true status, including a null reply or a missing key, ends
            // with a retry message and keeps the user here.
            if (result == null || !result.has("status") || !result.getBoolean("status")) {
                RwHelper.showToast(context, "Please try later");
                return;
            }
            Toast.makeText(activity, "Purchase successful. Item(s) added to your shelf.", Toast.LENGTH_LONG).show();
            Intent intent1 = new Intent(activity, ShelfActivity.class);
            startActivity(intent1);
            // Success sends the user to the shelf and closes this screen.
            activity.finish();
        } catch (Exception e) {
            RwHelper.showToast(context, "Please try later");
        }
    }

    public void showIssues(ArrayList<OfferDetails> result)
    {
        View progressView = findViewById(R.id.progress_view);
        // The spinner hides before the empty check, so an empty list leaves the grid area blank
        // and shows a message.
        progressView.setVisibility(View.GONE);
        if (result == null || result.isEmpty()) {
            RwHelper.showToast(context,"Please try later");
            return;
        }
        issuesGrid = (GridView) findViewById(R.id.gvIssues);
        // issuesGrid is assigned only here, and updateGridColumns depends on it.
        updateGridColumns();
        IssueListAdapter2 mAdapter = new IssueListAdapter2(context, result, true);
        issuesGrid.setAdapter(mAdapter);
    }

    @Override
    public void onToggle(boolean isEnabled) {

    }

    @Override
    public void onEntries(ArrayList<BannerSize> result) {

    }

    @Override
    public void onJson(JSONObject result)
    {
        // Cleared first so the buy button works again whatever the reply holds.
        purchasing = false;
        if (result == null) {
            RwHelper.showToast(context,"Please try later");
            return;
        }
        try {
            // Checkout needs a true status, a data object with a non-empty link, and a URL built
            // from that link and itemId. A failure at any step shows the same retry message.
            if (!result.has("status") || !result.getBoolean("status") || !result.has("data")) {
                RwHelper.showToast(context,"Please try later");
                return;
            }
            JSONObject data = result.getJSONObject("data");
            if (!data.has("link")) {
                RwHelper.showToast(context,"Please try later");
                return;
            }
            String redirect = data.getString("link");
            if (redirect == null || redirect.isEmpty()) {
                RwHelper.showToast(context,"Please try later");
                return;
            }
            String url = RwHelper.buildCheckoutUrl(redirect, itemId);
            if (url == null) {
                RwHelper.showToast(context,"Please try later");
                return;
            }
            Intent intent = new Intent(activity, CheckoutActivity.class);
            // The extras tell CheckoutActivity that this is a digicase checkout and which URL to
            // load; this screen then closes.
            intent.putExtra("digicase_checkout", true);
            intent.putExtra("digicase_checkout_url", url);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            RwHelper.showToast(context,"Please try later");
        }
    }

    @Override
    public void onProfile(DisplayScale result) {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Buy is enabled again here too, since this reply ends the wallet lookup.
        purchasing = false;
        // A null result or a scale of zero skips the wallet and goes straight to the other payment
        // options.
        if (result != null && result.getScale() > 0) {
            showWalletDialog();
            RwHelper.logGaEvent(context, "walletpopup_digicase", "open", "PublicationActivity", 0);
        } else {
            showPaymentOptions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;
        setContentView(R.layout.digicase_detail_view);
        Bundle extras = getIntent().getExtras();
        // The screen needs the digicaseObj extra; if the extras or that key are missing, it closes
        // with a message.
        if (extras == null) {
            RwHelper.showToast(context,"Please try later");
            finish();
            return;
        }
        String jsonInfo = extras.getString("digicaseObj", null);
        defaultImage = extras.getString("default_img", "");
        if (null == jsonInfo) {
            RwHelper.showToast(context,"Please try later");
            finish();
            return;
        }
        super.initActivity("");
        // Created up front; showPurchaseProgress and the wallet pay button make a new one when the
        // field is null.
        progressDialog = new ProgressDialog(context);
        try
        {
            itemJson = new JSONObject(jsonInfo);
            populateItemView();
            // The id is read again for the detail request; a bad JSON string or a missing id
            // closes the screen.
            showPaymentOptionsForItem(itemJson.getString("id"));
        }
        catch (JSONException e)
        {
            RwHelper.showToast(context,"Please try later");
            finish();
        }
    }

    /**
     * Compares the wallet balance with orderTotal and offers either a wallet payment or a top-up,
     * plus links to the other payment options.
     */
    public class WalletDialog extends Dialog
    {
        public WalletDialog(Context context)
        {
            // The constructor argument is not used; the dialog always uses the enclosing activity
            // as its context.
            super(DigicaseDetailActivity.this.context);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.cart_wallet_dialog);
            WindowManager.LayoutParams params	= new WindowManager.LayoutParams();
            Window window = getWindow();
            // Copies the current window attributes, then makes the dialog full screen width while
            // its height follows its content.
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            final Double orderTotal	= Double.valueOf(DigicaseDetailActivity.this.orderTotal);
            MyTextView totalView	= (MyTextView) this.findViewById(R.id.mtv_order_total);
            totalView.setText("₹ " + String.format("%.2f", orderTotal));
            // The balance is read through DisplayScale.getInstance().
            final DisplayScale scaleInfo	= DisplayScale.getInstance();
            final MyTextView walletBalance	= (MyTextView) findViewById(R.id.mtv_wallet_balance);
            walletBalance.setText(String.format("%.2f", scaleInfo.getScale()));
            MyTextView optionsLink	= (MyTextView) findViewById(R.id.mtv_payment_options);
            // Both links do the same thing: start checkout through ContentLoader, log the click
            // and close the dialog.
            optionsLink.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showPaymentOptions();
                    RwHelper.logGaEvent(DigicaseDetailActivity.this.context, "walletpopup:paybyotheroptions_digicase", "click", "CartActivity", 0);
                    WalletDialog.this.dismiss();
                }
            });
            MyTextView couponMessageLink	= (MyTextView) findViewById(R.id.mtv_coupon_code_message);
            couponMessageLink.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showPaymentOptions();
                    RwHelper.logGaEvent(DigicaseDetailActivity.this.context, "walletpopup:paybyotheroptions_digicase", "click", "CartActivity", 0);
                    WalletDialog.this.dismiss();
                }
            });
            LinearLayout layout	= (LinearLayout) findViewById(R.id.ll_pay_by_wallet);
            android.widget.Button payButton	= (android.widget.Button) findViewById(R.id.btn_wallet_submit);
            TextView walletMessage	= (TextView) findViewById(R.id.tv_wallet_msg);
            // A balance below the total turns the button into a top-up. For example, a balance of
            // 150.00 against 199.00 shows Buy more credits, while 199.00 or more pays by wallet.
            if (scaleInfo.getScale().floatValue() < orderTotal) {
                payButton.setText("Buy more credits");
                walletMessage.setVisibility(View.GONE);
                payButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (!RwHelper.isNetworkAvailable(DigicaseDetailActivity.this.context)) {
                            showToastShort("No Network");
                            return;
                        }
                        // The top-up opens WalletRechargeActivity and leaves this screen open
                        // behind it.
                        Intent intent	= new Intent(activity, WalletRechargeActivity.class);
                        startActivity(intent);
                        WalletDialog.this.dismiss();
                    }
                });
            } else {
                payButton.setText("Pay via Wallet");
                walletMessage.setVisibility(View.VISIBLE);
                payButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (!RwHelper.isNetworkAvailable(DigicaseDetailActivity.this.context))
                        {
                            showToastShort("No Network");
                            return;
                        }
                        // The spinner stays up during the wallet purchase; onSettings dismisses
                        // it.
                        if (null == progressDialog)
                        {
                            progressDialog = new ProgressDialog(DigicaseDetailActivity.this.context);
                        }
                        progressDialog.setMessage("Please wait");
                        progressDialog.show();
                        // Uses the controller made by showPurchaseProgress and the itemId saved on
                        // the buy tap, so this button depends on that flow having run first.
                        purchasePresenter.purchaseDigicase(itemId);
                        WalletDialog.this.dismiss();
                    }
                });
            }
        }
    }

}
