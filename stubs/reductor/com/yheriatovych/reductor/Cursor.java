/* Stand-in for the reductor library (com.yheriatovych.reductor), which no registry here serves: only the members this app calls. */
package com.yheriatovych.reductor;

/** Read access to a state that changes over time. */
public interface Cursor<State> {
    State getState();

    /** The listener hears each later change of the state; cancel the result to stop. */
    Cancelable subscribe(StateChangeListener<State> listener);
}
