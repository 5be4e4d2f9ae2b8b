/* Stand-in for the reductor library (com.yheriatovych.reductor), which no registry here serves: only the members this app calls. */
package com.yheriatovych.reductor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the state made by one reducer, starting from reduce(null, INIT). Actions pass through the
 * middleware chain, then are reduced; listeners hear each new state instance.
 */
public final class Store<State> implements Cursor<State>, Dispatcher {
    public static final String INIT_ACTION = "@@reductor/INIT";

    private final Reducer<State> reducer;
    private final List<StateChangeListener<State>> listeners = new CopyOnWriteArrayList<>();
    private final List<Object> early = new ArrayList<>();
    private Dispatcher dispatcher;
    private volatile State state;

    private Store(Reducer<State> reducer, Middleware<State>[] middlewares) {
        this.reducer = reducer;
        this.state = reducer.reduce(null, Action.create(INIT_ACTION));
        Dispatcher next = this::reduce;
        for (int i = middlewares.length - 1; i >= 0; i--) {
            next = middlewares[i].create(this, next);
        }
        // Actions dispatched while the middlewares were set up (epics start there) go through the
        // whole chain now, in order.
        List<Object> pending;
        synchronized (this) {
            dispatcher = next;
            pending = new ArrayList<>(early);
            early.clear();
        }
        for (Object action : pending) {
            next.dispatch(action);
        }
    }

    @SafeVarargs
    public static <S> Store<S> create(Reducer<S> reducer, Middleware<S>... middlewares) {
        return new Store<>(reducer, middlewares);
    }

    private void reduce(Object action) {
        if (!(action instanceof Action)) {
            return;
        }
        State newState;
        synchronized (this) {
            State old = state;
            newState = reducer.reduce(old, (Action) action);
            if (newState == old) {
                return;
            }
            state = newState;
        }
        for (StateChangeListener<State> listener : listeners) {
            listener.onStateChanged(newState);
        }
    }

    @Override
    public void dispatch(Object action) {
        Dispatcher chain;
        synchronized (this) {
            if (dispatcher == null) {
                early.add(action);
                return;
            }
            chain = dispatcher;
        }
        chain.dispatch(action);
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public Cancelable subscribe(StateChangeListener<State> listener) {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }
}
