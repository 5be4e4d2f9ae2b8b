/*
 * Dagger Factory that builds ProfileSocialNetworksPresenterImpl from three providers, passed in
 * the constructor's order: user profile provider, social metadata helper, app settings provider.
 * get() resolves each provider and constructs a new presenter on every call, so the factory itself
 * holds no instance. create wraps the providers, and newProfileSocialNetworksPresenterImpl builds
 * a presenter from values that are already resolved.
 */
package com.brivivel.android.app.mvp.settings;

import com.brivivel.android.app.providers.datasets.AppSettingsProvider;
import com.brivivel.android.app.providers.datasets.UserProfileProvider;
import com.brivivel.android.app.utils.social.SocialMetadataHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileSocialNetworksPresenterImpl_Factory implements Factory<ProfileSocialNetworksPresenterImpl> {
  public final Provider<UserProfileProvider> userProfileProvider;

  public final Provider<SocialMetadataHelper> socialMetadataHelperProvider;

  public final Provider<AppSettingsProvider> appSettingsProvider;

  public ProfileSocialNetworksPresenterImpl_Factory(Provider<UserProfileProvider> userProfileProvider, Provider<SocialMetadataHelper> socialMetadataHelperProvider, Provider<AppSettingsProvider> appSettingsProvider) {
    this.userProfileProvider = userProfileProvider;
    this.socialMetadataHelperProvider = socialMetadataHelperProvider;
    this.appSettingsProvider = appSettingsProvider;
  }

  /**
   * Each call yields a new presenter built from whatever the providers return at that moment.
   */
  @Override 
  public ProfileSocialNetworksPresenterImpl get() {
    return provideInstance(userProfileProvider, socialMetadataHelperProvider, appSettingsProvider);
  }

  /**
   * Shared by get(); each provider's get() is called once per presenter built.
   */
  public static ProfileSocialNetworksPresenterImpl provideInstance(Provider<UserProfileProvider> userProfileProvider, Provider<SocialMetadataHelper> socialMetadataHelperProvider, Provider<AppSettingsProvider> appSettingsProvider) {
    return new ProfileSocialNetworksPresenterImpl(userProfileProvider.get(), socialMetadataHelperProvider.get(), appSettingsProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get() is called.
   */
  public static ProfileSocialNetworksPresenterImpl_Factory create(Provider<UserProfileProvider> userProfileProvider, Provider<SocialMetadataHelper> socialMetadataHelperProvider, Provider<AppSettingsProvider> appSettingsProvider) {
    return new ProfileSocialNetworksPresenterImpl_Factory(userProfileProvider, socialMetadataHelperProvider, appSettingsProvider);
  }

  /**
   * For callers that already hold the dependencies and need no providers.
   */
  public static ProfileSocialNetworksPresenterImpl newProfileSocialNetworksPresenterImpl(UserProfileProvider userProfileProvider, SocialMetadataHelper socialMetadataHelper, AppSettingsProvider appSettingsProvider) {
    return new ProfileSocialNetworksPresenterImpl(userProfileProvider, socialMetadataHelper, appSettingsProvider);
  }
}
