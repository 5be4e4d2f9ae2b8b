/* Stand-in for the reductor library (com.yheriatovych.reductor), which no registry here serves: only the members this app calls. */
package com.yheriatovych.reductor;

import java.util.Arrays;

/** A typed event with positional values; reducers and epics match it by type. */
public final class Action {
    public final String type;
    public final Object[] values;

    public Action(String type, Object[] values) {
        this.type = type;
        this.values = values == null ? new Object[0] : values;
    }

    public static Action create(String type, Object... values) {
        return new Action(type, values);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(int index) {
        return (T) values[index];
    }

    @Override
    public String toString() {
        return type + Arrays.toString(values);
    }
}
