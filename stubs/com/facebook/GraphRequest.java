// Stand-in for the Facebook Android SDK's com.facebook.GraphRequest: no Graph API here. The "me" request
// answers the signed-in account from the signin.* system properties; other requests just succeed.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final Callback callback;
    private Bundle parameters;

    /**
     * graphPath, httpMethod and later parameters are ignored; the SDK sends the request to that
     * path with that method.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getError() == null ? me() : null, response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, as the SDK does. */
    public void executeAsync() {
        final GraphResponse response = new GraphResponse(accessToken == null ? new FacebookException("no access token") : null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /** id, name, email, gender and picture.data.url of the account that signin.* names. */
    private static JSONObject me() {
        // Always all five fields whatever the fields parameter asks, whereas the Graph API returns
        // only requested fields.
        try {
            return new JSONObject()
                    .put("id", System.getProperty("signin.id", ""))
                    .put("name", System.getProperty("signin.name", ""))
                    .put("email", System.getProperty("signin.email", ""))
                    .put("gender", System.getProperty("signin.gender", ""))
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", System.getProperty("signin.picture", ""))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
