/* Stand-in for the Facebook SDK, which is not served here: only the members the app calls. There is no
 * Facebook here, so a login without a current token reports an error; a current token is set by
 * AccessToken.setCurrentAccessToken. */
package com.facebook;

public final class GraphResponse {
    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    /** Null when the request succeeded. */
    public FacebookRequestError getError() {
        return error;
    }
}
