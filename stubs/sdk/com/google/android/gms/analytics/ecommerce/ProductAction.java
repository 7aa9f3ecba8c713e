// Stand-in for Google Analytics v4's ecommerce ProductAction (not served / cannot answer here): the
// action (e.g. "purchase") of an e-commerce hit; its fields show in the hit recorded to Logcat.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public ProductAction(String action) {
        fields.put("pa", action);
    }

    public ProductAction setTransactionId(String transactionId) {
        fields.put("ti", transactionId);
        return this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
