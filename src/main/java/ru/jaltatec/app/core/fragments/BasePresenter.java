package ru.jaltatec.app.core.fragments;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the presenters that follow their view's lifecycle: when the view is destroyed, running
 * requests are disposed and the view is dropped.
 */
public class BasePresenter<V> {
    private V view;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public V getView() {
        return view;
    }

    public void setView(V view) {
        this.view = view;
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public void onAttachView(V view, Lifecycle viewLifecycle) {
        this.view = view;
        if (viewLifecycle != null) {
            viewLifecycle.addObserver((LifecycleEventObserver) (source, event) -> onNewEvent(event));
        }
    }

    public void onNewEvent(Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            compositeDisposable.clear();
            view = null;
        }
    }
}
