/*
 * Holds no state of its own. parse reads user_id, id and amount from the data object and passes
 * them to DisplayScale.create, and getWallet reads back through DisplayScale.getInstance.
 */
package app.parser;

import android.content.Context;

import com.ralvotor.app.core.DisplayScale;

import org.json.JSONObject;

public class WalletParser {
    public WalletParser(Context context) {
    }

    public DisplayScale getWallet() {
        return DisplayScale.getInstance();
    }

    public void parse(JSONObject jsonObject) {
        try {
            Boolean bStatus = jsonObject.getBoolean("status");

            if (!bStatus) {
                return;
            }

            JSONObject jsonWallet = jsonObject.getJSONObject("data");
            // All three lookups and the float conversion run before create, so any failure means
            // create is not called.
            DisplayScale.create(jsonWallet.getString("user_id"), jsonWallet.getString("id"), Float.parseFloat(jsonWallet.getString("amount")));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
