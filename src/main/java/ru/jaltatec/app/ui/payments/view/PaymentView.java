package ru.jaltatec.app.ui.payments.view;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import android.content.Context;

import java.util.List;

import ru.jaltatec.app.core.networking.models.FullScreenBannerInfo;
import ru.jaltatec.app.ui.payments.data.CarouselItem;

/**
 * The payment screen as PaymentPresenter drives it. PaymentFragment shows all of it; the older PaymentActivity
 * shows the carousel, the prices through its own SKU forms, the economy and the pay button's text, so what it does not
 * show does nothing.
 */
public interface PaymentView {
    Context getContext();

    void showError(Throwable error);

    void displayProgress(boolean show);

    /** The screen that opened the payment screen, for the additional-info page. */
    default String getScreenType() {
        return null;
    }

    default String getBannerId() {
        return null;
    }

    /** The additional-info web page instead of the native offer; null shows the native offer. */
    default void displayAdditionalInfoView(String link) {
    }

    default void showCarousel(List<CarouselItem> carouselItems) {
    }

    void showYearlySubscriptionEconomy(int economy);

    default void showMonthlySubscriptionDetails(ProductDetails details, boolean trialWasUsed) {
    }

    default void showYearlySubscriptionDetails(ProductDetails details, boolean trialWasUsed) {
    }

    default void showPayButton(ProductDetails yearly, ProductDetails monthly, ProductDetails selected, boolean trialWasUsed) {
    }

    default void showAccountHoldWarning() {
    }

    default void showFullScreenBanner(FullScreenBannerInfo fullScreenBannerInfo) {
    }

    default void showBillingConnectionError() {
    }

    default void showPurchaseError(int responseCode) {
    }

    default void logError(int responseCode, long userId) {
    }

    default void closeSelf() {
    }

    // The older activity's forms
    default void noAvailableSubscriptions() {
    }

    default void showYearlySubscription(SkuDetails skuDetails) {
    }

    default void showMonthlySubscription(SkuDetails skuDetails) {
    }
}
