// Stand-in for Google Play Billing: the client behind BillingClient.newBuilder(...).build().
package com.android.billingclient.api;

import java.util.ArrayList;

class StandInBillingClient extends BillingClient {
    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    StandInBillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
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
        state = ConnectionState.CONNECTED;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    @Override
    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    /** The user has bought nothing; a client that is not connected answers so. */
    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        int code = isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        listener.onQueryPurchasesResponse(new BillingResult(code, ""), new ArrayList<>());
    }
}
