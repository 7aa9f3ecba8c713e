/*
 * Models one offer for display and Java serialization: most fields are plain getter/setter pairs,
 * and a few values are derived on demand from JSON text kept on the object. setRawJson stores the
 * whole offer JSON, and getCashback, getComplimentary and getDiscount parse it again on each call.
 * The has... methods vet the sub-object those getters return, and getDiscountValue reads a number
 * only after hasDiscount passes. getGeneralValue reads numbers the same way from the setDetailJson
 * text, and getImageForSize reads URLs from the sessionKey text. In these methods, missing keys
 * and parse failures come back as null, false or 0.0 rather than as exceptions.
 */
package com.ralvotor.app.core;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.RwHelper;

public class OfferDetails implements Serializable {

    /**
     * Explicit serialVersionUID, so Java serialization compatibility depends on this value and the
     * field layout, not on a computed hash.
     */
    private static final long serialVersionUID = 1L;

    private int offerId;

    private String name;
    private String code;
    private String category;
    private String availableOn;
    private String longDescription;
    private int validity;
    private String termsText;
    private String detailText;
    private String shortDescription;
    private int expiryDays;
    private String address;


    private String shopName;
    private String discountText;
    private String sessionKey;
    /**
     * Primitive, so an instance reads as inactive until setActive(true).
     */
    private boolean active;
    private String status;

    /**
     * Defaults to "" and is replaced, not appended to, by setTagsFromJson.
     */
    private String tags = "";
    /**
     * These boxed Booleans default to false, but the setters accept null, which the getters then
     * return.
     */
    private Boolean favorite =false;
    private Boolean verified =false;

    private String logoUrl;
    private String bannerUrl;
    private String keywords;
    private String termsUrl;
    /**
     * Stored as JSON text by setDetailJson and parsed again on every getGeneralValue call.
     */
    private String detailJson;
    private String merchantUrl;
    private int viewCount;
    private int reviewCount;
    private float rating;



    /**
     * Kept as a String with default "0"; nothing in this class parses or compares it.
     */
    private String sortKey = "0";

    /**
     * Full offer JSON as text. getCashback, getComplimentary and getDiscount parse it again on
     * each call, so it must be set before the has... checks can return true.
     */
    private String rawJson;
    private int legacyLevel;
    private String legacyCount;
    private String legacyFlag;
    private String legacyFooter;
    private String legacySubtitle;
    private String legacyBody;
    private String legacyCode;
    private int categoryId;
    private String legacyLabel;
    private String legacyNote;
    private String legacyTitle;
    private String legacyHeader;
    private String legacyUrl;
    private String descriptionHtml;

    public OfferDetails() {
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
    }

    /**
     * Upper-cases only the first character and leaves the rest as is; null or "" gives "". For
     * example, "default" gives "Default".
     */
    private String capitalize(String str)
    {
        if(str == null || str.equals(""))
            return "";
        return Character.toUpperCase(str.charAt(0)) + (str.length() > 1 ? str.substring(1) : "");
    }

