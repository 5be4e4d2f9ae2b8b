/*
 * Keeps the signed-in user's attendee in a store slice. A RELOAD action marks the slice reloading
 * and reloadEpic answers it with a backend call. The RELOADED action that reloadEpic emits stores
 * the result and clears the flag. The reducer and the epic share only the action types, and one
 * action creator builds both actions.
 */
package com.brivivel.android.app.data.reductor;

import androidx.annotation.Nullable;

import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.providers.retroapi.RpcApi;
import com.google.auto.value.AutoValue;
import com.yheriatovych.reductor.Action;
import com.yheriatovych.reductor.ActionCreator;
import com.yheriatovych.reductor.Actions;
import com.yheriatovych.reductor.Reducer;
import com.yheriatovych.reductor.rx.TypeFilter;

/**
 * The signed-in user's own attendee record and whether it is being reloaded.
 */
public interface UserAttendee {

    @AutoValue
    abstract class State {
        /**
         * The state starts with no attendee and not reloading; the reducer falls back to it for a
         * null state.
         */
        public static State initialState() {
            return new AutoValue_UserAttendee_State(null, false);
        }

        @Nullable
        public abstract Attendee attendee();

        public abstract boolean reloading();
    }

    @ActionCreator
    interface UserAttendeeActions {
        String RELOAD = "USER_ATTENDEE_RELOAD";

        String RELOADED = "USER_ATTENDEE_RELOADED";

        @ActionCreator.Action(RELOAD)
        Action reload();

        @ActionCreator.Action(RELOADED)
        Action reloaded(Attendee attendee);
    }

    /**
     * A single creator, built by Actions.from from the annotated interface, which the epic uses to
     * emit RELOADED.
     */
    UserAttendeeActions actionsCreator = Actions.from(UserAttendeeActions.class);

    class UserAttendeeReducer implements Reducer<State> {
        @Override
        public State reduce(State state, Action action) {
            if (state == null) {
                state = State.initialState();
            }
            if (UserAttendeeActions.RELOAD.equals(action.type)) {
                // the attendee already held stays until the reload brings a new one
                return new AutoValue_UserAttendee_State(state.attendee(), true);
            }
            if (UserAttendeeActions.RELOADED.equals(action.type)) {
                // Value 0 may be null, for example when a failed load re-emits an attendee that
                // was never loaded.
                return new AutoValue_UserAttendee_State(action.getValue(0), false);
            }
            return state;
        }
    }

    /**
     * Loads the user's attendee from the backend on each reload; a failed load keeps the one held.
     */
    static AppStageEpic reloadEpic(RpcApi rpcApi) {
        // switchMap drops a pending load when a newer RELOAD arrives, so only the latest reply
        // ends the reload. On error the epic reads the held attendee from the whole app state and
        // emits it again, which still clears reloading.
        return (actions, state) -> actions.filter(new TypeFilter(UserAttendeeActions.RELOAD))
                .switchMap(action -> rpcApi.userAttendee().toObservable()
                        .map(actionsCreator::reloaded)
                        .onErrorReturn(e -> actionsCreator.reloaded(state.getState().userAttendee().attendee())));
    }
}
