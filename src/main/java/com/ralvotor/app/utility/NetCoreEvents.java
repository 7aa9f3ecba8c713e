/*
 * Static helpers that read the logged-in user's email from LoginPrefs and, for cart events,
 * assemble a product payload. The email acts as a login check: when it is empty, the cart methods
 * build nothing. Each key's prefix matches the type of the value put under it: s^ with strings, i^
 * with ints and f^ with floats. The item is wrapped as a one-element array under "payload".
 */
package com.ralvotor.app.utility;

import android.content.Context;
import android.util.Log;

import com.ralvotor.app.core.ArticleItem;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.OfferDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetCoreEvents {


    /**
     * Returns "" rather than null when no email is stored, so callers can test isEmpty directly.
     * LoginPrefs is queried twice, once for the null check and once for the value.
     */
    private static String getUserEmail(Context context) {
        String userEmail = "";
        if (LoginPrefs.getUserEmail(context) != null)
            userEmail = LoginPrefs.getUserEmail(context);
        Log.d("NetCore:", "getUserEmail >>" + userEmail);
        return userEmail;

    }

    /**
     * Runs the lookup only for its log line; the email is not returned.
     */
    public static void initUserEmail(Context context) {
        getUserEmail(context);
    }


    public static void checkUserEmail(Context context) {
        String userEmail = getUserEmail(context);
        if (userEmail != null && userEmail.isEmpty()) {
        }

    }


    public static void identifyUser(Context context, String identity) {
        if (identity != null && !identity.isEmpty()) {


        } else {
            String userEmail = getUserEmail(context);
            if (userEmail != null && userEmail.isEmpty()) {
            }
        }
    }

    public static void addToCart(Context context, OfferDetails offerDetails) {


        // Checked below as a login gate: an empty string means no stored email, and then no
        // payload is built.
        String email = getUserEmail(context);

        if (email != null && !email.isEmpty()) {    //if user not logged in then email is empty
            JSONObject objCart = new JSONObject();
            JSONArray itemsObj = new JSONArray();
            JSONObject cartObj = new JSONObject();

            try {
                objCart.put("s^name", offerDetails.getName());          //name
                // getName() (the title id) must parse as an int; otherwise NumberFormatException lands in the
                // generic catch and nothing further is built.
                objCart.put("i^prid", Integer.parseInt(offerDetails.getName()));        //id
                // getBannerUrl() must parse as a float; for example "49.0" gives 49.0f. Any other
                // text throws NumberFormatException, which the generic catch logs before the cart
                // object is wrapped.
                objCart.put("f^price", Float.parseFloat(offerDetails.getBannerUrl()));  //price
                objCart.put("i^prqt", 1);         //quantity
                objCart.put("s^category", offerDetails.getCategory());                  //category
                objCart.put("s^currency", "INR");                  //currency
                // The product URL is formed from the same getName() value that is used as the
                // numeric id.
                objCart.put("s^prurl", "http://www.newsstand.example/goto/t/" + offerDetails.getName());    //product url
                objCart.put("s^pdimg", offerDetails.getImageForSize("150"));            //image url
                objCart.put("s^description", offerDetails.getShortDescription());       //description
                itemsObj.put(objCart);
                // One call puts exactly one item, with quantity 1, into the payload array.
                cartObj.put("payload", itemsObj);


                String eventLable = "Netcore:addtocart:" + offerDetails.getName();

            } catch (JSONException je) {
                je.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * A null item returns before any preference lookup.
     */
    public static void removeFromCart(Context context, ArticleItem articleItem) {
        if (articleItem == null)
            return;

        String email = getUserEmail(context);

        if (email != null && !email.isEmpty()) {    //if user not logged in then email is empty
            JSONObject objCart = new JSONObject();
            JSONArray itemsObj = new JSONArray();
            JSONObject cartObj = new JSONObject();
            try {
                objCart.put("s^name", articleItem.getPublishedAt());           //name
                // getSummary() must parse as an int and getSlug() as a float; otherwise the
                // generic catch logs the exception and the payload is left unbuilt.
                objCart.put("i^prid", Integer.parseInt(articleItem.getSummary()));       //id
                objCart.put("f^price", Float.parseFloat(articleItem.getSlug()));          //price
                objCart.put("i^prqt", 1);           //quantity
                objCart.put("s^category", articleItem.getDate());       //category
                objCart.put("s^currency", "INR");                   //currency
                objCart.put("s^prurl", "http://www.newsstand.example/goto/t/" + articleItem.getSummary());      //product url
                objCart.put("s^pdimg", articleItem.getCategory());          //image url
                objCart.put("s^description", articleItem.getUrl());  //description
                itemsObj.put(objCart);
                cartObj.put("payload", itemsObj);

                String eventLable = "Netcore:removeFromcart:" + articleItem.getSummary();

            } catch (JSONException je) {
                je.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
