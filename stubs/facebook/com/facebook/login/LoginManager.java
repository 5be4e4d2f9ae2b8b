/* Stand-in for the Facebook SDK, which is not served here: only the members the app calls. There is no
 * Facebook here, so a login without a current token reports an error; a current token is set by
 * AccessToken.setCurrentAccessToken. */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

/**
 * Logs the user in and out. A login ends as an activity result for the fragment, with
 * LOGIN_REQUEST_CODE; the host hands it to its CallbackManager, which reports it to the callback
 * registered here: a success when a current token is there, else an error, as there is no
 * Facebook to log in to.
 */
public final class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    private DefaultAudience defaultAudience = DefaultAudience.EVERYONE;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (AccessToken.getCurrentAccessToken() != null) {
                callback.onSuccess(new LoginResult());
            } else {
                callback.onError(new FacebookException("Facebook login is not available"));
            }
            return true;
        });
    }

    /** The result reaches fragment.onActivityResult later, on the main thread. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() ->
                fragment.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, null));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
