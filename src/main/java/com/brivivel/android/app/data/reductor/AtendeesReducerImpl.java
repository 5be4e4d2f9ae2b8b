/*
 * Each action's values are read by position, so the order of an action creator's parameters must
 * match the order handed to the handler here.
 */
package com.brivivel.android.app.data.reductor;

import com.brivivel.android.app.data.reductor.Attendees.AttendeeActions;
import com.yheriatovych.reductor.Action;

/**
 * Routes each AttendeeActions type to its Attendees.AtendeesReducer handler, with the action's
 * values; a null state starts as the initial state, other actions keep the state.
 */
public class AtendeesReducerImpl extends Attendees.AtendeesReducer {
    @Override
    public Attendees.State reduce(Attendees.State state, Action action) {
        // The first dispatch gives a null state, which starts from initialState().
        if (state == null) {
            state = initialState();
        }
        switch (action.type) {
            case AttendeeActions.RELOAD:
                return reload(state);
            case AttendeeActions.RELOAD_ERROR:
                // Both error actions pass their one value along with the current state.
                return reloadFailed(state, action.getValue(0));
            case AttendeeActions.LOAD_MORE:
                return loadMore(state);
            case AttendeeActions.LOAD_MORE_ERROR:
                return loadMoreFailed(state, action.getValue(0));
            case AttendeeActions.UPDATED:
                // UPDATED carries two values, passed in the same order to loaded().
                return loaded(state, action.getValue(0), action.getValue(1));
            case AttendeeActions.SET_SORTING:
                return setSorting(state, action.getValue(0));
            case AttendeeActions.RESTORE_FROM_CACHE:
                // RESTORE_FROM_CACHE carries four values, handed over as values 0 to 3.
                return restoreFromCache(state, action.getValue(0), action.getValue(1), action.getValue(2),
                        action.getValue(3));
            case AttendeeActions.SET_SELECTION:
                return setSelection(state, action.getValue(0));
            case AttendeeActions.FILTERS_LOADED:
                return filtersLoaded(state, action.getValue(0));
            default:
                return state;
        }
    }
}
