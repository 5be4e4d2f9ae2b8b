/*
 * Wraps backend calls so each request carries the current access hash and, for session-bound
 * calls, a session id. Both values come from Singles built once in the constructor, so each
 * subscription reads the access state again and asks SessionManager for a session id. After the
 * call, the SessionUpdater receives the result, or in withSession also the error, together with
 * the SessionManager.
 */
package com.brivivel.android.app.providers.retroapi.management;

import android.util.Pair;

import com.brivivel.android.app.data.reductor.meta.AccessSettings;
import com.brivivel.android.app.providers.retroapi.management.session.SessionUpdater;
import com.brivivel.android.app.rpc.RpcHeaders;
import com.yheriatovych.reductor.Cursor;

import dagger.Lazy;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

public class AccessManager {

    public final SessionManager sessionManager;
    public final Single<AccessSettings.State> accessTokenSingle;
    public final Single<Pair<String, String>> sessionAndTokenSingle;

    public AccessManager(SessionManager sessionManager, Lazy<Cursor<AccessSettings.State>> cursor) {
        this.sessionManager = sessionManager;

        // The cursor is resolved through Lazy inside the callable, so it is only obtained when a
        // request subscribes, and each subscription sees the state at that moment rather than at
        // construction.
        Callable<AccessSettings.State> stateCallable = () -> cursor.get().getState();
        accessTokenSingle = Single.fromCallable(stateCallable);
        // SessionManager calls this same callable only when no session id is stored and it must
        // register or restore a device.
        Single<String> sessionIdSingle = sessionManager.getSessionId(stateCallable);

        // zip emits once both sources succeed, giving the session id first and the access hash
        // second; if either fails, the pair fails and no backend call is made.
        sessionAndTokenSingle = Single.zip(sessionIdSingle, accessTokenSingle,
                (sId, accessToken) -> Pair.create(sId, accessToken.accessHash()));
    }

    public <T> Single<T> withSession(RpcHeaders originalHeaders,
                                     SessionUpdater sessionUpdater,
                                     Function<RpcHeaders, Single<T>> backendCall) {
        // Headers are rebuilt from originalHeaders on every subscription, with the session and
        // access values set from the pair just resolved.
        return sessionAndTokenSingle.flatMap(sessionAndToken -> {
            RpcHeaders headers = originalHeaders
                    .toBuilder()
                    .session(sessionAndToken.first)
                    .access(sessionAndToken.second)
                    .build();

            return backendCall.apply(headers);
        }).doOnSuccess(result -> updateSessionId(sessionUpdater, result))
                .doOnError(e -> updateSessionId(sessionUpdater, e));
    }

    public <T> Single<T> noSession(RpcHeaders originalHeaders,
                                   SessionUpdater sessionUpdater,
                                   Function<RpcHeaders, Single<T>> backendCall) {
        // Only the access hash is added and no session id is looked up, so this path never
        // registers or restores a device; only a successful result reaches the SessionUpdater.
        return accessTokenSingle.flatMap(accessToken -> {
            RpcHeaders headers = originalHeaders
                    .toBuilder()
                    .access(accessToken.accessHash())
                    .build();

            return backendCall.apply(headers);
        }).doOnSuccess(result -> updateSessionId(sessionUpdater, result));
    }

    /**
     * The two overloads let doOnSuccess and doOnError call the SessionUpdater method that matches
     * a result object or a Throwable.
     */
    private void updateSessionId(SessionUpdater sessionUpdater, Object data) {
        sessionUpdater.updateSessionId(data, sessionManager);
    }

    private void updateSessionId(SessionUpdater sessionUpdater, Throwable error) {
        sessionUpdater.updateSessionId(error, sessionManager);
    }
}
