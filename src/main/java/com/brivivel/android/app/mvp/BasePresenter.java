package com.brivivel.android.app.mvp;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * A presenter over rx subscriptions: attach gets the view and the subscriptions of this attach,
 * which detachView releases together with the view.
 */
public abstract class BasePresenter<V> implements Presenter<V> {
    private V view;
    private CompositeSubscription subscriptions;

    public V getView() {
        return view;
    }

    /**
     * Runs action with the view; nothing happens while no view is attached.
     */
    public void withView(Action1<V> action) {
        V current = view;
        if (current != null) {
            action.call(current);
        }
    }

    @Override
    public void attachView(V view) {
        this.view = view;
        subscriptions = new CompositeSubscription();
        attach(view, subscriptions);
    }

    protected abstract void attach(V view, CompositeSubscription subscriptions);

    @Override
    public void detachView() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
        view = null;
    }
}
