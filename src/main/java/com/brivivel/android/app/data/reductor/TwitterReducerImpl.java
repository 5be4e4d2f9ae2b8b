package com.brivivel.android.app.data.reductor;

import com.yheriatovych.reductor.Action;

/**
 * Routes each TwitterActions type to the TwitterReducer handler of the same name, with the
 * action's values; a null state starts as the initial state, other actions keep the state.
 */
public class TwitterReducerImpl extends TwitterReducer {
    @Override
    public TwitterState reduce(TwitterState state, Action action) {
        if (state == null) {
            state = initialState();
        }
        switch (action.type) {
            case TwitterActions.RELOAD:
                return reload(state, action.getValue(0));
            case TwitterActions.RELOADED:
                return reloaded(state, action.getValue(0), action.getValue(1));
            case TwitterActions.LOAD_MORE:
                return loadMore(state, action.getValue(0));
            case TwitterActions.MORE_LOADED:
                return moreLoaded(state, action.getValue(0), action.getValue(1));
            default:
                return state;
        }
    }
}
