/* Stand-in for the reductor library (com.yheriatovych.reductor), which no registry here serves: only the members this app calls. */
package com.yheriatovych.reductor;

public interface Dispatcher {
    void dispatch(Object action);
}
