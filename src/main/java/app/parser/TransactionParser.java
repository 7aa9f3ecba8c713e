/*
 * Converts a transactions response into BannerSize objects, one for each element of the data
 * array. parse resets the stored list, checks status, then delegates to the static
 * parseTransactions, which calls parseTransaction for each element.
 */
package app.parser;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionParser {

    /**
     * Null until parse runs. After any parse call it is at least an empty list.
     */
    private ArrayList<com.ralvotor.app.core.BannerSize> transactions;

    public TransactionParser(Context context) {
    }

    public static com.ralvotor.app.core.BannerSize parseTransaction(JSONObject jsonObject) {
        com.ralvotor.app.core.BannerSize transaction = null;
        // All fields share one try. The object is created first, so a missing key or a non-numeric
        // amount such as 12.5x stops the remaining setters but still returns the partly filled
        // object. Amounts arrive as strings, so "12.50" becomes 12.5f.
        try {
            transaction = new com.ralvotor.app.core.BannerSize();
            transaction.setRatio(Float.parseFloat(jsonObject.getString("amount")));
            transaction.setWidth(Float.parseFloat(jsonObject.getString("prev_amount")));
            transaction.setAdType(jsonObject.getString("txn_type"));
            transaction.setUnitId(jsonObject.getString("txn_ref_mode"));
            transaction.setLabel(jsonObject.getString("time"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return transaction;
    }

    public static ArrayList<com.ralvotor.app.core.BannerSize> parseTransactions(JSONArray jsonTransactions) {
        ArrayList<com.ralvotor.app.core.BannerSize> transactions = new ArrayList<>();

        try {
            for (int index = 0; index < jsonTransactions.length(); ++index) {
                com.ralvotor.app.core.BannerSize transaction = parseTransaction(jsonTransactions.getJSONObject(index));

                if (transaction != null) {
                    transactions.add(transaction);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return transactions;
    }

    public ArrayList<com.ralvotor.app.core.BannerSize> getTransactions() {
        return transactions;
    }

    public void parse(JSONObject jsonObject) {
        // The list is reset before the status check, so a false status leaves an empty list.
        transactions = new ArrayList<>();

        try {
            Boolean bStatus = jsonObject.getBoolean("status");

            if (!bStatus) {
                return;
            }

            JSONArray jsonServices = jsonObject.getJSONArray("data");
            transactions = parseTransactions(jsonServices);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
