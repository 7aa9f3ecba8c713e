/*
 * Fetches the wallet and its transaction history and makes two kinds of purchase through
 * ApiClient. Replies are routed by tag to a SettingsListener that the activity must implement. A
 * successful wallet load is stored, parsed by WalletBuildTask and followed at once by a history
 * request, whose reply WalletHistoryTask parses. Results reach onProfile and onEntries on the main
 * thread. Failures report null or the last parsed history, and error code 1001 on the wallet load
 * broadcasts a session-expired action.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.listener.SettingsListener;
import app.parser.TransactionParser;
import app.parser.WalletParser;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.BannerSize;
import com.ralvotor.app.core.DisplayScale;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the wallet and its history and makes wallet purchases.
 */
public class WalletController implements ResponseCallback {
    private final Context context;
    private final ApiClient requestHelper;
    private JSONObject walletJson;
    private DisplayScale wallet;
    private JSONObject historyJson;
    /**
     * Starts null, so a history failure before any parse passes null to onEntries. Later failures
     * pass the previous list.
     */
    private ArrayList<BannerSize> history;
    private Activity activity;

    public WalletController(Activity ctx) {
        context = ctx;
        activity = ctx;
        requestHelper = new ApiClient(ctx, this);
    }

    private void buildHistory() {
        // Does nothing unless a successful history reply was stored.
        if (historyJson == null)
            return;
        new WalletHistoryTask().execute();
    }

    private void buildWallet() {
        if (walletJson == null)
            return;
        new WalletBuildTask().execute();
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        try {
            if (tag.equalsIgnoreCase("load.wallet.volley.tag")) {
                if (response != null && response.has("status") && response.getBoolean("status")) {
                    walletJson = response;
                    // The history request starts while the wallet is still parsing, so onProfile
                    // and onEntries may arrive in either order.
                    buildWallet();
                    loadWalletHistory();
                } else {
                    if (response != null && response.has("error")) {
                        // getJSONObject throws when "error" is not an object. The catch below then
                        // prints it, and onProfile is not called.
                        JSONObject errObj = response.getJSONObject("error");
                        if (errObj.has("code")) {
                            if (errObj.getInt("code") == 1001) {
                                sendSessionExpired();
                            }
                        }
                    }
                    ((SettingsListener) activity).onProfile(null);
                }
            } else if (tag.equalsIgnoreCase("load.wallet.history.volley.tag")) {
                if (response != null && response.has("status") && response.getBoolean("status")) {
                    historyJson = response;
                    buildHistory();
                } else {
                    ((SettingsListener) activity).onEntries(history);
                }
            } else if (tag.equalsIgnoreCase("wallet.checkout.volley.tag")) {
                Boolean result = false;
                // Only a status that reads as true gives true. A missing status or a null reply
                // gives false.
                if (response != null && response.has("status")) {
                    if (response.getBoolean("status")) {
                        result = true;
                    }
                }
                ((SettingsListener) activity).onToggle(result);
            } else if (tag.equalsIgnoreCase("wallet.digicase.purchase.volley.tag")) {
                ((SettingsListener) activity).onSettings(response);
            }
        } catch (JSONException e) {
            // Printed only. The listener gets no callback for the reply that failed.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(com.android.volley.VolleyError error, String tag) {
        // Each failure mirrors the matching reply path: null profile, last history, false for
        // checkout, or null settings.
        if (tag.equalsIgnoreCase("load.wallet.volley.tag")) {
            ((SettingsListener) activity).onProfile(null);
        } else if (tag.equalsIgnoreCase("load.wallet.history.volley.tag")) {
            ((SettingsListener) activity).onEntries(history);
        } else if (tag.equalsIgnoreCase("wallet.checkout.volley.tag")) {
            ((SettingsListener) activity).onToggle(false);
        } else if (tag.equalsIgnoreCase("wallet.digicase.purchase.volley.tag")) {
            ((SettingsListener) activity).onSettings(null);
        }
    }

    @Override
    public void onCancelled() {

    }

    public void purchaseDigicase(String digicaseId) {
        HashMap<String, String> params = new HashMap<>();
        try {
            // Sent with the session key and a fixed source value, and answered under the digicase
            // purchase tag.
            params.put("session_key", LoginPrefs.getUserData(context));
            params.put("digicase_id", digicaseId);
            params.put("src", "newsreader.android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.reader-app.example/v1/user/wallet/digicasepurchase";
        requestHelper.postRequest(url, "wallet.digicase.purchase.volley.tag", params);
    }

    public void checkout(String cartType, String cartId) {
        // Arguments come in as cart type then cart id, and are sent under the keys cart_type and
        // cart_id.
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("session_key", LoginPrefs.getUserData(context));
            params.put("cart_id", cartId);
            params.put("cart_type", cartType);
            params.put("src", "newsreader.android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.reader-app.example/v1/user/wallet/purchase";
        requestHelper.postRequest(url, "wallet.checkout.volley.tag", params);
    }

    public void loadWallet() {
        String url = "https://api.reader-app.example/v2/user/wallet/get/";
        // Both wallet reads use the cached request with false as the flag, unlike the cart load,
        // which passes true.
        requestHelper.requestWithCache(url, false, "load.wallet.volley.tag");
    }

    public void loadWalletHistory() {
        String url = "https://api.reader-app.example/v2/user/wallet/history/";
        requestHelper.requestWithCache(url, false, "load.wallet.history.volley.tag");
    }

    private void sendSessionExpired() {
        Intent intent = new Intent();
        intent.setAction("android.SessionExpiredReceiver");
        // Broadcasts the same session-expired action that CartController sends.
        activity.sendBroadcast(intent);
    }

    private class WalletBuildTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            WalletParser parser = new WalletParser(context);
            parser.parse(walletJson);
            wallet = parser.getWallet();
            // onPostExecute ignores this result and passes wallet as it is, null if parsing gave
            // none.
            return wallet != null ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ((SettingsListener) activity).onProfile(wallet);
        }
    }

    private class WalletHistoryTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            TransactionParser parser = new TransactionParser(context);
            parser.parse(historyJson);
            history = parser.getTransactions();
            // true only for a non-empty list, but onPostExecute passes the list regardless, so an
            // empty or null list reaches onEntries.
            return (history != null && history.size() > 0 ? true : false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ((SettingsListener) activity).onEntries(history);
        }
    }
}
