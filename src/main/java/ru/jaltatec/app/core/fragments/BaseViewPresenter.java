package ru.jaltatec.app.core.fragments;

import io.reactivex.disposables.CompositeDisposable;
import ru.jaltatec.app.core.networking.RetryManager;
import ru.jaltatec.app.ui.main.general.DnevnikApp;

/**
 * Base of the presenters that get their view in the constructor and are destroyed by their owner.
 * Subclasses keep their own reference to the view. The retry manager shows its dialogs in the
 * view's context.
 */
public class BaseViewPresenter {
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final RetryManager retryManager = DnevnikApp.getDnevnikAppComponent().retryManager();

    public BaseViewPresenter(CoreView view) {
        retryManager.setContext(view == null ? null : view.getContext());
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public RetryManager getRetryManager() {
        return retryManager;
    }

    public void onAttachView(CoreView view) {
        retryManager.setContext(view == null ? null : view.getContext());
    }

    public void destroy() {
        compositeDisposable.clear();
        retryManager.setContext(null);
    }
}
