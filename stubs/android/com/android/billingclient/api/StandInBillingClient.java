// Stand-in for Google Play Billing: the client behind BillingClient.newBuilder(...).build(). It stands for a store
// account that has bought nothing: product details come from its own price table, every billing flow ends cancelled
// and every purchases query is empty. It never makes a purchase; only tests can give the account one (test hooks).
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInBillingClient extends BillingClient {
    /** Price of each subscription on sale, in micros of tenge, by product id; each offer starts with a free month. */
    private static final Map<String, Long> PRICES = Map.of("subscription_monthly", 990_000_000L, "subscription_yearly", 7_990_000_000L);
    private static final String CURRENCY = "KZT";

    /** The account's purchases: none, unless a test made one. */
    private static final List<Purchase> purchases = new CopyOnWriteArrayList<>();
    private static volatile boolean serviceLost;
    private static volatile int flowAnswer = BillingResponseCode.USER_CANCELED;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int state = ConnectionState.DISCONNECTED;

    StandInBillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the account buys the product; billing flows for it then succeed and purchase queries list it. */
    public static Purchase purchaseForTests(String productId) {
        Purchase purchase = new Purchase(Collections.singletonList(productId), "standin." + UUID.randomUUID(), false);
        purchases.add(purchase);
        return purchase;
    }

    /** Test hook: the billing service cannot be reached; connections are lost at once. */
    public static void loseServiceForTests() {
        serviceLost = true;
    }

    /** Test hook: billing flows for products not bought end with this code instead of USER_CANCELED. */
    public static void answerFlowsForTests(int responseCode) {
        flowAnswer = responseCode;
    }

    /** Test hook: back to a reachable service and an account with no purchases. */
    public static void resetForTests() {
        purchases.clear();
        serviceLost = false;
        flowAnswer = BillingResponseCode.USER_CANCELED;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "Stand-in billing answered " + code);
    }

    @Override
    public int getConnectionState() {
        return state;
    }

    @Override
    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        state = ConnectionState.CONNECTING;
        main.post(() -> {
            if (serviceLost) {
                state = ConnectionState.DISCONNECTED;
                stateListener.onBillingServiceDisconnected();
            } else {
                state = ConnectionState.CONNECTED;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    @Override
    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            Long price = PRICES.get(product.getProductId());
            if (price != null && ProductType.SUBS.equals(product.getProductType())) {
                found.add(new ProductDetails(product.getProductId(), product.getProductType(), CURRENCY, price));
            }
        }
        BillingResult answer = result(isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> detailsListener.onProductDetailsResponse(answer, isReady() ? found : new ArrayList<>()));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            BillingResult lost = result(BillingResponseCode.SERVICE_DISCONNECTED);
            main.post(() -> listener.onPurchasesUpdated(lost, null));
            return lost;
        }
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(productId)) {
                main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase)));
                return result(BillingResponseCode.OK);
            }
        }
        int answer = flowAnswer;
        main.post(() -> listener.onPurchasesUpdated(result(answer), null));
        return result(BillingResponseCode.OK);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.acknowledge();
                code = BillingResponseCode.OK;
            }
        }
        BillingResult answer = result(isReady() ? code : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(answer));
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String productType) {
        if (!isReady()) return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        List<Purchase> owned = ProductType.SUBS.equals(productType) ? new ArrayList<>(purchases) : new ArrayList<>();
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), owned);
    }
}
