/*
 * Declares the four action types of the Twitter feed slice and their creators; TwitterReducerImpl
 * reads value 0 of each action as the feed name and value 1 as the loaded feed.
 */
package com.brivivel.android.app.data.reductor;

import com.brivivel.android.app.model.twitter.TwitterFeed;
import com.yheriatovych.reductor.Action;
import com.yheriatovych.reductor.ActionCreator;

/**
 * Twitter feed actions, each naming its feed first. TwitterEpics reacts to RELOAD_TWEETS and
 * LOAD_MORE.
 */
@ActionCreator
public interface TwitterActions {
    /**
     * These strings are the cases the reducer switches on, so two constants sharing a value would
     * break that switch.
     */
    String RELOAD = "RELOAD_TWEETS";
    String RELOADED = "TWEETS_RELOADED";
    String LOAD_MORE = "LOAD_MORE";
    String MORE_LOADED = "MORE_TWEETS_LOADED";

    @ActionCreator.Action(RELOAD)
    Action reload(String feedName);

    @ActionCreator.Action(RELOADED)
    Action reloaded(String feedName, TwitterFeed feed);

    @ActionCreator.Action(LOAD_MORE)
    Action loadMore(String feedName);

    @ActionCreator.Action(MORE_LOADED)
    Action moreLoaded(String feedName, TwitterFeed feed);
}
