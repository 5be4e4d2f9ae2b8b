/*
 * Dagger factory for the load-more epic. get resolves an RpcApi from its provider and passes it to
 * EpicsModule.loadMore, so each call returns a newly created epic. create is the static
 * alternative to the constructor. proxyLoadMore rejects a null epic with a NullPointerException.
 */
package com.brivivel.android.app.data.reductor;

import com.brivivel.android.app.providers.retroapi.RpcApi;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Attendees_EpicsModule_LoadMoreFactory implements Factory<AppStageEpic> {
  public final Attendees.EpicsModule module;

  public final Provider<RpcApi> rpcApiProvider;

  public Attendees_EpicsModule_LoadMoreFactory(
      Attendees.EpicsModule module, Provider<RpcApi> rpcApiProvider) {
    this.module = module;
    this.rpcApiProvider = rpcApiProvider;
  }

  @Override
  public AppStageEpic get() {
    return provideInstance(module, rpcApiProvider);
  }

  public static Attendees_EpicsModule_LoadMoreFactory create(
      Attendees.EpicsModule module, Provider<RpcApi> rpcApiProvider) {
    return new Attendees_EpicsModule_LoadMoreFactory(module, rpcApiProvider);
  }

  /** Proxies {@link Attendees.EpicsModule#loadMore(RpcApi)}. */
  public static AppStageEpic proxyLoadMore(Attendees.EpicsModule instance, RpcApi rpcApi) {
    return Preconditions.checkNotNull(instance.loadMore(rpcApi), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppStageEpic provideInstance(
      Attendees.EpicsModule module, Provider<RpcApi> rpcApiProvider) {
    return proxyLoadMore(module, rpcApiProvider.get());
  }
}
