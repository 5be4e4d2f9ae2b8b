/*
 * Constructs NewsProvider instances from a news-state cursor and a dispatcher, each held as a
 * javax Provider. get() pulls fresh values from both providers on every call, so each call builds
 * a new NewsProvider. create wraps the providers in a factory; newNewsProvider builds directly
 * from values that are already in hand.
 */
package com.brivivel.android.app.providers.datasets;

import com.brivivel.android.app.data.reductor.NewsState;
import com.yheriatovych.reductor.Cursor;
import com.yheriatovych.reductor.Dispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewsProvider_Factory implements Factory<NewsProvider> {
  public final Provider<Cursor<NewsState>> newsStateCursorProvider;

  public final Provider<Dispatcher> dispatcherProvider;

  public NewsProvider_Factory(Provider<Cursor<NewsState>> newsStateCursorProvider,
      Provider<Dispatcher> dispatcherProvider) {
    this.newsStateCursorProvider = newsStateCursorProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public NewsProvider get() {  
    // Delegates to the static provideInstance, so the instance and static paths build providers
    // the same way.
    return provideInstance(newsStateCursorProvider, dispatcherProvider);
  }

  public static NewsProvider_Factory create(
      Provider<Cursor<NewsState>> newsStateCursorProvider,
      Provider<Dispatcher> dispatcherProvider) {  
    return new NewsProvider_Factory(newsStateCursorProvider, dispatcherProvider);
  }

  public static NewsProvider newNewsProvider(
      Cursor<NewsState> newsStateCursor, Dispatcher dispatcher) {  
    return new NewsProvider(newsStateCursor, dispatcher);
  }

  public static NewsProvider provideInstance(
      Provider<Cursor<NewsState>> newsStateCursorProvider,
      Provider<Dispatcher> dispatcherProvider) {  
    // The providers are read in constructor-argument order, cursor first and then dispatcher.
    return new NewsProvider(newsStateCursorProvider.get(), dispatcherProvider.get());
  }
}
