package ru.jaltatec.app.core.payments;

import io.reactivex.Observable;

/** Whether the user's subscription is paid, as the backend last reported it. */
public interface ISubscriptionStateProvider {
    boolean getPaymentState();

    void setPaymentState(boolean paid);

    /** Emits the state now and on every change. */
    Observable<Boolean> getSubscriptionStateSubject();
}
