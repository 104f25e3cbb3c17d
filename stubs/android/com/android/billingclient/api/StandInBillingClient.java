// Stand-in for Google Play Billing: the client behind BillingClient.newBuilder(...).build().
package com.android.billingclient.api;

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
}
