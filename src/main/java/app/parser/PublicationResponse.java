/*
 * Parses publication JSON into OfferDetails. parse checks the response's status flag and, when it
 * is true, replaces the held OfferDetails with the result of parseDetailedPublication on the data
 * object. parsePublication is a static variant that reads a subset of the same keys. Both parsers
 * read each key in its own try block, so a missing or mistyped key leaves only that field unset.
 * Some keys are read only when has() reports them. getPublication returns whatever the last
 * successful parse stored, or else the empty OfferDetails made in the constructor.
 */
package app.parser;

import android.content.Context;

import java.io.Serializable;

import com.ralvotor.app.core.OfferDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicationResponse implements Serializable {
    /**
     * A fixed serialVersionUID stops the runtime from deriving one from the class's members, so
     * adding a member does not by itself make earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1;
    private OfferDetails publication = null;

    public OfferDetails getPublication() {
        return this.publication;
    }

    /**
     * The Context argument is not used. Creating an empty OfferDetails here means getPublication
     * returns a non-null object before parse runs.
     */
    public PublicationResponse(Context context) {
        this.publication = new OfferDetails();
    }

    /**
     * Reads the list-level keys into a new OfferDetails and returns it however many keys fail.
     * Keys map to setters by position: for example, v_name goes to setCode, price to setBannerUrl
     * and p_id to setViewCount. The outer catch takes what the per-key catches do not. A null jObj
     * throws NullPointerException at the first getInt, which skips every remaining key and returns
     * the still-empty item.
     */
    public static OfferDetails parsePublication(JSONObject jObj) {
        OfferDetails item = null;
        try {
            item = new OfferDetails();
            // The blocks down to deals catch only JSONException, so any other exception thrown
            // inside one of them jumps to the outer catch and the later keys are not read. The
            // blocks from market_price on catch Exception and let parsing continue.
            try {
                item.setOfferId(jObj.getInt("v_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setCode(jObj.getString("v_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setName(jObj.getString("t_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setTermsUrl(jObj.getString("t_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // coverimage must be a JSON object, and it is stored as its JSON text rather than
                // as the object.
                item.setSessionKey(jObj.getJSONObject("coverimage").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setMerchantUrl(jObj.getString("v_published"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setBannerUrl(jObj.getString("price"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setCategory(jObj.getString("type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // lang_id must convert to an int. If it does not, getInt throws JSONException and
                // only this field stays unset.
                item.setLegacyLevel(jObj.getInt("lang_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setKeywords(jObj.getString("language"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // When v_content_type is absent the content type falls back to "pdf"; when it is
            // present its string is used as given.
            try {
                if (jObj.has("v_content_type")) {
                    item.setShopName(jObj.getString("v_content_type"));
                } else {
                    item.setShopName("pdf");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setViewCount(jObj.getInt("p_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setAddress(jObj.getString("p_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // With these has() guards, an absent key leaves the setter uncalled, so the field
                // keeps whatever OfferDetails holds by default. The unguarded keys log a stack
                // trace when absent.
                if (jObj.has("obj_type")) {
                    item.setTermsText(jObj.getString("obj_type"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("subscription")) {
                    item.setFavorite(jObj.getBoolean("subscription"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("subscription_type")) {
                    item.setDetailText(jObj.getString("subscription_type"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // digital_price is kept as JSON text, like coverimage.
                if (jObj.has("digital_price")) {
                    item.setLegacyCount(jObj.getJSONObject("digital_price").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("discount")) {
                    item.setValidity(jObj.getInt("discount"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("discounted_price")) {
                    item.setExpiryDays(jObj.getInt("discounted_price"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("coupon")) {
                    item.setDiscountText(jObj.getString("coupon"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("deals")) {
                    item.setLegacyFlag(jObj.getString("deals").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // market_price and market_deals are passed on as JSONObject instances, unlike
                // coverimage, digital_price and tags, which are converted to text.
                item.setDetailJson(jObj.getJSONObject("market_price"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.setRawJson(jObj.getJSONObject("market_deals"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.setAvailableOn(jObj.getJSONObject("tags").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.setSortKey(jObj.getString("is_archive"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.setLegacyFooter(jObj.getString("archive_on"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.setLegacySubtitle(jObj.getString("is_data_available"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.setLegacyBody(jObj.getString("data_available_from"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // digicase_only is read with getBoolean. When it is absent or cannot be read as a
                // boolean, only setActive is skipped.
                item.setActive(jObj.getBoolean("digicase_only"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // digicases must be an array and is stored as its JSON text. The item is returned
                // whether or not this last key exists.
                item.setStatus(jObj.getJSONArray("digicases").toString());
                return item;
            } catch (Exception e) {
                e.printStackTrace();
                return item;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return item;
        }
    }

    /**
     * Reads the same keys as parsePublication plus thumbpath, cat_id, category, language_display,
     * rating, recurring_subscription, rate_count, tags as an object, v_count, android_dl, web_url,
     * v_desc_html and t_desc_html. Error handling is the same: each key has its own catch, and an
     * exception outside a block's catch type ends parsing early with the partly filled item. This
     * is the parser that parse uses for the data object.
     */
    public static OfferDetails parseDetailedPublication(JSONObject jObj) {
        OfferDetails item = null;
        try {
            item = new OfferDetails();
            try {
                item.setOfferId(jObj.getInt("v_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setCode(jObj.getString("v_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setName(jObj.getString("t_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setTermsUrl(jObj.getString("t_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setLegacyCode(jObj.getString("thumbpath"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setSessionKey(jObj.getJSONObject("coverimage").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setMerchantUrl(jObj.getString("v_published"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setBannerUrl(jObj.getString("price"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setCategory(jObj.getString("type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // cat_id must convert to an int. Otherwise getInt throws JSONException and only
                // the category id stays unset.
                item.setCategoryId(jObj.getInt("cat_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setLegacyLevel(jObj.getInt("lang_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("v_content_type")) {
                    item.setShopName(jObj.getString("v_content_type"));
                } else {
                    item.setShopName("pdf");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setViewCount(jObj.getInt("p_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setAddress(jObj.getString("p_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Here category goes to setLegacyLabel, while type still goes to setCategory.
                item.setLegacyLabel(jObj.getString("category"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setKeywords(jObj.getString("language"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setLegacyNote(jObj.getString("language_display"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // rating is read as a string and then parsed. A non-numeric value throws
                // NumberFormatException, which this catch also takes, so only rating stays unset
                // and the later keys, from recurring_subscription on, are still read.
                item.setRating(Float.parseFloat(jObj.getString("rating")));
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                // A value that getBoolean cannot read as a boolean throws and leaves only this
                // flag unset.
                item.setVerified(jObj.getBoolean("recurring_subscription"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item.setReviewCount(jObj.getInt("rate_count"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // optJSONObject returns null instead of throwing when tags is missing or is not an
            // object, so setTagsFromJson may be handed null. This call sits outside any per-key
            // try, so an exception from it reaches the outer catch and the keys from v_count on
            // are skipped.
            item.setTagsFromJson(jObj.optJSONObject("tags"));
            try {
                item.setLegacyTitle(jObj.getString("v_count"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("obj_type")) {
                    item.setTermsText(jObj.getString("obj_type"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("subscription")) {
                    item.setFavorite(jObj.getBoolean("subscription"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("subscription_type")) {
                    item.setDetailText(jObj.getString("subscription_type"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("digital_price")) {
                    item.setLegacyCount(jObj.getJSONObject("digital_price").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("discount")) {
                    item.setValidity(jObj.getInt("discount"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("discounted_price")) {
                    item.setExpiryDays(jObj.getInt("discounted_price"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("coupon")) {
                    item.setDiscountText(jObj.getString("coupon"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("deals")) {
                    item.setLegacyFlag(jObj.getString("deals").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // android_dl, web_url and the market_price and market_deals objects catch any
                // Exception, so a failure in one of them never cuts the parse short.
                item.setLegacyHeader(jObj.getString("android_dl"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.setLegacyUrl(jObj.getString("web_url"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.setDetailJson(jObj.getJSONObject("market_price"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.setRawJson(jObj.getJSONObject("market_deals"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The HTML descriptions are guarded by has(), so responses without them leave the
                // setters uncalled instead of logging a stack trace.
                if (jObj.has("v_desc_html")) {
                    item.setDescriptionHtml(jObj.getString("v_desc_html"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (jObj.has("t_desc_html")) {
                    item.setShortDescription(jObj.getString("t_desc_html"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The same tags value is also stored here as JSON text. If tags is missing, this
                // throws and only this field is left unset.
                item.setAvailableOn(jObj.getJSONObject("tags").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.setSortKey(jObj.getString("is_archive"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.setLegacyFooter(jObj.getString("archive_on"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.setLegacySubtitle(jObj.getString("is_data_available"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.setLegacyBody(jObj.getString("data_available_from"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.setActive(jObj.getBoolean("digicase_only"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.setStatus(jObj.getJSONArray("digicases").toString());
                return item;
            } catch (Exception e) {
                e.printStackTrace();
                return item;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return item;
        }
    }

    /**
     * The status key must be present and true. If it is false, the publication is left as it was.
     * A missing status or data key throws JSONException, which the catch logs, and the publication
     * is again left as it was. For {"status":true,"data":{"v_id":5}}, the new OfferDetails
     * receives setOfferId(5), setShopName("pdf") and setTagsFromJson(null), and each other
     * unguarded key logs a stack trace.
     */
    public void parse(JSONObject json) {
        try {
            if (Boolean.valueOf(json.getBoolean("status"))) {
                this.publication = parseDetailedPublication(json.getJSONObject("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
