/*
 * Entry point for RPC requests that turns RxJava 2 calls into RxJava 1 Singles. Each request
 * passes through AccessManager, which adds session and access headers, and then goes to
 * RpcApiClient. Failures of the client call are also pushed into a shared PublishProcessor that
 * errors() exposes. Registered requests need a session id; unregistered ones only the access hash.
 */
package com.brivivel.android.app.providers.retroapi.management;

import com.brivivel.android.app.providers.retroapi.management.session.SessionUpdater;
import com.brivivel.android.app.rpc.RpcApiClient;
import com.brivivel.android.app.rpc.RpcHeaders;
import com.brivivel.android.app.rpc.RpcRequest;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.processors.PublishProcessor;

import java.lang.reflect.Type;

public class RequestManager {

    public final RpcApiClient rpcClient;
    public final AccessManager accessManager;
    public final RpcHeaders defaultHeaders;
    public final PublishProcessor<Throwable> errors;

    public RequestManager(AccessManager accessManager,
                          RpcHeaders defaultHeaders,
                          RpcApiClient rpcClient) {
        this.accessManager = accessManager;
        this.defaultHeaders = defaultHeaders;
        this.rpcClient = rpcClient;

        // A PublishProcessor keeps no history, so errors emitted before an observer subscribes to
        // errors() are not seen by that observer.
        errors = PublishProcessor.create();
    }

    /**
     * Only errors from the client call itself are published; a failure while resolving the session
     * id or access state happens before this Single is created and does not reach the processor.
     */
    private <T> Single<T> rpcCall(RpcRequest body, RpcHeaders headers, Type type) {
        return rpcClient.<T>call(body, type, headers)
                        .doOnError(errors::onNext);
    }

    public Observable<Throwable> errors() {
        // Exposed as an Observable so consumers need no backpressure handling.
        return errors.toObservable();
    }

    /**
     * Callers start from defaultHeaders, add request-specific values and pass the result as
     * headers to the request methods below.
     */
    public RpcHeaders.Builder headersBuilder() {
        return defaultHeaders.toBuilder();
    }

    public <T> rx.Single<T> registeredRequest(
            RpcRequest body,
            SessionUpdater sessionUpdater,
            RpcHeaders headers,
            Type type
    ) {
        // Nothing runs until the returned RxJava 1 Single is subscribed, and each subscription
        // repeats the session lookup and the call.
        return RxJavaInterop.toV1Single(accessManager.withSession(headers, sessionUpdater, h -> rpcCall(body, h, type)));
    }

    public <T> rx.Single<T> unregisteredRequest(
            RpcRequest body,
            SessionUpdater sessionUpdater,
            RpcHeaders headers,
            Type type
    ) {
        // Same as registeredRequest, but the call goes through noSession and sends no session id.
        return RxJavaInterop.toV1Single(accessManager.noSession(headers, sessionUpdater, h -> rpcCall(body, h, type)));
    }

}
