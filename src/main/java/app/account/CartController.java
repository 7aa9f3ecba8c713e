/*
 * Sends the cart screen's network calls through ApiClient, with each reply arriving in onResponse
 * or onError under its request tag. A successful load is stored, parsed off the main thread by
 * CartBuildTask and handed to the activity. Add and remove replies go back through LoadCallback
 * and DetailListener. The activity passed in must implement both of those, and be a CartActivity
 * for the empty-load path, since each is reached by a cast. A static flag plus a progress dialog
 * hold off a second add until the first one answers.
 */
package app.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import app.listener.DetailListener;
import app.parser.CartParser;
import com.ralvotor.app.activity.CartActivity;
import com.ralvotor.app.activity.LoginActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.HomeSection;
import com.ralvotor.app.core.LoadCallback;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the cart and adds or removes cart items.
 */
public class CartController implements ResponseCallback {
    /**
     * Static, so one add-to-cart in flight blocks adds from every controller instance. It is
     * cleared when the add-item response or error arrives.
     */
    private static boolean addingToCart;
    /**
     * Used only by loadCart. Add and remove each build their own ApiClient.
     */
    private final ApiClient requestHelper;
    private Activity activity;
    private Context context;
    /**
     * Starts false and is replaced by each accepted addToCart call.
     */
    private Boolean showPreview = false;
    /**
     * The last successful load reply, read by CartBuildTask on its background thread.
     */
    private JSONObject cartJson;
    private HomeSection cartData;
    /**
     * Built with the activity, shown only while an add is pending, and dismissed by the add reply
     * or error.
     */
    private ProgressDialog progressDialog;

    public CartController(Activity ctx) {
        context = ctx;
        activity = ctx;
        requestHelper = new ApiClient(context, this);
        progressDialog = new ProgressDialog(activity);
    }

    private void openCart() {
        // With no stored reply, CartActivity.onOpen is called instead of parsing.
        if (cartJson == null) {
            ((CartActivity) activity).onOpen();
            return;
        }
        new CartBuildTask().execute();
    }

