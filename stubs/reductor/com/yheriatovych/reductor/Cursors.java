/* Stand-in for the reductor library (com.yheriatovych.reductor), which no registry here serves: only the members this app calls. */
package com.yheriatovych.reductor;

import java.util.function.Function;

public final class Cursors {
    private Cursors() {
    }

    /** A cursor over a part of another cursor's state; listeners hear only changes of that part. */
    public static <S, R> Cursor<R> map(Cursor<S> cursor, Function<S, R> mapper) {
        return new Cursor<R>() {
            @Override
            public R getState() {
                return mapper.apply(cursor.getState());
            }

            @Override
            public Cancelable subscribe(StateChangeListener<R> listener) {
                Object[] last = {getState()};
                return cursor.subscribe(state -> {
                    R part = mapper.apply(state);
                    if (part != last[0]) {
                        last[0] = part;
                        listener.onStateChanged(part);
                    }
                });
            }
        };
    }
}
