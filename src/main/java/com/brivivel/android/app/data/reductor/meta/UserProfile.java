/*
 * Keeps the user's profile in a store slice and syncs it with the backend. RELOAD sets the
 * reloading flag, and reloadEpic fetches the profile and emits RELOADED, which stores it and
 * clears the flag. ENABLE_SETTING changes a copy of the held profile at once. Meanwhile
 * enableSettingEpic sends the change to the backend and then dispatches RELOAD, so the stored
 * profile ends up as the backend's.
 */
package com.brivivel.android.app.data.reductor.meta;

import androidx.annotation.Nullable;

import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.providers.retroapi.RpcApi;
import com.google.auto.value.AutoValue;
import com.yheriatovych.reductor.Action;
import com.yheriatovych.reductor.ActionCreator;
import com.yheriatovych.reductor.Actions;
import com.yheriatovych.reductor.Reducer;
import com.yheriatovych.reductor.rx.Epic;
import com.yheriatovych.reductor.rx.TypeFilter;

import rx.Observable;

/**
 * The signed-in user's profile, application-wide, and whether it is being reloaded.
 */
public interface UserProfile {

    @AutoValue
    abstract class State {
        /**
         * The state starts with no profile and not reloading; the reducer uses it for a null
         * state.
         */
        public static State initialState() {
            return new AutoValue_UserProfile_State(null, false);
        }

        @Nullable
        public abstract Profile profile();

        public abstract boolean reloading();
    }

    @ActionCreator
    interface UserProfileActions {
        String RELOAD = "USER_PROFILE_RELOAD";
        String RELOADED = "USER_PROFILE_RELOADED";
        String ENABLE_SETTING = "USER_PROFILE_ENABLE_SETTING";

        @ActionCreator.Action(RELOAD)
        Action reload();

        @ActionCreator.Action(RELOADED)
        Action reloaded(Profile profile);

        @ActionCreator.Action(ENABLE_SETTING)
        Action enableSetting(String setting, boolean value);
    }

    UserProfileActions actionsCreator = Actions.from(UserProfileActions.class);

    static Reducer<State> reducer() {
        return (state, action) -> {
            if (state == null) {
                state = State.initialState();
            }
            switch (action.type) {
                case UserProfileActions.RELOAD:
                    // The held profile stays so the screen can keep showing it during the reload.
                    return new AutoValue_UserProfile_State(state.profile(), true);
                case UserProfileActions.RELOADED:
                    // Value 0 may be null: after a failed load the epic passes the held profile,
                    // which is null before the first success.
                    return new AutoValue_UserProfile_State(action.getValue(0), false);
                // Without a profile there is nothing to copy, so the state stays as it is. The
                // Boolean becomes "true" or "false", the string form the settings map holds.
                case UserProfileActions.ENABLE_SETTING:
                    // shown at once; the backend's answer comes with the reload that follows
                    return state.profile() == null ? state : new AutoValue_UserProfile_State(
                            state.profile().withSetting(action.getValue(0), String.valueOf((Boolean) action.getValue(1))),
                            state.reloading());
                default:
                    return state;
            }
        };
    }

    /** Loads the profile on each reload; a failed load keeps the one held. */
    static Epic<State> reloadEpic(RpcApi rpcApi) {
        // switchMap cancels an older fetch when a new RELOAD comes, so a stale reply never
        // overwrites a newer one.
        return (actions, state) -> actions.filter(new TypeFilter(UserProfileActions.RELOAD))
                .switchMap(action -> rpcApi.profile().toObservable()
                        .map(actionsCreator::reloaded)
                        .onErrorReturn(e -> actionsCreator.reloaded(state.getState().profile())));
    }

    /** Stores each changed setting at the backend, then reloads the profile, also when that failed. */
    static Epic<State> enableSettingEpic(RpcApi rpcApi) {
        // concatMap sends changes one at a time and in order, so two quick toggles of one setting
        // reach the backend in the order they were made, each followed by its own reload.
        return (actions, state) -> actions.filter(new TypeFilter(UserProfileActions.ENABLE_SETTING))
                .concatMap(action -> rpcApi.profileSettings(action.getValue(0), String.valueOf((Boolean) action.getValue(1)))
                        .onErrorComplete()
                        .andThen(Observable.just(actionsCreator.reload())));
    }
}