    /**
     * Returns the boxed value, which is null only if setVerified(null) was called.
     */
    public Boolean getVerified() {
        return verified;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getDetailText() {
        return detailText;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getAvailableOn() {
        return availableOn;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public String getTags() {
        return tags;
    }

    public void setCode(String code) {
        this.code = code;
    }


    public String getName() {
        return name;
    }


    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getCategory() {
        return category;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getShopName() {
        return shopName;
    }

    public int getOfferId() {
        return offerId;
    }

    public String getCode() {
        return code;
    }

    // True when the cashback has details and is available on this platform
    public Boolean hasCashback() {
        JSONObject cashback = getCashback();
        // A null from getCashback covers both an unset rawJson and a missing "cashback" key.
        if(cashback == null)
            return false;
        JSONArray availableArray;
        try {
            // On Android, getString coerces a non-string value to its JSON text, so an empty
            // detail array reads as "[]" and is rejected like an empty string.
            String detail = cashback.getString("detail");
            if(detail == null || detail.isEmpty() || detail.equalsIgnoreCase("[]"))
                return false;
            // A missing or non-array available_on throws, and the method returns false.
            availableArray = cashback.getJSONArray("available_on");
            // Matches on the array's serialized text rather than element by element, so
            // ["IOS","AA"] passes because its text contains "AA".
            if(availableArray.toString().contains("AA") || availableArray.toString().contains("ALL") || availableArray.toString().contains("AALL"))
                return true;
            else
                return false;
        } catch (JSONException e) {
            // A missing detail key lands here and returns false.
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            // Other runtime failures are swallowed without logging and also return false.
            return false;
        }

    }

    /**
     * Same checks as hasCashback, applied to the "complimentary" object.
     */
    public Boolean hasComplimentary() {
        JSONObject complimentary = getComplimentary();
        if(complimentary == null)
            return false;
        JSONArray availableArray;
        try {
            String detail = complimentary.getString("detail");
            if(detail == null || detail.isEmpty() || detail.equalsIgnoreCase("[]"))
                return false;
            availableArray = complimentary.getJSONArray("available_on");
            if(availableArray.toString().contains("AA") || availableArray.toString().contains("ALL") || availableArray.toString().contains("AALL"))
            return true;
            else
                return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Like hasCashback, but for "discount", and detail must also be a JSON array: a plain
     * non-empty string there makes getJSONArray throw, and the result is false.
     */
    public Boolean hasDiscount() {
        JSONObject discount = getDiscount();
        if(discount == null)
            return false;
        JSONArray detailArray;
        JSONArray availableArray;
        try {
            String detail = discount.getString("detail");
            if(detail == null || detail.isEmpty() || detail.equalsIgnoreCase("[]"))
                return false;
            detailArray = discount.getJSONArray("detail");
            availableArray = discount.getJSONArray("available_on");
            if(availableArray.toString().contains("AA") || availableArray.toString().contains("ALL") || availableArray.toString().contains("AALL"))
            return true;
            else
                return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            return false;
        }

    }


    public void setActive(boolean active) {
        this.active = active;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Parses rawJson again on each call. A null or malformed rawJson, or a "cashback" key that is
     * missing or not an object, gives null after logging.
     */
    public JSONObject getCashback()
    {
        String cashback = "";
        JSONObject cache = null;
        cashback = this.getRawJson();
        try
        {
            // A null rawJson fails inside this constructor and is caught by the general handler
            // below.
            JSONObject jobj = new JSONObject(cashback);
            cache = jobj.getJSONObject("cashback");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if(cache!=null)
        {
            return cache;
        }
        else
        {
            return null;

        }
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    /**
     * Same lookup as getCashback, for the "complimentary" key.
     */
    public JSONObject getComplimentary()
    {
        String cashback = "";
        JSONObject cache = null;
        cashback = this.getRawJson();
        try
        {
            JSONObject jobj = new JSONObject(cashback);
            cache = jobj.getJSONObject("complimentary");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if(cache!=null)
        {
            return cache;
        }
        else
        {
            return null;

        }
    }

    public void setExpiryDays(int expiryDays) {
        this.expiryDays = expiryDays;
    }

    public String getDiscountText() {
        return discountText;
    }

    public void setDiscountText(String discountText) {
        this.discountText = discountText;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    // Looks up the image URL for size "600", "300" or "150"
    public String getImageForSize(String size) {
        // sessionKey holds the cover image JSON text keyed by size. Any other size, a missing key,
        // a null size or a sessionKey that is not JSON all give null.
        String url = null;
        try {
            JSONObject json = new JSONObject(this.getSessionKey());
            // Each branch needs the key present and an exact size match, with no fallback: size
            // "300" on JSON holding only "600" returns null.
            if (json.has( "600") && size.equals("600")) {
                url = json.getString("600");
            } else if (json.has( "300") && size.equals("300")) {
                url = json.getString("300");
            } else if (json.has( "150") && size.equals("150")) {
                url = json.getString("150");
            }

        } catch (Exception e) {
        }
        return url;

    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * Autoboxes the primitive active field, so the result is never null.
     */
    public Boolean isActive() {
        return active;
    }
    public String getStatus() {
        return status;
    }

    /**
     * Stores the object's text, not the object, so later edits to json are not seen; a null json
     * throws NullPointerException.
     */
    public void setRawJson(JSONObject json) {

        this.rawJson = json.toString();
    }
    /**
     * Same lookup as getCashback, for the "discount" key.
     */
    public JSONObject getDiscount()
    {
        String discount = "";
        JSONObject cache = null;
        discount = this.getRawJson();
        try
        {
            JSONObject jobj = new JSONObject(discount);
            cache = jobj.getJSONObject("discount");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if(cache!=null)
        {
            return cache;
        }
        else
        {
            return null;

        }
    }
    public String getDetailJson() {
        return detailJson;
    }

    public void setDetailJson(JSONObject detailJson) {
        this.detailJson = detailJson.toString();
    }

    public int getValidity() {
        return validity;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    /**
     * Returns 0.0 unless hasDiscount passes; then it reads the discount object's value under code.
     * For example, a discount object holding "k":"12.50" with code "k" gives 12.5.
     */
    public double getDiscountValue(String code)
    {
        double value = 0.00;
        try
        {
            // hasDiscount parses rawJson once and getDiscount below parses it again, so each call
            // costs two full parses.
            if(!this.hasDiscount())
            {
                return 0.00;
            }
            JSONObject json = this.getDiscount();
            if(json == null)
            {
                return 0.00;
            }
            // A missing code key throws JSONException, and the method returns 0.0.
            String str = json.getString(code);

            if(str!=null)
            {
                // A JSON null arrives as the text "null" and is mapped to "0.00" so that
                // parseDouble does not fail.
                if(str.equalsIgnoreCase("null") || str.equalsIgnoreCase("0.00"))
                str = "0.00";
                // Non-numeric text makes parseDouble throw NumberFormatException, which is caught
                // below, so the result stays 0.0.
                value = Double.parseDouble(str);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();

        }
        return value;
    }

    public void setTermsText(String termsText) {
        this.termsText = termsText;
    }

    public int getExpiryDays() {
        return expiryDays;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getRawJson() {

        return rawJson;
    }

    public void setMerchantUrl(String merchantUrl) {
        // The stored value is whatever RwHelper.reformatDate returns for the argument, so
        // getMerchantUrl may differ from what was passed in.
        this.merchantUrl = RwHelper.reformatDate(merchantUrl);
    }

    /**
     * Same number extraction as getDiscountValue, but from detailJson and with no availability
     * check.
     */
    public double getGeneralValue(String code)
    {
        double value = 0.00;
        try
        {

            String string = this.getDetailJson();
            if(string == null)
            {
                // If setDetailJson has not been called, the result is 0.0.
                return 0.00;
            }
            // Malformed detail text throws JSONException, which the outer handler catches.
            JSONObject json = new JSONObject(string);
            try {
                // The inner catch keeps a missing key or non-numeric value local, so value stays
                // 0.0.
                String str = json.getString(code);
                if (str != null) {
                    if (str.equalsIgnoreCase("null") || str.equalsIgnoreCase("0.00"))
                        str = "0.00";

                    value = Double.parseDouble(str);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }


    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public String getTermsText() {
        return termsText;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }

    public String getAddress() {
        return address;
    }

    public void setAvailableOn(String availableOn) {
        this.availableOn = availableOn;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    // Joins the lower-cased "name" of every entry in "content" with ", "
    public void setTagsFromJson(JSONObject jsonObject) {
        String productTypes = "";
        JSONObject type;
        String typeName;
        // Null input, an object without a "content" array, or an empty object leaves productTypes
        // as "" and so clears tags.
        if(jsonObject!=null&&jsonObject.optJSONArray("content")!=null&&jsonObject.length()!=0)
        {

            JSONArray invetoryArray = jsonObject.optJSONArray("content");

            for(int k=0; k<invetoryArray.length(); k++)
            {
                // optJSONObject gives null for a non-object entry, and the optString call on it
                // then throws NullPointerException out of this method, leaving tags unchanged.
                type = invetoryArray.optJSONObject(k);
                // Locale.ROOT keeps lower-casing independent of the device language. A missing
                // name becomes "", and while productTypes is still empty such names add nothing,
                // so [{"name":""},{"name":"Food"}] gives "food".
                typeName = type.optString("name").toLowerCase(Locale.ROOT);
                if (TextUtils.isEmpty(productTypes)) {
                    productTypes += typeName;
                } else {
                    productTypes += ", " + typeName;
                }


            }
        }
        this.tags = productTypes;

    }

    public String getMerchantUrl() {
        return merchantUrl;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getRating() {
        return rating;
    }

    /**
     * Any case of "default" is stored as "Newspaper", and other values are stored as given. A null
     * category throws NullPointerException.
     */
    public void setCategory(String category) {
        if (category.equalsIgnoreCase("default")){

            this.capitalize(category);
            this.category="Newspaper";
        }
        else{
            this.category = category;
        }
    }

    // The setters below accept a value but do not store it
    public void setTitle(String title) {}

    public void setSubtitle(String subtitle) {}

    public void setDescription(String description) {}

    public void setImageUrl(String imageUrl) {}

    public void setThumbnailUrl(String thumbnailUrl) {}

    public void setType(String type) {}

    public void setCurrency(String currency) {}

    public void setPrice(String price) {}

    public void setStartDate(String startDate) {}

    public void setEndDate(String endDate) {}

    public void setLink(String link) {}

    public void setPriority(int priority) {}

    public void setSortOrder(int sortOrder) {}

    // The parsers store the keys below: lang_id, digital_price, deals, archive_on,
    // is_data_available, data_available_from, thumbpath, cat_id, category, language_display,
    // v_count, android_dl, web_url and v_desc_html.
    public int getLegacyLevel() {
        return legacyLevel;
    }

    public void setLegacyLevel(int legacyLevel) {
        this.legacyLevel = legacyLevel;
    }

    public String getLegacyCount() {
        return legacyCount;
    }

    public void setLegacyCount(String legacyCount) {
        this.legacyCount = legacyCount;
    }

    public String getLegacyFlag() {
        return legacyFlag;
    }

    public void setLegacyFlag(String legacyFlag) {
        this.legacyFlag = legacyFlag;
    }

    public String getLegacyFooter() {
        return legacyFooter;
    }

    public void setLegacyFooter(String legacyFooter) {
        this.legacyFooter = legacyFooter;
    }

    public String getLegacySubtitle() {
        return legacySubtitle;
    }

    public void setLegacySubtitle(String legacySubtitle) {
        this.legacySubtitle = legacySubtitle;
    }

    public String getLegacyBody() {
        return legacyBody;
    }

    public void setLegacyBody(String legacyBody) {
        this.legacyBody = legacyBody;
    }

    public String getLegacyCode() {
        return legacyCode;
    }

    public void setLegacyCode(String legacyCode) {
        this.legacyCode = legacyCode;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getLegacyLabel() {
        return legacyLabel;
    }

    public void setLegacyLabel(String legacyLabel) {
        this.legacyLabel = legacyLabel;
    }

    public String getLegacyNote() {
        return legacyNote;
    }

    public void setLegacyNote(String legacyNote) {
        this.legacyNote = legacyNote;
    }

    public String getLegacyTitle() {
        return legacyTitle;
    }

    public void setLegacyTitle(String legacyTitle) {
        this.legacyTitle = legacyTitle;
    }

    public String getLegacyHeader() {
        return legacyHeader;
    }

    public void setLegacyHeader(String legacyHeader) {
        this.legacyHeader = legacyHeader;
    }

    public String getLegacyUrl() {
        return legacyUrl;
    }

    public void setLegacyUrl(String legacyUrl) {
        this.legacyUrl = legacyUrl;
    }

    public String getDescriptionHtml() {
        return descriptionHtml;
    }

    public void setDescriptionHtml(String descriptionHtml) {
        this.descriptionHtml = descriptionHtml;
    }

}
