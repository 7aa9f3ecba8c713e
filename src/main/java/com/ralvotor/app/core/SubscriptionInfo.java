/*
 * Serializable record of a subscription: plan id, expiry, receipt id, price and an active flag,
 * read and written through plain accessors.
 */
package com.ralvotor.app.core;

import java.io.Serializable;

public class SubscriptionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Expiry and price are raw Strings; nothing here parses a date or amount, so callers must
     * interpret their format.
     */
    private String planId,expiresAt,receiptId,price;
    /**
     * Boxed, so isActive returns null until setActive runs; unboxing it in a condition before then
     * throws NullPointerException.
     */
    private Boolean active;

    public Boolean isActive() {
        return active;
    }

    public String getPlanId() {
        return planId;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getPrice() {
        return price;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setSku(String sku) {
    }

    public void setToken(String token) {
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setOrderId(String orderId) {
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public void setCurrencyCode(String currencyCode) {
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
