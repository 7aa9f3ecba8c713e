/*
 * Describes one banner format with a label, ad unit id, ad type and a float ratio; getRatio boxes
 * the primitive, so it returns 0.0 rather than null when the ratio was never set.
 */
package com.ralvotor.app.core;

public class BannerSize {
    public Float getRatio() {
        return ratio;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getLabel() {
        return label;
    }

    public String getAdType() {
        return adType;
    }

    private String label,unitId,adType;
    private float ratio;

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setWidth(float width) {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }
}
