package app.parser;

import org.json.JSONObject;

public class SiteSettings {

    /**
     * A null object leaves enabled false.
     */
    public SiteSettings(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Enabled only when "s" is exactly 1. A missing key or another value, e.g. 2, gives
            // false.
            setEnabled(jsonObject.optInt("s", 0) == 1);
            setWebsiteToken(jsonObject.optString("website_token"));
            setResizeSize(jsonObject.optInt("resize_size"));

        }
    }

    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setResizeSize(int i) {

    }



    public void setWebsiteToken(String s) {

    }

    /**
     * The settings are read in the constructor, so there is nothing left to load here.
     */
    public void load() {
    }
}
