/*
 * Turns a JSON config object into ad-slot settings for eight screens. The constructor reads one
 * child object per screen key and passes each to parseAdSlots, which reads the top, bet_section,
 * bottom and each_widget children into AdUnit values via parseAdUnit. A missing or non-object
 * screen key leaves that screen's AdSlots null, and a missing slot key leaves that AdUnit null, so
 * callers must check both levels. The public setters rerun the same parsing on a new object and
 * replace one screen's slots.
 */
package com.ralvotor.app.core;

import org.json.JSONObject;

public class ConfigSections {


    private AdSlots type,home,publication,search,tagListing,allIssues,allClips,publisher;

    /**
     * Inner, non-static class, so each instance is tied to a ConfigSections; its four fields are
     * public and can also be written directly by any caller.
     */
    public class AdSlots{
        public AdUnit top,betSection,bottom,eachWidget;

        public AdUnit getTop() {
            return top;
        }

        public AdUnit getEachWidget() {
            return eachWidget;
        }

        public AdUnit getBottom() {
            return bottom;
        }

        public AdUnit getBetSection() {
            return betSection;
        }
    }

    public AdSlots getAllClips() {
        return allClips;
    }

    public AdSlots getAllIssues() {
        return allIssues;
    }

    public AdSlots getHome() {
        return home;
    }

    public AdSlots getPublication() {
        return publication;
    }

    public AdSlots getPublisher() {
        return publisher;
    }

    public AdSlots getSearch() {
        return search;
    }

    public AdSlots getTagListing() {
        return tagListing;
    }

    public AdSlots getType() {
        return type;
    }

    /**
     * Returns null for a null object; otherwise fills only the slots whose keys hold JSON objects,
     * e.g. {"top":{...},"bottom":5} sets top and leaves bottom null.
     */
    private AdSlots parseAdSlots(JSONObject object){
        if(object == null)
            return null;
        AdSlots slots = new AdSlots();
        if(object.optJSONObject("top") != null)
            slots.top = parseAdUnit(object.optJSONObject("top"));
        if(object.optJSONObject("bet_section") != null)
            slots.betSection = parseAdUnit(object.optJSONObject("bet_section"));
        if(object.optJSONObject("bottom") != null)
            slots.bottom = parseAdUnit(object.optJSONObject("bottom"));
        // the interstitial slot is parsed but not kept
        if(object.optJSONObject("interstitial") != null)
            parseAdUnit(object.optJSONObject("interstitial"));
        if(object.optJSONObject("each_widget") != null)
            slots.eachWidget = parseAdUnit(object.optJSONObject("each_widget"));
        return slots;
    }

    public void setAllClips(JSONObject object) {
        allClips = parseAdSlots(object);
    }

    public void setAllIssues(JSONObject object) {
        allIssues = parseAdSlots(object);
    }

    public void setHome(JSONObject object) {
        home = parseAdSlots(object);
    }

    public void setPublication(JSONObject object) {
        publication = parseAdSlots(object);
    }

    public void setPublisher(JSONObject object) {
        publisher = parseAdSlots(object);
    }

    public void setSearch(JSONObject object) {
        search = parseAdSlots(object);
    }

    public void setTagListing(JSONObject object) {
        tagListing = parseAdSlots(object);
    }

    public void setType(JSONObject object) {
        type = parseAdSlots(object);
    }

    /**
     * Package-private, so only code in this package, such as AppConfig.parseSections, builds it;
     * the object must be non-null because each optJSONObject call dereferences it.
     */
    ConfigSections(JSONObject object){
        setType(object.optJSONObject("type"));
        setHome(object.optJSONObject("home"));
        setPublication(object.optJSONObject("publication"));
        setPublisher(object.optJSONObject("publisher"));
        setSearch(object.optJSONObject("search"));
        setTagListing(object.optJSONObject("tag_listing"));
        setAllIssues(object.optJSONObject("all_issues"));
        setAllClips(object.optJSONObject("all_clips"));
    }

    /**
     * Every field falls back to a default when absent: count from key "s" (0), and size, interval,
     * ad_type and ad_unitid as Strings (empty). For example {"s":"3","interval":30} gives count 3
     * and interval "30", since org.json converts numeric strings and numbers; a non-numeric s
     * gives 0.
     */
    private AdUnit parseAdUnit(JSONObject object){
        AdUnit unit = new AdUnit();
        try {
            unit.count = object.optInt("s",0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unit.size = object.optString("size","");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unit.interval = object.optString("interval","");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unit.adType = object.optString("ad_type","");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unit.adUnitId = object.optString("ad_unitid","");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unit;
    }


    /**
     * Values are written only in parseAdUnit and there are no setters, so an AdUnit stays fixed
     * once returned.
     */
    public class AdUnit{
        private int count;
        private String size,interval,adType,adUnitId;

        public String getAdType() {
            return adType;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public String getInterval() {
            return interval;
        }

        public int getCount() {
            return count;
        }

        public String getSize() {
            return size;
        }
    }
}
