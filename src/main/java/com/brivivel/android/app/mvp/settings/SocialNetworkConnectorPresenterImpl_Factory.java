/*
 * Dagger Factory for SocialNetworkConnectorPresenterImpl, whose only dependency is the user
 * profile provider; each get() resolves that provider and builds a new presenter.
 */
package com.brivivel.android.app.mvp.settings;

import com.brivivel.android.app.providers.datasets.UserProfileProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SocialNetworkConnectorPresenterImpl_Factory implements Factory<SocialNetworkConnectorPresenterImpl> {
  public final Provider<UserProfileProvider> userProfileProvider;

  public SocialNetworkConnectorPresenterImpl_Factory(Provider<UserProfileProvider> userProfileProvider) {
    this.userProfileProvider = userProfileProvider;
  }

  /**
   * No caching: every call constructs a fresh presenter.
   */
  @Override
  public SocialNetworkConnectorPresenterImpl get() {
    return provideInstance(userProfileProvider);
  }

  public static SocialNetworkConnectorPresenterImpl provideInstance(Provider<UserProfileProvider> userProfileProvider) {
    return new SocialNetworkConnectorPresenterImpl(userProfileProvider.get());
  }

  public static SocialNetworkConnectorPresenterImpl_Factory create(Provider<UserProfileProvider> userProfileProvider) {
    return new SocialNetworkConnectorPresenterImpl_Factory(userProfileProvider);
  }

  /**
   * Builds a presenter straight from an already-resolved value, without going through a Provider.
   */
  public static SocialNetworkConnectorPresenterImpl newSocialNetworkConnectorPresenterImpl(UserProfileProvider userProfileProvider) {
    return new SocialNetworkConnectorPresenterImpl(userProfileProvider);
  }
}
