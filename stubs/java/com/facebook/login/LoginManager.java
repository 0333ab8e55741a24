// Stand-in for the Facebook SDK (its AARs can't be put on a Maven class path here): signs in the account that a test's own call set
// (else the login is cancelled) and tells the latest callback still registered.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class LoginManager {

    private static LoginManager instance;

    private static String[] account;

    private static final Map<String, String[]> issuedTokens = new HashMap<>();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new LinkedHashMap<>();

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** A test's own call: the Facebook account (id, name, email) that logins sign in as; null for none. */
    public static void setAccount(String id, String name, String email) {
        account = id == null ? null : new String[]{id, name, email};
    }

    /** The account that a token was issued for, or null. */
    public static String[] accountFor(String token) {
        return issuedTokens.get(token);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.remove(callbackManager);
        callbacks.put(callbackManager, callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    /**
     * Shows no login screen and ignores the activity and permissions: it answers at once through
     * the most recently registered callback, whereas the real SDK starts a login activity and
     * reports through CallbackManager.onActivityResult.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> callback = null;
        for (FacebookCallback<LoginResult> registered : callbacks.values()) {
            callback = registered;
        }
        if (callback == null) {
            return;
        }
        if (account == null) {
            callback.onCancel();
            return;
        }
        String token = UUID.randomUUID().toString();
        issuedTokens.put(token, account);
        AccessToken accessToken = new AccessToken(token, account[0]);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