    @Override
    public void onResponse(JSONObject json, String tag) {
        try {
            if (tag.equalsIgnoreCase("load.cart.volley.tag")) {
                // Success needs a non-null reply whose status is true. The reply is stored before
                // openCart reads it.
                if (json != null && json.has("status") && json.getBoolean("status")) {
                    cartJson = json;
                    openCart();
                } else {
                    if (json != null && json.has("error")) {
                        JSONObject errObj = json.optJSONObject("error");
                        if (errObj != null && errObj.has("code")) {
                            // Only error code 1001 broadcasts the session-expired action. For
                            // example, {"status":false,"error":{"code":1001}} broadcasts and then
                            // calls onOpen, while any other code only calls onOpen.
                            if (errObj.getInt("code") == 1001) {
                                Intent intent = new Intent();
                                intent.setAction("android.SessionExpiredReceiver");
                                activity.sendBroadcast(intent);
                            }
                        }
                    }
                    ((DetailListener) activity).onOpen();
                }
            } else if (tag.equalsIgnoreCase("remove.cart.item.volley.tag")) {
                if (json != null && json.has("status")) {
                    // A status of true calls onRetry. A false or missing status calls onClose.
                    if (json.getBoolean("status")) {
                        ((DetailListener) activity).onRetry();
                    } else {
                        ((DetailListener) activity).onClose();
                    }
                } else {
                    ((DetailListener) activity).onClose();
                }
            } else if (tag.equalsIgnoreCase("add.cart.item.volley.tag")) {
                // Cleared first, so a later add is not blocked even if parsing below throws.
                addingToCart = false;
                Bundle params = new Bundle();
                // Logged for every add reply, whether it succeeded or failed, with an empty
                // bundle.
                RwHelper.logEventWithBundle(context, "add_to_cart", params);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (json != null && json.has("status")) {
                    if (json.getBoolean("status")) {
                        ((LoadCallback)activity).onValidated(showPreview);
                    } else {
                        JSONObject errObj = json.optJSONObject("error");
                        ((LoadCallback) activity).onLoaded(errObj != null ? errObj : new JSONObject(),showPreview);
                    }
                } else {
                    // onLoaded always receives a JSONObject: the error object when present,
                    // otherwise an empty one.
                    JSONObject errObj = json != null ? json.optJSONObject("error") : null;
                    ((LoadCallback) activity).onLoaded(errObj != null ? errObj : new JSONObject(),showPreview);
                }
            }
        } catch (JSONException e) {
            // The exception is only printed. The activity gets no callback for this reply.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(com.android.volley.VolleyError error, String tag) {
        // Load and remove errors reuse the failure callbacks. An add error only clears the flag
        // and the dialog, with no activity callback.
        if (tag.equalsIgnoreCase("load.cart.volley.tag")) {
            ((DetailListener) activity).onOpen();
        } else if (tag.equalsIgnoreCase("remove.cart.item.volley.tag")) {
            ((DetailListener) activity).onClose();
        } else if (tag.equalsIgnoreCase("add.cart.item.volley.tag")) {
            addingToCart = false;
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public void onCancelled() {

    }

    public void addToCart(int checkVolume, String publicationId, int subscriptionId, Boolean preview) {
        // Checks run in order: network, then login, then whether an add is already pending.
        if (!RwHelper.isNetworkAvailable(context)) {
            RwHelper.showToast(context, "No Network");
        } else if (LoginPrefs.getUserData(context) == null) {
            RwHelper.showToast(context, "Please login to add to cart.");
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            // A second add while one is pending returns silently.
            if (addingToCart)
                return;
            // Stored so the response handler can pass it to onValidated or onLoaded.
            showPreview = preview;
            progressDialog.setMessage("Adding in cart...");
            progressDialog.show();
            // Set before the request goes out, so a quick second tap is dropped.
            addingToCart = true;
            ApiClient requestHelper = new ApiClient(context, this);

            HashMap<String, String> params = new HashMap<>();
            try {
                params.put("session_key", LoginPrefs.getUserData(context));
                // The ints become strings by concatenation, for example 42 gives "42".
                params.put("vol_id", "" + checkVolume);
                params.put("title_id", publicationId);
                params.put("subscription_id", "" + subscriptionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestHelper.postRequest("https://api.reader-app.example/v1/cart/additem/", "add.cart.item.volley.tag", params);
            // For example, publicationId "12" and subscriptionId 3 give "addtocart : 12 : 3".
            String eventLabel = "addtocart : " + publicationId + " : " + subscriptionId;
            RwHelper.logGaEvent(context, eventLabel, "clicked", "Cart", 0);
        }
    }

    public void loadCart() {
        // The session key goes into the URL path. With no stored user, concatenation puts the text
        // null there.
        String url = "https://api.reader-app.example/v1/cart/get/session_key/" + LoginPrefs.getUserData(context) + "?src=newsreader.android";
        requestHelper.requestWithCache(url, true, "load.cart.volley.tag");
    }

    public void removeCartItem(String cartId, String itemId) {
        // No network or login check is made here. The reply returns under the remove tag.
        ApiClient requestHelper = new ApiClient(context, this);

        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("session_key", LoginPrefs.getUserData(context));
            params.put("cart_id", cartId);
            params.put("item_id", itemId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestHelper.postRequest("https://api.reader-app.example/v1/cart/removeitem/", "remove.cart.item.volley.tag", params);
    }

    private class CartBuildTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            CartParser parser = new CartParser(context);
            parser.parseCartResponse(cartJson);
            cartData = parser.getCart();
            // True only when the parser produced a cart.
            return cartData != null ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread: onDetail with the parsed cart, or onOpen when parsing gave
            // none.
            if (result)
                ((DetailListener) activity).onDetail(cartData);
            else
                ((DetailListener) activity).onOpen();
        }
    }
}
