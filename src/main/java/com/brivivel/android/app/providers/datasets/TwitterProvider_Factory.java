/*
 * Constructs TwitterProvider instances from a twitter-state cursor and a dispatcher, each held as
 * a javax Provider. get() pulls fresh values from both providers on every call, so each call
 * builds a new TwitterProvider. create wraps the providers in a factory; newTwitterProvider builds
 * directly from values that are already in hand.
 */
package com.brivivel.android.app.providers.datasets;

import com.brivivel.android.app.data.reductor.TwitterState;
import com.yheriatovych.reductor.Cursor;
import com.yheriatovych.reductor.Dispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TwitterProvider_Factory implements Factory<TwitterProvider> {
  public final Provider<Cursor<TwitterState>> twitterStateCursorProvider;

  public final Provider<Dispatcher> dispatcherProvider;

  public TwitterProvider_Factory(Provider<Cursor<TwitterState>> twitterStateCursorProvider,
      Provider<Dispatcher> dispatcherProvider) {
    this.twitterStateCursorProvider = twitterStateCursorProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public TwitterProvider get() {  
    // Delegates to the static provideInstance, so the instance and static paths build providers
    // the same way.
    return provideInstance(twitterStateCursorProvider, dispatcherProvider);
  }

  public static TwitterProvider_Factory create(
      Provider<Cursor<TwitterState>> twitterStateCursorProvider,
      Provider<Dispatcher> dispatcherProvider) {  
    return new TwitterProvider_Factory(twitterStateCursorProvider, dispatcherProvider);
  }

  public static TwitterProvider newTwitterProvider(
      Cursor<TwitterState> twitterStateCursor, Dispatcher dispatcher) {  
    return new TwitterProvider(twitterStateCursor, dispatcher);
  }

  public static TwitterProvider provideInstance(
      Provider<Cursor<TwitterState>> twitterStateCursorProvider,
      Provider<Dispatcher> dispatcherProvider) {  
    // The providers are read in constructor-argument order, cursor first and then dispatcher.
    return new TwitterProvider(twitterStateCursorProvider.get(), dispatcherProvider.get());
  }
}
