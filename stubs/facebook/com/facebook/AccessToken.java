/* Stand-in for the Facebook SDK, which is not served here: only the members the app calls. There is no
 * Facebook here, so a login without a current token reports an error; a current token is set by
 * AccessToken.setCurrentAccessToken. */
package com.facebook;

/** A user's access token; the current one is the logged-in user's. */
public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
