/*
 * Parses a cart response into a HomeSection kept in the cart field. parseCartResponse checks
 * status and that data holds an items object, then calls parseCart. parseCart stores that items
 * object in cartData and passes its key names to parseCartItems, which looks each key up in
 * cartData and builds an ArticleItem through parseCartItem. cart stays null until such a response
 * parses, and a later response with a false status or no items keeps the previous cart.
 */
package app.parser;

import android.content.Context;

import com.ralvotor.app.core.ArticleItem;
import com.ralvotor.app.core.HomeSection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartParser {
    private HomeSection cart;
    private ArrayList<ArticleItem> items;
    /**
     * Shared between parseCart and parseCartItems: it holds the items object of the cart being
     * parsed, keyed by article id.
     */
    private JSONObject cartData;

    public CartParser(Context context){

    }

    // Each name in the array is a key into the cart's "items" object
    private ArrayList<ArticleItem> parseCartItems(JSONArray jsonArray) {

        ArrayList<ArticleItem> items = new ArrayList<>();
        try {
            for (int j = 0; j < jsonArray.length(); j++) {
                ArticleItem item = parseCartItem(cartData.getJSONObject(jsonArray.getString(j)));
                if (item != null) {
                    // The key name becomes the article id, so an items object {"12": {...}} yields
                    // one item whose article id is "12".
                    item.setArticleId(jsonArray.getString(j));
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    private HomeSection parseCart(JSONObject jsonObject) {
        HomeSection section = new HomeSection();
        try {
            // cartData must be set before parseCartItems reads it. For an empty items object,
            // names() returns null, so an empty array is passed and the list comes back empty.
            cartData = jsonObject.getJSONObject("items");
            items = parseCartItems(cartData.names() != null ? cartData.names() : new JSONArray());

            // setItems runs after both amount reads, so if totalamount or totalnetamount is
            // missing the section comes back without items attached. The items field still holds
            // the parsed list.
            section.setId(jsonObject.getString("totalamount"));
            section.setSlug(jsonObject.getString("totalnetamount"));
            section.setItems(items);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return section;
    }

    private ArticleItem parseCartItem(JSONObject jsonObject) {

        ArticleItem item = new ArticleItem();

        try {
            item.setUrl(jsonObject.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setTitle(jsonObject.getString("volumeid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setSummary(jsonObject.getString("titleid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setAuthor(jsonObject.getString("subscriptionid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setDate(jsonObject.getString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setImageUrl(jsonObject.getString("amount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setBadge(jsonObject.getString("discount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setSlug(jsonObject.getString("netamount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // time is read with getLong, unlike the other keys, so a value that is not a number
            // leaves the duration unset.
            item.setDuration(jsonObject.getLong("time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setLanguage(jsonObject.getString("discountpercent"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setKeywords(jsonObject.getString("discountscheme"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setRating(jsonObject.getString("discountschemedisplayname"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The category is set only if both volumeid and type are present. It is a fixed
            // cover-image address with the volume id and the type appended as two path segments,
            // for example ending in "/V/T".
            item.setCategory("https://www.reader.example/read/imageapi/coverforissue/" + jsonObject.getString("volumeid") + "/" + jsonObject.getString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item.setPublishedAt(jsonObject.getString("productname"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    public HomeSection getCart() {
        return cart;
    }

    public void parseCartResponse(JSONObject jsonObject){
        try {
            // A false status returns before cart is touched. A missing status key or data object
            // throws and is caught below, with the same effect.
            if(!(jsonObject.getBoolean("status"))){
                return;
            }
            JSONObject cartjson = jsonObject.getJSONObject("data");

            if(!cartjson.has("items")){
                return;
            }
            cart = parseCart(cartjson);
            // The title comes from the top-level cart_key, not from data. It is applied to the
            // section parseCart just returned.
            cart.setTitle(jsonObject.getString("cart_key"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
