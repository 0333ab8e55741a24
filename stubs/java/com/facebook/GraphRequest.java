// Stand-in for the Facebook SDK (its AARs can't be put on a Maven class path here): the "me" request answers the account that its token
// was issued for, or an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Makes no network call: the answer is built from the account that LoginManager issued the
     * token for, always with id, name and email whatever the parameters ask for, whereas the real
     * SDK queries the Graph API.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String[] account = accessToken == null ? null : LoginManager.accountFor(accessToken.getToken());
                if (account == null) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError("Invalid access token")));
                    return;
                }
                try {
                    JSONObject me = new JSONObject().put("id", account[0]).put("name", account[1]).put("email", account[2]);
                    callback.onCompleted(me, new GraphResponse(null));
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError(e.getMessage())));
                }
            }
        });
    }
}
