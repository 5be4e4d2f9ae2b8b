/*
 * Supplies the session id that session-bound requests send, and stores it. A stored id is returned
 * directly; otherwise the stored device id decides between registering a new device, which returns
 * both a device id and a session id, and restoring a session for the known device. getSessionId
 * lets concurrent subscribers share one in-flight lookup, guarded by sessionIdSyncObj, and
 * updateSessionId saves under the same lock.
 */
package com.brivivel.android.app.providers.retroapi.management;

import com.brivivel.android.app.dagger.AppScope;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.data.reductor.meta.AccessSettings;
import com.brivivel.android.app.model.DeviceSessionIdsResponse;
import com.brivivel.android.app.persistance.Persister;
import com.brivivel.android.app.persistance.StorageKeys;
import com.brivivel.android.app.rpc.RpcApiClient;
import com.brivivel.android.app.rpc.RpcHeaders;
import com.brivivel.android.app.rpc.RpcRequest;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

@AppScope
public class SessionManager {

    public final Persister persister;
    /**
     * Lock shared by the in-flight bookkeeping in getSessionId and by updateSessionId.
     */
    public final Object sessionIdSyncObj = new Object();
    public final RpcApiClient rpcApiClient;
    public final RpcHeaders defaultHeaders;

    public SessionManager(@ForApplication Persister persister,
                          RpcApiClient rpcApiClient, RpcHeaders defaultHeaders) {
        this.persister = persister;
        this.rpcApiClient = rpcApiClient;
        this.defaultHeaders = defaultHeaders;
    }

    private Single<String> getLastSession(final Callable<AccessSettings.State> stateCallable) {
        // defer runs the storage reads at subscription time, so an id saved after this Single was
        // built is still picked up.
        return Single.defer(() -> {
            final Single<String> sessionIdSingle;
            String sessionId = persister.load(StorageKeys.SESSION_ID);
            if (sessionId != null) {
                sessionIdSingle = Single.just(sessionId);
            } else {
                // The access state is read only on this branch, since a stored session id needs no
                // backend call.
                AccessSettings.State accessToken = stateCallable.call();
                String deviceId = persister.load(StorageKeys.DEVICE_ID);
                if (deviceId == null) {
                    // With no device id, the device is registered; doOnSuccess saves both returned
                    // ids before map emits the session id, so the next lookup finds the session id
                    // in storage.
                    sessionIdSingle = registerWithSession(accessToken.accessHash())
                            .doOnSuccess(response -> {
                                persister.save(StorageKeys.DEVICE_ID, response.device);
                                updateSessionId(response.session);
                            }).map(deviceSessionIdsResponse -> {
                                return deviceSessionIdsResponse.session;
                            });
                } else {
                    // A known device only needs a new session; the returned id is saved before it
                    // is emitted.
                    sessionIdSingle = restoreSession(accessToken.accessHash(), deviceId)
                            .doOnSuccess(this::updateSessionId);
                }}
            return sessionIdSingle;
        });
    }

    /**
     * Headers are defaultHeaders plus the access hash, and the response is parsed as
     * DeviceSessionIdsResponse, which carries both the device id and the session id.
     */
    private Single<DeviceSessionIdsResponse> registerWithSession(String accessHash) {
        RpcHeaders registerWithSessionHeaders = defaultHeaders.toBuilder()
                .access(accessHash)
                .build();
        return rpcApiClient.call(new RpcRequest(
                        "device.registerWithSession",
                        Arrays.asList("android", "v2.9.2.0", "1")),
                DeviceSessionIdsResponse.class,
                registerWithSessionHeaders);
    }

    /**
     * Sends the stored device id as a header and reads the response as a plain String session id.
     */
    private Single<String> restoreSession(String accessHash, String lastDeviceId) {
        RpcHeaders restoreSessionHeaders = defaultHeaders.toBuilder()
                .access(accessHash)
                .device(lastDeviceId)
                .build();
        return rpcApiClient.call(new RpcRequest(
                        "device.restoreSession"),
                String.class,
                restoreSessionHeaders);
    }

    public Single<String> getSessionId(final Callable<AccessSettings.State> stateCallable) {
        // Created once per call, so subscribers share a lookup only when they subscribe to the
        // same returned Single; AccessManager builds it once in its constructor and reuses it for
        // every request.
        final AtomicReference<Single<String>> atomicReference = new AtomicReference<>();

        return Single.create(singleSubscriber -> {
            synchronized (sessionIdSyncObj) {
                Single<String> sessionIdSingle = atomicReference.get();
                // When no lookup is in flight, a new one is built; cache() gives every subscriber
                // that arrives before it ends the same result from a single backend request, so
                // two requests subscribing together cause one registerWithSession call, not two.
                if (sessionIdSingle == null) {
                    sessionIdSingle = getLastSession(stateCallable)
                            .doAfterTerminate(() -> {
                                synchronized (sessionIdSyncObj) {
                                    atomicReference.set(null);
                                }
                            })
                            .cache();//share
                    atomicReference.set(sessionIdSingle);
                }
                // forwards the shared session id result to this subscriber
                sessionIdSingle.subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Handing over the cache's disposable lets this subscriber detach from the
                        // shared result; disposing it only removes this observer, and the cached
                        // lookup continues for the others.
                        singleSubscriber.setDisposable(d);
                    }

                    @Override
                    public void onSuccess(String sessionId) {
                        singleSubscriber.onSuccess(sessionId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        singleSubscriber.onError(e);
                    }
                });
            }
        });
    }

    /**
     * Takes the same lock as getSessionId, so the save never runs while a lookup is being set up
     * or cleared.
     */
    public void updateSessionId(String sessionId) {
        synchronized (sessionIdSyncObj) {
            persister.save(StorageKeys.SESSION_ID, sessionId);
        }
    }

}
