// Stand-in for Google Play Billing: a purchase (the stand-in client makes none).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final List<String> products;
    private final String purchaseToken;
    private final boolean acknowledged;

    Purchase(List<String> products, String purchaseToken, boolean acknowledged) {
        this.products = products;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return products;
    }

    /** The older single-product form. */
    public String getSku() {
        return products.isEmpty() ? null : products.get(0);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
