package com.brivivel.android.app.data.reductor;

import androidx.annotation.Nullable;

import com.brivivel.android.app.model.attendee.Attendee;
import com.google.auto.value.AutoValue;
import com.yheriatovych.reductor.Action;
import com.yheriatovych.reductor.ActionCreator;
import com.yheriatovych.reductor.Actions;
import com.yheriatovych.reductor.Reducer;

/**
 * The signed-in user's own attendee record and whether it is being reloaded.
 */
public interface UserAttendee {

    @AutoValue
    abstract class State {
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

        @ActionCreator.Action(RELOAD)
        Action reload();
    }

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
            return state;
        }
    }
}
