/*
 * Shows the signed-in user's cart, lets the user remove items and leads into payment. onResume
 * closes the screen when no user data is stored. Otherwise it reloads the cart through a
 * CartController, whose result reaches onDetail, while onRetry and onClose handle the outcome of a
 * removal. Checkout first loads the wallet through a WalletController: onProfile opens
 * WalletDialog when the balance is positive and otherwise goes to CheckoutActivity, and a wallet
 * payment's result is handled in onToggle. Every step shares the single progressDialog2, which
 * each callback dismisses and nulls before a later step recreates it.
 */
package com.ralvotor.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ralvotor.app.R;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.core.ArticleItem;
import com.ralvotor.app.core.BannerSize;
import com.ralvotor.app.core.DisplayScale;
import com.ralvotor.app.core.HomeSection;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.utility.NetCoreEvents;
import com.ralvotor.app.views.MyTextView;

import app.account.CartController;
import app.account.ProfilePresenter;
import app.account.RwHelper;
import app.account.TrackActivityPresenter;
import app.account.WalletController;
import app.adapter.CartAdapter;
import app.listener.DetailListener;
import app.listener.FlagListener;
import app.listener.SettingsListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends MyActivity implements View.OnClickListener, SettingsListener, DetailListener, FlagListener {
    private Context context;
    private CartActivity activity;
    private ListView listView;
    private LinearLayout cartDataLayout;
    private LinearLayout footerLayout;
    private TextView totalPriceView;
    private Button shoppingButton;
    private Button continueShoppingButton;
    private Button checkoutButton;
    private CircularProgressView progressView;
    private CoordinatorLayout coordinatorLayout;
    private MyTextView noDataText;
    /**
     * Last cart payload from onDetail. Its getId and getSlug strings are parsed as the gross and
     * net totals, and its getTitle value is the volume id used for item removal and wallet
     * checkout.
     */
    private HomeSection cart;
    private CartController cartPresenter;
    private CartAdapter cartAdapter;
    /**
     * Items of the current cart. This is null until the first onDetail with a non-null cart.
     */
    private ArrayList<ArticleItem> cartItems2;
    /**
     * This field and the five below are a snapshot of the row the user tapped. The item-click
     * listener captures it, and the removal dialog and onRetry read it later.
     */
    private String selectedItemName;
    private String selectedItemId;
    private String selectedVolumeId;
    private String selectedSubId;
    private int selectedPosition;
    private ArticleItem selectedItem;
    /**
     * Shared progress dialog. It is set to null whenever it is dismissed, so any code that shows
     * it must recreate it first when it is null.
     */
    private ProgressDialog progressDialog2;
    private WalletController purchasePresenter;
    /**
     * Only the latest dialog is kept. showWalletDialog dismisses the previous one before creating
     * a new one.
     */
    private WalletDialog walletDialog;

    private void initViews() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        noDataText = (MyTextView) findViewById(R.id.tvNoData);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        listView = (ListView) findViewById(R.id.lv_itemList);
        cartDataLayout = (LinearLayout) findViewById(R.id.ll_cart_data);
        footerLayout = (LinearLayout) findViewById(R.id.ll_cart_footer);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        shoppingButton = (Button) findViewById(R.id.btn_shopping);
        continueShoppingButton = (Button) findViewById(R.id.btn_continue_shopping);
        checkoutButton = (Button) findViewById(R.id.btn_checkout);
        // This needs context already assigned, and the listeners below need activity. onCreate
        // sets both before calling initViews.
        progressDialog2 = new ProgressDialog(context);
        shoppingButton.setOnClickListener(activity);
        continueShoppingButton.setOnClickListener(activity);
        checkoutButton.setOnClickListener(activity);
    }

    @Override
    public void onClick(View v) {

        // Both shopping buttons simply finish this screen, which returns to whatever opened it.
        if (v == shoppingButton || v == continueShoppingButton) {
            RwHelper.logGaEvent(context, "continue-shopping", "clicked", "CartActivity", 0);
            this.finish();
        }
        if (v == checkoutButton) {
            // The begin-checkout event is logged before the connectivity and login checks, so it
            // is recorded even when the attempt stops at one of them.
            logBeginCheckout();
            RwHelper.logGaEvent(context, "place-order", "clicked", "CartActivity", 0);
            if (!RwHelper.isNetworkAvailable(activity)) {
                Toast.makeText(activity, "No connectivity.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (LoginPrefs.getUserData(context) == null) {
                Toast.makeText(activity, "Please login to continue.", Toast.LENGTH_SHORT).show();
                return;
            }
            beginPurchase();
        }
    }

    /**
     * Any showing progress dialog is replaced by a fresh one. A new WalletController is built for
     * each attempt, and its wallet result is handled in onProfile.
     */
    private void beginPurchase() {
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
        if (progressDialog2 == null) {
            progressDialog2 = new ProgressDialog(context);
        }
        progressDialog2.setMessage("Please wait");
        progressDialog2.show();
        purchasePresenter = new WalletController(activity);
        purchasePresenter.loadWallet();
    }

    /**
     * Reopens the cart by finishing this instance and starting a new one, whose onResume loads the
     * cart again.
     */
    private void restartActivity() {
        finish();
        Intent intent = new Intent(activity, CartActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart);
        super.initActivity("Cart");
        context = this;
        activity = this;
        initViews();
        String message = "Cart : ";
        ApiRequest profile = ProfilePresenter.getProfile();
        if (profile != null) {
            // The screen-view message gets the profile's query string appended when a profile is
            // available, and is just "Cart : " otherwise.
            message = message + profile.getQueryString();
        }
        RwHelper.logScreenView(context, message);
        Bundle params = new Bundle();
        RwHelper.logEventWithBundle(context,"view_cart",params);


    }

    @Override
    public void onPause() {
        checkCartStatus();
        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (menu.findItem(R.id.action_cart) != null) {
            // The cart shortcut in the shared menu is hidden because the user is already on the
            // cart.
            menu.findItem(R.id.action_cart).setVisible(false);
        }
        return true;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The cart is fetched on every resume rather than once in onCreate, so coming back from
     * checkout or recharge shows current contents. A logged-out user leaves immediately.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (LoginPrefs.getUserData(context) == null) {
            finish();
            return;
        }
        cartPresenter = new CartController(activity);
        loadCart();
    }

    private void loadCart() {
        cartPresenter.loadCart();
    }


    /**
     * Builds a new adapter each time totals are shown and reattaches the row click listener to the
     * list.
     */
    private void setupAdapter() {

        cartAdapter = new CartAdapter(cartItems2, activity);
        listView.setAdapter(cartAdapter);
        setItemClickListener();
    }

    private void showCartTotals() {
        // A missing or empty item list falls back to the empty state through onOpen.
        if (cartItems2 == null || cartItems2.size() == 0) {
            onOpen();
        } else {
            setupAdapter();
            footerLayout.setVisibility(View.VISIBLE);
            double gross;
            double net;
            gross = Double.parseDouble(cart.getId());
            net = Double.parseDouble(cart.getSlug());
            // Example: gross 500 and net 450 give "INR 500.00" with a line break and then "INR
            // 450.00", with the first 10 characters struck through. When gross is equal to or
            // lower than net, only the gross amount is shown.
            if (gross > net) {
                // Show the original total struck through above the discounted total
                totalPriceView.setText("INR " + String.format("%.2f", gross), TextView.BufferType.SPANNABLE);
                int strikeStart = totalPriceView.getText().length();
                // The one-argument setText reuses the buffer type from the previous call, so the
                // text stays Spannable and the cast on the next line succeeds.
                totalPriceView.setText(totalPriceView.getText() + System.getProperty("line.separator") + "INR " + String.format("%.2f", net));
                ((Spannable) totalPriceView.getText()).setSpan(new StrikethroughSpan(), 0, strikeStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                totalPriceView.setText("INR " + String.format("%.2f", gross));
            }
        }
    }

    /**
     * Closes any earlier wallet dialog and the progress dialog before showing a new wallet dialog,
     * so the dialogs do not stack.
     */
    public void showWalletDialog() {
        if (walletDialog != null) {
            walletDialog.dismiss();
        }
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
        walletDialog = new WalletDialog(activity);
        walletDialog.show();
    }

    @Override
    public void onDetail(HomeSection data) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
        cart = data;
        super.onDetail(data);
        if (cart == null) {
            onOpen();
        } else {
            cartDataLayout.setVisibility(View.VISIBLE);
            // cartItems2 has to be assigned before showCartTotals, which reads it and the cart's
            // total fields.
            cartItems2 = data.getItems();
            showCartTotals();
        }
    }

    @Override
    public void onOpen() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        noDataText.setText("No items in cart");
        noDataText.setVisibility(View.VISIBLE);
        continueShoppingButton.setVisibility(View.VISIBLE);
        RwHelper.isNetworkAvailable(context);
        super.onOpen();
    }

    @Override
    public void onToggle(boolean didSucceed) {
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
        if (didSucceed) {
            String eventName = "Item_Purchased";
            // The event name goes through RwHelper.sanitizeEventName before it is logged.
            eventName = RwHelper.sanitizeEventName(eventName);
            RwHelper.logFirebaseEvent(context, eventName);
            Toast.makeText(activity, "Purchase successful. Item(s) added to your shelf.", Toast.LENGTH_LONG).show();
            RwHelper.trackPurchases(this, cart, cartItems2);
            Bundle params = new Bundle();
            RwHelper.logEventWithBundle(context,"purchase",params);
            startActivity(new Intent(activity, PostPurchaseActivity.class));
            activity.finish();
        } else {
            if (!RwHelper.isNetworkAvailable(activity)) {
                Toast.makeText(activity, "No Network", Toast.LENGTH_LONG).show();
                activity.finish();
            } else {
                Toast.makeText(activity, "Unable to Purchase.", Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
    }

    @Override
    public void onSettings(JSONObject data) {
    }

    @Override
    public void onEntries(ArrayList<BannerSize> entries) {
    }


    @Override
    public void onClose() {
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
        Toast.makeText(activity, "Unable to delete item", Toast.LENGTH_SHORT).show();
    }

    /**
     * When offline, the user stays on the cart with a toast. Otherwise CheckoutActivity replaces
     * this screen.
     */
    public void goToCheckout() {
        if (!RwHelper.isNetworkAvailable(context)) {
            showToastShort("No Network");
            return;
        }
        Intent intent = new Intent(activity, CheckoutActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onProfile(DisplayScale displayScale) {
        if (displayScale!=null && (displayScale.getScale() > 0)) {
            showWalletDialog();
            RwHelper.logGaEvent(context, "walletpopup", "open", "CartActivity", 0);
        } else {
            if (progressDialog2 != null && progressDialog2.isShowing()) {
                progressDialog2.dismiss();
                progressDialog2 = null;
            }
            goToCheckout();
        }
    }

    @Override
    public void onFlag(Boolean didFlag) {
        Log.d("activity tracked >> ", "purchase" + " " + didFlag);
    }

    /**
     * Builds a JSON payload of the three ids and logs it as a purchase through
     * TrackActivityPresenter, with this activity as listener, whose onFlag only writes the outcome
     * to the debug log. If building the JSON fails, nothing is logged.
     */
    public void purchaseItem(String volumeId, String titleId, String subId) {
        JSONObject params = new JSONObject();
        try {
            params.put("volume_id", volumeId);
            params.put("title_id", titleId);
            params.put("sub_id", subId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        TrackActivityPresenter presenter = new TrackActivityPresenter(this);
        presenter.logEvent("purchase", params.toString());
    }

    @Override
    public void onRetry() {
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
        NetCoreEvents.removeFromCart(context, selectedItem);
        restartActivity();
        checkCartStatus();
    }

    /**
     * Builds one bundle per cart item, with the price from getImageUrl, the name from getUrl and
     * the id from getSummary, under currency INR. It expects cartItems2 to have been set by an
     * earlier onDetail.
     */
    private void logBeginCheckout() {

        Bundle params = new Bundle();
        ArrayList<Bundle> itemsList = new ArrayList<Bundle>();
        for (int i = 0; i < cartItems2.size(); i++) {
            Bundle item = new Bundle();
            item.putString("price", cartItems2.get(i).getImageUrl());
            item.putString("item_name", cartItems2.get(i).getUrl());
            item.putString("item_id", cartItems2.get(i).getSummary());
            itemsList.add(item);
        }
        params.putString("currency", "INR");
        params.putParcelableArrayList("items", itemsList);
        RwHelper.logEventWithBundle(context, "begin_checkout", params);

    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored with a toast when offline, so a removal is never started
                // without a network.
                if (!RwHelper.isNetworkAvailable(context)) {
                    Toast.makeText(activity, "No Network", Toast.LENGTH_SHORT).show();
                    return;
                }

                selectedPosition = position;
                selectedItem = cartItems2.get(position);
                selectedItemName = cartItems2.get(position).getUrl();
                selectedItemId = cartItems2.get(position).getSummary();
                // The volume id comes from the cart itself, while the sub id comes from the tapped
                // row. Both are passed to removeCartItem.
                selectedVolumeId = cart.getTitle();
                selectedSubId = cartItems2.get(position).getArticleId();
                confirmRemoveItem();
            }
        });
    }

    /**
     * Asks for confirmation under the item's name, and Cancel does nothing. OK shows progress,
     * logs the removal and asks cartPresenter to remove the item, with the outcome handled by
     * onRetry or onClose.
     */
    private void confirmRemoveItem() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
        builder1.setTitle(selectedItemName);
        builder1.setIcon(android.R.drawable.ic_dialog_alert);
        builder1.setMessage("This item will be removed.");
        builder1.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (progressDialog2 == null) {
                            progressDialog2 = new ProgressDialog(context);
                        }
                        progressDialog2.setMessage("Please wait");
                        progressDialog2.show();
                        String label = "cart-item-delete:" + selectedItemId;
                        RwHelper.logGaEvent(context, label, "clicked", "CartActivity", 0);
                        Bundle params = new Bundle();
                        RwHelper.logEventWithBundle(context,"remove_from_cart",params);
                        cartPresenter.removeCartItem(selectedVolumeId, selectedSubId);
                    }
                });

        builder1.show();
    }

    /**
     * Inner dialog that reads the activity's cart, cartItems2, purchasePresenter and
     * progressDialog2 directly. Its window is widened to the full screen width. It compares the
     * cart's net total with the wallet balance from the DisplayScale singleton to choose between a
     * recharge and a wallet payment.
     */
    public class WalletDialog extends Dialog {

        public WalletDialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.cart_wallet_dialog);

            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            Window window = getWindow();
            wmlp.copyFrom(window.getAttributes());
            wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            window.setAttributes(wmlp);

            Double orderTotal = 0.0d;
            if (cartItems2 != null && cartItems2.size() > 0) {
                // The order total is the parsed net total, or 0.00 when there are no items.
                orderTotal = Double.parseDouble(cart.getSlug());
            }
            MyTextView orderTotalView = (MyTextView) findViewById(R.id.mtv_order_total);
            orderTotalView.setText("INR " + String.format("%.2f", orderTotal));

            DisplayScale ds = DisplayScale.getInstance();
            MyTextView walletBalanceView = (MyTextView) findViewById(R.id.mtv_wallet_balance);
            walletBalanceView.setText(String.format("%.2f", ds.getScale()));
            MyTextView paymentOptionsView = (MyTextView) findViewById(R.id.mtv_payment_options);
            // The payment-options link and the coupon link below both lead to the same checkout
            // flow and log the same event.
            paymentOptionsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToCheckout();
                    RwHelper.logGaEvent(context, "walletpopup:paybyotheroptions", "click", "CartActivity", 0);
                    WalletDialog.this.dismiss();
                }
            });

            MyTextView couponMessageView = (MyTextView) findViewById(R.id.mtv_coupon_code_message);
            couponMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToCheckout();
                    RwHelper.logGaEvent(context, "walletpopup:paybyotheroptions", "click", "CartActivity", 0);
                    WalletDialog.this.dismiss();
                }
            });


            LinearLayout lv = (LinearLayout) findViewById(R.id.ll_pay_by_wallet);
            Button walletSubmitBtn = (Button) findViewById(R.id.btn_wallet_submit);
            TextView walletMsgView = (TextView) findViewById(R.id.tv_wallet_msg);

            // Wallet balance too low: offer a recharge instead of a wallet payment
            if (ds.getScale() < orderTotal) {
                walletSubmitBtn.setText("Buy more credits");
                walletMsgView.setVisibility(View.GONE);
                walletSubmitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!RwHelper.isNetworkAvailable(context)) {
                            showToastShort("No Network");
                            return;
                        }
                        Intent intent = new Intent(activity, WalletRechargeActivity.class);
                        startActivity(intent);
                        WalletDialog.this.dismiss();
                    }
                });
            } else {
                walletSubmitBtn.setText("Pay via Wallet");
                walletMsgView.setVisibility(View.VISIBLE);
                walletSubmitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!RwHelper.isNetworkAvailable(context)) {
                            showToastShort("No Network");
                            return;
                        }

                        if (progressDialog2 == null) {
                            progressDialog2 = new ProgressDialog(context);
                        }
                        progressDialog2.setMessage("Please wait");
                        progressDialog2.show();

                        // Pays with the WalletController created in beginPurchase, using the
                        // cart's volume id, and the payment result is handled in onToggle.
                        purchasePresenter.checkout("carts", cart.getTitle());
                        WalletDialog.this.dismiss();
                    }
                });

            }
        }
    }

}
