/* Stand-in for the reductor library (com.yheriatovych.reductor), which no registry here serves: only the members this app calls. */
package com.yheriatovych.reductor.rx;

import com.yheriatovych.reductor.Action;

import rx.functions.Func1;

/** Passes the actions of one type, for Observable.filter in epics. */
public final class TypeFilter implements Func1<Action, Boolean> {
    private final String type;

    public TypeFilter(String type) {
        this.type = type;
    }

    @Override
    public Boolean call(Action action) {
        return type.equals(action.type);
    }
}
