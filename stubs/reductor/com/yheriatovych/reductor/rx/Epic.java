/* Stand-in for the reductor library (com.yheriatovych.reductor), which no registry here serves: only the members this app calls. */
package com.yheriatovych.reductor.rx;

import com.yheriatovych.reductor.Action;
import com.yheriatovych.reductor.Cursor;

import rx.Observable;

/** Turns the stream of dispatched actions into more actions, which are dispatched in turn. */
public interface Epic<State> {
    Observable<?> run(Observable<Action> actions, Cursor<State> state);
}
