/* Stand-in for the reductor library (com.yheriatovych.reductor), which no registry here serves: only the members this app calls. */
package com.yheriatovych.reductor.rx;

import com.yheriatovych.reductor.Action;
import com.yheriatovych.reductor.Dispatcher;
import com.yheriatovych.reductor.Middleware;
import com.yheriatovych.reductor.Store;

import java.util.Arrays;
import java.util.List;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * Runs the epics against the store: each action, once reduced, is passed to every epic, and what
 * an epic emits is dispatched to the store.
 */
public final class EpicMiddleware<State> implements Middleware<State> {
    private final List<? extends Epic<State>> epics;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private EpicMiddleware(List<? extends Epic<State>> epics) {
        this.epics = epics;
    }

    @SafeVarargs
    public static <S> EpicMiddleware<S> create(Epic<S>... epics) {
        return new EpicMiddleware<>(Arrays.asList(epics));
    }

    public static <S> EpicMiddleware<S> create(List<? extends Epic<S>> epics) {
        return new EpicMiddleware<>(epics);
    }

    @Override
    public Dispatcher create(Store<State> store, Dispatcher nextDispatcher) {
        Subject<Action, Action> actions = new SerializedSubject<>(PublishSubject.<Action>create());
        for (Epic<State> epic : epics) {
            subscriptions.add(epic.run(actions, store).subscribe(store::dispatch));
        }
        return action -> {
            nextDispatcher.dispatch(action);
            if (action instanceof Action) {
                actions.onNext((Action) action);
            }
        };
    }

    /** Stops every epic. */
    public void dispose() {
        subscriptions.unsubscribe();
    }
}
