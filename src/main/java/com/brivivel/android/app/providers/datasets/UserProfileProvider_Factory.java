/*
 * Constructs UserProfileProvider instances from five javax Providers: dispatcher, RpcApi,
 * SocialMetadataHelper, profile-state cursor and AppMetadataHelper. get() pulls a value from every
 * provider on each call, so each call builds a new UserProfileProvider from whatever the providers
 * return at that moment. create wraps the providers in a factory for later use,
 * newUserProfileProvider builds directly from values that are already in hand, and provideInstance
 * is the shared path that get() uses. The arguments keep the same order throughout, and that order
 * must match the UserProfileProvider constructor.
 */
package com.brivivel.android.app.providers.datasets;

import com.brivivel.android.app.data.reductor.meta.UserProfile;
import com.brivivel.android.app.providers.retroapi.RpcApi;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.brivivel.android.app.utils.social.SocialMetadataHelper;
import com.yheriatovych.reductor.Cursor;
import com.yheriatovych.reductor.Dispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserProfileProvider_Factory implements Factory<UserProfileProvider> {
  /**
   * The five provider fields are kept unread until get() is called, so no dependency is resolved
   * when the factory is built.
   */
  public final Provider<Dispatcher> dispatcherProvider;

  public final Provider<RpcApi> rpcApiProvider;

  public final Provider<SocialMetadataHelper> socialMetadataHelperProvider;

  public final Provider<Cursor<UserProfile.State>> userProfileCursorProvider;

  public final Provider<AppMetadataHelper> appMetadataHelperProvider;

  public UserProfileProvider_Factory(Provider<Dispatcher> dispatcherProvider,
      Provider<RpcApi> rpcApiProvider,
      Provider<SocialMetadataHelper> socialMetadataHelperProvider,
      Provider<Cursor<UserProfile.State>> userProfileCursorProvider,
      Provider<AppMetadataHelper> appMetadataHelperProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.rpcApiProvider = rpcApiProvider;
    this.socialMetadataHelperProvider = socialMetadataHelperProvider;
    this.userProfileCursorProvider = userProfileCursorProvider;
    this.appMetadataHelperProvider = appMetadataHelperProvider;
  }

  @Override
  public UserProfileProvider get() {  
    // Delegates to the static provideInstance, so the instance and static paths build providers
    // the same way.
    return provideInstance(
          dispatcherProvider, rpcApiProvider, socialMetadataHelperProvider, userProfileCursorProvider, appMetadataHelperProvider);
  }

  public static UserProfileProvider_Factory create(Provider<Dispatcher> dispatcherProvider,
      Provider<RpcApi> rpcApiProvider,
      Provider<SocialMetadataHelper> socialMetadataHelperProvider,
      Provider<Cursor<UserProfile.State>> userProfileCursorProvider,
      Provider<AppMetadataHelper> appMetadataHelperProvider) {  
    // Only stores the providers; nothing is resolved and no UserProfileProvider exists until get()
    // is called.
    return new UserProfileProvider_Factory(
         dispatcherProvider, rpcApiProvider, socialMetadataHelperProvider, userProfileCursorProvider, appMetadataHelperProvider);
  }

  public static UserProfileProvider newUserProfileProvider(Dispatcher dispatcher,
      RpcApi rpcApi,
      SocialMetadataHelper socialMetadataHelper,
      Cursor<UserProfile.State> userProfileCursor,
      AppMetadataHelper appMetadataHelper) {  
    // Skips the providers entirely; the caller supplies ready values in constructor order.
    return new UserProfileProvider(dispatcher, rpcApi, socialMetadataHelper, userProfileCursor, appMetadataHelper);
  }

  public static UserProfileProvider provideInstance(Provider<Dispatcher> dispatcherProvider,
      Provider<RpcApi> rpcApiProvider,
      Provider<SocialMetadataHelper> socialMetadataHelperProvider,
      Provider<Cursor<UserProfile.State>> userProfileCursorProvider,
      Provider<AppMetadataHelper> appMetadataHelperProvider) {  
    // Each provider's get() is called once per instance, in argument order, so a provider that
    // creates new objects yields fresh dependencies for every UserProfileProvider.
    return new UserProfileProvider(dispatcherProvider.get(), rpcApiProvider.get(), socialMetadataHelperProvider.get(), userProfileCursorProvider.get(), appMetadataHelperProvider.get());
  }
}
