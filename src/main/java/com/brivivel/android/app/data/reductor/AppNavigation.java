/*
 * Keeps which navigation feature is selected and whether the contact scan and event code items
 * show. Each action sets one part of the state, and NavigationReducer builds a new immutable State
 * that copies the untouched fields from the old one.
 */
package com.brivivel.android.app.data.reductor;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.yheriatovych.reductor.Action;
import com.yheriatovych.reductor.ActionCreator;
import com.yheriatovych.reductor.Actions;
import com.yheriatovych.reductor.Reducer;

/**
 * The navigation slice: the selected feature and which optional items the navigation shows.
 */
public interface AppNavigation {

    @AutoValue
    abstract class State {
        /**
         * Nothing selected, no contact scan and no event code.
         */
        public static State initialState() {
            // AutoValue takes the constructor arguments in getter order: selectedFeatureId,
            // showContactScan, showEventCode.
            return new AutoValue_AppNavigation_State(null, false, false);
        }

        @Nullable
        public abstract String selectedFeatureId();

        public abstract boolean showContactScan();

        public abstract boolean showEventCode();
    }

    @ActionCreator
    interface NavigationActions {
        String UPDATED_SELECTION = "NAVIGATION_UPDATED_SELECTION";
        String UPDATED_ITEMS_VISIBILITY = "NAVIGATION_UPDATED_ITEMS_VISIBILITY";

        @ActionCreator.Action(UPDATED_SELECTION)
        Action updatedSelection(String id);

        @ActionCreator.Action(UPDATED_ITEMS_VISIBILITY)
        Action updatedItemsVisibility(boolean eventFeatureVisible, boolean nestedItemsVisibility);
    }

    NavigationActions actions = Actions.from(NavigationActions.class);

    class NavigationReducer implements Reducer<State> {
        @Override
        public State reduce(State state, Action action) {
            // The first dispatch gives null, so reduction starts from the initial state.
            if (state == null) {
                state = State.initialState();
            }
            switch (action.type) {
                case NavigationActions.UPDATED_SELECTION:
                    // A null id is accepted and clears the selection, since selectedFeatureId is
                    // @Nullable.
                    return new AutoValue_AppNavigation_State(action.getValue(0), state.showContactScan(),
                            state.showEventCode());
                // Values are read crosswise: updatedItemsVisibility(true, false) gives
                // showContactScan false and showEventCode true.
                case NavigationActions.UPDATED_ITEMS_VISIBILITY:
                    // the event feature brings the event code, the nested items the contact scan
                    return new AutoValue_AppNavigation_State(state.selectedFeatureId(), action.getValue(1),
                            action.getValue(0));
                // Any other action returns the same instance, so the slice stays unchanged.
                default:
                    return state;
            }
        }
    }
}
