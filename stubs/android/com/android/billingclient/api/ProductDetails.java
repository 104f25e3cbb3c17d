// Stand-in for Google Play Billing: a product on sale with its subscription offer, priced from the stand-in's table.
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final List<SubscriptionOfferDetails> offers;

    /** One offer: a free first month, then the price every period. */
    ProductDetails(String productId, String productType, String currencyCode, long priceAmountMicros) {
        this.productId = productId;
        this.productType = productType;
        this.offers = Collections.singletonList(new SubscriptionOfferDetails(productId + ".offer",
                new PricingPhases(Arrays.asList(new PricingPhase(0, currencyCode), new PricingPhase(priceAmountMicros, currencyCode)))));
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Always a one-offer list, whatever the product type, while Play Billing gives null for
     * one-time products.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "'}";
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        PricingPhase(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        /** The price as the store shows it: the amount with two decimals and the currency's symbol. */
        public String getFormattedPrice() {
            // Built here from the micros and the currency symbol, whereas Play Billing returns the
            // store's own formatted string.
            return String.format("%.2f %s", priceAmountMicros / 1_000_000.0, Currency.getInstance(priceCurrencyCode).getSymbol());
        }
    }
}
