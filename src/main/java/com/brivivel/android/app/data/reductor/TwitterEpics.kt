package com.brivivel.android.app.data.reductor

import com.brivivel.android.app.model.twitter.TwitterFeed
import com.brivivel.android.app.providers.retroapi.RpcApi
import com.yheriatovych.reductor.Action
import com.yheriatovych.reductor.Cursor
import f.r.a.k.d_2
import p.r.a.e_2
import p.r.e.m_2
import rx.Observable

class TwitterEpics {
    /**
     * Watches for RELOAD_TWEETS actions and refetches the whole feed named in the action's first
     * argument.
     */
    fun reload(rpcApi: RpcApi): AppStageEpic = object : AppStageEpic {
        override fun run(actions: Observable<Action>, state: Cursor<AppStageState>): Observable<Any> {
            return actions.e(d_2("RELOAD_TWEETS"))
                .o { twitterReload ->
                    val feedName = twitterReload.a<String>(0)
                    // Unlike loadMore, no tweet id is passed here.
                    rpcApi.getTwitterFeed(feedName, null)
                        .b { twitterFeed ->
                            m_2(twitterActions.reloaded(feedName, twitterFeed))
                        }
                        .l {
                            // An empty TwitterFeed here makes reloaded clear the feed's tweets and
                            // set it back to IDLE.
                            twitterActions.reloaded(feedName, TwitterFeed())
                        }
                }
        }
    }

    fun loadMore(rpcApi: RpcApi): AppStageEpic = object : AppStageEpic {
        override fun run(actions: Observable<Action>, state: Cursor<AppStageState>): Observable<Any> {
            return actions.e(d_2("LOAD_MORE"))
                .o { action: Action ->
                    val feedName = action.a<String>(0)

                    val currentState = state.state.twitter().feeds[feedName]
                    // The last held tweet's id marks where the next page starts; it is null when
                    // the feed is missing or has no tweets.
                    val tagId = currentState?.tweets?.lastOrNull()?.id

                    // With no last id nothing is requested, matching the reducer's loadMore, which
                    // leaves such feeds unchanged.
                    if (tagId != null){
                        rpcApi.getTwitterFeed(feedName, tagId)
                            .b { twitterFeed ->
                                m_2(twitterActions.moreLoaded(feedName, twitterFeed))
                            }
                            .l {
                                // An empty TwitterFeed has no items, so moreLoaded marks the feed
                                // COMPLETED.
                                twitterActions.moreLoaded(feedName, TwitterFeed())
                            }
                    } else e_2.g as Observable<Action>
                }
        }
    }
}
