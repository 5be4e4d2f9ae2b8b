/*
 * Dagger factory for the attendees cache epic. Each get call resolves a Persister from its
 * provider and passes it to EpicsModule.cache, so every call builds a new epic. A null epic from
 * cache is rejected by checkNotNull with a NullPointerException carrying the message below.
 */
package com.brivivel.android.app.data.reductor;

import com.brivivel.android.app.persistance.Persister;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Attendees_EpicsModule_CacheFactory implements Factory<AppStageEpic> {
  public final Attendees.EpicsModule module;
  public final Provider<Persister> persisterProvider;

  public Attendees_EpicsModule_CacheFactory(
      Attendees.EpicsModule module, Provider<Persister> persisterProvider) {
    this.module = module;
    this.persisterProvider = persisterProvider;
  }

  @Override
  public AppStageEpic get() {
    return provideInstance(module, persisterProvider);
  }

  public static Attendees_EpicsModule_CacheFactory create(
      Attendees.EpicsModule module, Provider<Persister> persisterProvider) {
    return new Attendees_EpicsModule_CacheFactory(module, persisterProvider);
  }

  /** Proxies {@link Attendees.EpicsModule#cache(Persister)}. */
  public static AppStageEpic proxyCache(Attendees.EpicsModule instance, Persister persister) {
    return Preconditions.checkNotNull(instance.cache(persister), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppStageEpic provideInstance(
      Attendees.EpicsModule module, Provider<Persister> persisterProvider) {
    // The Persister is fetched from the provider on every call rather than stored.
    return proxyCache(module, persisterProvider.get());
  }
}
