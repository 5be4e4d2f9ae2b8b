/* Stand-in for the Facebook SDK, which is not served here: only the members the app calls. There is no
 * Facebook here, so a login without a current token reports an error; a current token is set by
 * AccessToken.setCurrentAccessToken. */
package com.facebook;

import android.content.Intent;

/** Hands the host's activity results on to the SDK's callbacks. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
