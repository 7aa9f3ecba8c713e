/*
 * Parses a list of vendor entries into Attribute objects, either from a full response through
 * parse or from a bare array through loadVendors, as the subscription parser does for each
 * subscription's issues. parseVendor maps each entry with one try per field, and loadVendors
 * stores the list that getVendors returns.
 */
package app.parser;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorListParser {
    /**
     * Null until loadVendors runs, whether it is called directly or through parse with a true
     * status.
     */
    private ArrayList<com.ralvotor.app.core.model.Attribute> vendors;

    public VendorListParser(Context context) {
    }

    private com.ralvotor.app.core.model.Attribute parseVendor(JSONObject jsonObject) {
        com.ralvotor.app.core.model.Attribute vendor = new com.ralvotor.app.core.model.Attribute();

        try {
            vendor.setName(jsonObject.getString("v_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            vendor.setKey(jsonObject.getString("v_name"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            vendor.setValue(jsonObject.getString("v_published"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            vendor.setTag(jsonObject.getString("via"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            vendor.setAlias(jsonObject.getString("added_on"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // coverimage is stored as the nested JSONObject itself, not as a string. A non-object
            // value skips only this setter.
            vendor.setData(jsonObject.getJSONObject("coverimage"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            vendor.setCategory(jsonObject.getString("v_content_type"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vendor;
    }

    public ArrayList<com.ralvotor.app.core.model.Attribute> getVendors() {
        return vendors;
    }

    public ArrayList<com.ralvotor.app.core.model.Attribute> parseVendors(JSONArray jsonVendors) {
        ArrayList<com.ralvotor.app.core.model.Attribute> vendors = new ArrayList<>();

        try {
            // The loop has a single try, so a non-object element ends parsing there and keeps the
            // entries before it.
            for (int index = 0; index < jsonVendors.length(); ++index) {
                com.ralvotor.app.core.model.Attribute vendor = parseVendor(jsonVendors.getJSONObject(index));

                if (vendor != null) {
                    vendors.add(vendor);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return vendors;
    }

    public void loadVendors(JSONArray jsonVendors) {
        // Set to an empty list first, so once this has been called getVendors returns a list
        // rather than null.
        vendors = new ArrayList<>();

        try {
            vendors = parseVendors(jsonVendors);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parse(JSONObject jsonObject) {
        try {
            Boolean bStatus = jsonObject.getBoolean("status");

            // A false status returns before loadVendors, which leaves vendors null on a first call
            // and unchanged otherwise.
            if (!bStatus) {
                return;
            }

            JSONArray jsonVendors = jsonObject.getJSONArray("data");
            loadVendors(jsonVendors);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
