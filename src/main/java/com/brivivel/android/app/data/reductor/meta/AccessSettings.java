package com.brivivel.android.app.data.reductor.meta;

import com.google.auto.value.AutoValue;
import com.yheriatovych.reductor.Reducer;

/**
 * The access settings sent with every RPC call. The state starts from the app's setting and no
 * action changes it.
 */
public interface AccessSettings {

    static Reducer<State> reducer(String accessHash) {
        return (state, action) -> state != null ? state : State.create(accessHash);
    }

    @AutoValue
    abstract class State {
        public static State create(String accessHash) {
            return new AutoValue_AccessSettings_State(accessHash);
        }

        public abstract String accessHash();
    }
}
