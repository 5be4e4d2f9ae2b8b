/* Stand-in for the Facebook SDK, which is not served here: only the members the app calls. There is no
 * Facebook here, so a login without a current token reports an error; a current token is set by
 * AccessToken.setCurrentAccessToken. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * A request for the user of a token. The stand-in knows the user only by the token's user id, and
 * has no photo of them: the "picture" field, when asked for, is the placeholder silhouette. A
 * token that is no longer the current one is rejected.
 */
public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** The callback gets the answer later, on the main thread; a failed request has no object. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accessToken != AccessToken.getCurrentAccessToken()) {
                callback.onCompleted(null, new GraphResponse(
                        new FacebookRequestError("The access token is no longer valid")));
                return;
            }
            try {
                callback.onCompleted(me(), new GraphResponse(null));
            } catch (JSONException e) {
                callback.onCompleted(null, new GraphResponse(new FacebookRequestError(e.getMessage())));
            }
        });
    }

    private JSONObject me() throws JSONException {
        JSONObject me = new JSONObject().put("id", accessToken.getUserId());
        List<String> fields = Arrays.asList(parameters.getString("fields", "id").split("\\s*,\\s*"));
        for (String field : fields) {
            if (field.startsWith("picture")) {
                me.put("picture", new JSONObject().put("data", new JSONObject()
                        .put("is_silhouette", true)
                        .put("url", "https://graph.facebook.example/" + accessToken.getUserId() + "/silhouette.png")));
            }
        }
        return me;
    }
}
