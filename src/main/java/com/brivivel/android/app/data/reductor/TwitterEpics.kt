/*
 * Turns feed-loading actions into RPC requests and emits the results as new actions. Each epic
 * filters actions by type, reads the feed name from the action's first value, fetches the feed and
 * maps the reply to a reloaded or moreLoaded action. A failed request becomes the same action
 * carrying an empty feed.
 */
package com.brivivel.android.app.data.reductor

import com.brivivel.android.app.model.twitter.TwitterFeed
import com.brivivel.android.app.providers.retroapi.RpcApi
import com.yheriatovych.reductor.Action
import com.yheriatovych.reductor.Cursor
import com.yheriatovych.reductor.rx.TypeFilter
import rx.Observable

class TwitterEpics {
    fun reload(rpcApi: RpcApi): AppStageEpic = object : AppStageEpic {
        override fun run(actions: Observable<Action>, state: Cursor<AppStageState>): Observable<Any> {
            // switchMap drops a still-running request from an earlier reload, so only the latest
            // reload's reply is emitted.
            return actions.filter(TypeFilter("RELOAD_TWEETS"))
                .switchMap { twitterReload ->
                    val feedName = twitterReload.getValue<String>(0)
                    rpcApi.getTwitterFeed(feedName, null)
                        .flatMapObservable { twitterFeed ->
                            Observable.just(twitterActions.reloaded(feedName, twitterFeed))
                        }
                        .onErrorReturn {
                            twitterActions.reloaded(feedName, TwitterFeed())
                        }
                }
        }
    }

    fun loadMore(rpcApi: RpcApi): AppStageEpic = object : AppStageEpic {
        override fun run(actions: Observable<Action>, state: Cursor<AppStageState>): Observable<Any> {
            return actions.filter(TypeFilter("LOAD_MORE"))
                .switchMap { action: Action ->
                    val feedName = action.getValue<String>(0)

                    val currentState = state.state.twitter().feeds[feedName]
                    // The id of the last tweet held is sent as the paging cursor; a missing feed
                    // or an empty tweet list yields null.
                    val lastTweetId = currentState?.tweets?.lastOrNull()?.id

                    // With no tweets to page from, no request is made and no action is emitted.
                    if (lastTweetId != null){
                        rpcApi.getTwitterFeed(feedName, lastTweetId)
                            .flatMapObservable { twitterFeed ->
                                Observable.just(twitterActions.moreLoaded(feedName, twitterFeed))
                            }
                            .onErrorReturn {
                                twitterActions.moreLoaded(feedName, TwitterFeed())
                            }
                    } else Observable.empty<Action>()
                }
        }
    }
}
