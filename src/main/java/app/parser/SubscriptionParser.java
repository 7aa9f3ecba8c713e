/*
 * Parses a subscriptions response into Section objects, each carrying its own list of issue
 * entries. parse checks status and passes the data array to loadSubscriptions, which replaces the
 * stored list with the output of parseSubscriptions. parseSubscription maps each scalar field in a
 * separate try. It then runs a fresh VendorListParser over the subscription's issues array and
 * stores its vendors as the Section's children.
 */
package app.parser;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionParser {
    private ArrayList<com.ralvotor.app.core.model.Section> subscriptions = new ArrayList<>();
    /**
     * Held only so that each nested VendorListParser can be built with it.
     */
    private final Context context;

    public SubscriptionParser(Context context) {
        this.context = context;
    }

    private com.ralvotor.app.core.model.Section parseSubscription(JSONObject jsonObject) {
        com.ralvotor.app.core.model.Section subscription = new com.ralvotor.app.core.model.Section();

        try {
            subscription.setId(jsonObject.getString("t_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            subscription.setType(jsonObject.getString("t_name"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            subscription.setUrl(jsonObject.getString("t_type"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            subscription.setDescription(jsonObject.getString("start_date"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            subscription.setTitle(jsonObject.getString("end_date"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            subscription.setFlag(jsonObject.getBoolean("subscribed"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // total_issues must be an integer. On failure the order is not set, and the remaining
        // fields still parse.
        try {
            subscription.setOrder(jsonObject.getInt("total_issues"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            subscription.setLabel(jsonObject.getString("subscription_type"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new parser for each subscription keeps the children lists separate. If issues is
        // missing, getJSONArray throws before loadVendors, and setChildren is never called for
        // this subscription.
        try {
            VendorListParser parser = new VendorListParser(context);
            parser.loadVendors(jsonObject.getJSONArray("issues"));
            subscription.setChildren(parser.getVendors());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return subscription;
    }

    public ArrayList<com.ralvotor.app.core.model.Section> getSubscriptions() {
        return subscriptions;
    }

    public ArrayList<com.ralvotor.app.core.model.Section> parseSubscriptions(JSONArray jsonSubscriptions) {
        ArrayList<com.ralvotor.app.core.model.Section> subscriptions = new ArrayList<>();

        try {
            // An element that is not an object throws to the catch below, which ends the loop and
            // returns only the subscriptions parsed before it.
            for (int index = 0; index < jsonSubscriptions.length(); ++index) {
                com.ralvotor.app.core.model.Section subscription = parseSubscription(jsonSubscriptions.getJSONObject(index));

                if (subscription != null) {
                    subscriptions.add(subscription);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return subscriptions;
    }

    public void loadSubscriptions(JSONArray jsonSubscriptions) {
        // The field is reset first, so it holds an empty list rather than the previous result
        // while the new array is parsed.
        subscriptions = new ArrayList<>();

        try {
            subscriptions = parseSubscriptions(jsonSubscriptions);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parse(JSONObject jsonObject) {
        try {
            Boolean bStatus = jsonObject.getBoolean("status");

            // A false status returns before loadSubscriptions, so the previous list is kept.
            if (!bStatus) {
                return;
            }

            JSONArray jsonSubscriptions = jsonObject.getJSONArray("data");
            loadSubscriptions(jsonSubscriptions);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
