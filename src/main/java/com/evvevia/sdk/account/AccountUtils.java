/*
 * Drives the SDK's login flow. login() checks that the SDK is initialized and whether a session is
 * already active, then takes one of several paths: a version check, a re-login for a stored user,
 * or opening SDKMainActivity. Facebook sign-in runs through createFacebookCallback and
 * requestFacebookProfile, which fetch the Graph profile and pass it to the server's Facebook login
 * request. Server login results come back through the shared loginListener, which sets the
 * loggedIn flag, forwards the result to the callback saved by the latest login() call, and
 * resubmits pending purchase transactions. login() has to set loginCallBack before any result
 * reaches loginListener, because the listener calls it directly.
 */
package com.evvevia.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.evvevia.sdk.activity.SDKMainActivity;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.constant.SDKChannelEnum;
import com.evvevia.sdk.net.ApiClient;
import com.evvevia.sdk.ui.LoadingDialog;
import com.evvevia.sdk.util.EventTracker;
import com.evvevia.sdk.util.IapTransactionStore;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.StringUtils;
import com.evvevia.sdk.util.ToastUtils;
import com.evvevia.sdk.util.UserManager;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtils {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static AccountUtils instance;

    /**
     * Activity from the latest login() call; it starts SDKMainActivity and is used for the
     * stored-user requests.
     */
    private Activity activity;

    /**
     * Game callback from the latest login() call; each call replaces it, so results go only to the
     * most recent caller.
     */
    private CallBack.LoginCallBack loginCallBack;

    /**
     * Session flag. loginListener.success and SdkManager.resumeLogin set it, and
     * SdkManager.onPause clears it. While it is true, login() returns the cached user without
     * making a request.
     */
    private boolean loggedIn;

    /**
     * Shared listener handed to the ApiClient login and version-check requests and to the Facebook
     * profile flow.
     */
    private CallBack.LoginCallBack loginListener = new CallBack.LoginCallBack() {
        @Override
        public void fail(String errorMsg) {
            loginCallBack.fail(errorMsg);
        }

        @Override
        public void success(User user) {
            // The flag is set before the game is notified, so a login() or pay() call made inside
            // the success callback already sees an active session.
            loggedIn = true;

            loginCallBack.success(user);

            // Pending purchases are resubmitted only for a user with a non-empty id; a null user
            // still counts as logged in.
            if (user != null && !StringUtils.isEmpty(user.getUserid())) {
                IapTransactionStore.getInstance().resubmitPendingTransactions(user.getUserid());
            }
            // Passes the activity stored by SdkManager.initSdk, not the one stored by login().
            SdkManager.getInstance().onActivityResume(SdkManager.getInstance().activity);
        }
    };

    private AccountUtils() {

    }

    public static AccountUtils getInstance() {
        if (instance == null) {
            instance = new AccountUtils();
        }
        return instance;
    }

    /**
     * Builds the callback for LoginManager's Facebook login. On success the access token goes on
     * to requestFacebookProfile; a cancel is only logged.
     */
    public FacebookCallback<LoginResult> createFacebookCallback(final Context context, final boolean sendProfileUrl) {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                SdkManager.logError("AccountUtilsFacebookCallback onSuccess");
                requestFacebookProfile(context, loginResult.getAccessToken());

            }

            @Override
            public void onCancel() {
                SdkManager.logError("AccountUtilsFacebookCallback onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                SdkManager.logError("AccountUtilsFacebookCallback onError" + e.getMessage());

                // Matches the exception's full toString text. On a match the Facebook session is
                // logged out and a new public_profile login is posted to the main thread, which
                // requires context to be an Activity.
                if ("User logged in as different Facebook user.".equals(e.toString())) {
                    LoginManager.getInstance().logOut();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile"));
                        }
                    });

                } else {
                    // Other errors only show a toast. Neither this path nor a cancel reaches
                    // loginListener, so the game's callback gets no result.
                    ToastUtils.show(context, "Login error:" + e.toString());
                }
            }
        };
    }

    public CallBack.LoginCallBack getLoginListener() {
        return loginListener;
    }

    public void finishActivity(Context context) {
        if (context != null) {
            ((Activity) context).finish();
        }
    }

    /**
     * Shows the loading dialog and requests id, name, email and token_for_business from the Graph
     * API. It then sends these, with the token, to the server's Facebook login. The dialog is
     * dismissed here only on the null-object path.
     */
    public void requestFacebookProfile(final Context context, final AccessToken accessToken) {
        LoadingDialog.getInstance().show();

        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        // A null object means the Graph call failed; the error message from the
                        // response is passed to the game as a failure.
                        if (object == null) {
                            LoadingDialog.getInstance().dismiss();
                            loginListener.fail(response.getError().getErrorMessage());
                            return;
                        }
                        // Each field defaults to empty and is read in its own try. A missing email
                        // therefore leaves only email empty, and the login still goes ahead.
                        String name = "";
                        String email = "";
                        String token_for_business = "";
                        try {
                            name = object.getString("name");
                        } catch (JSONException e) {

                        }
                        try {
                            email = object.getString("email");
                        } catch (JSONException e) {

                        }
                        try {
                            token_for_business = object.getString("token_for_business");
                        } catch (JSONException e) {

                        }
                        // The channel id becomes text by concatenation with an empty string. The
                        // Facebook user id and token come from the access token, not from the
                        // Graph response.
                        new ApiClient.FacebookLogin(context, loginListener).request("" + SDKChannelEnum.accountChannelIds.get(SDKChannelEnum.AccountChannel.FACEBOOK), accessToken.getUserId(), accessToken.getToken(), name, email, token_for_business);

                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Entry point reached through SdkManager.login. The checks run in order, and the first one
     * that matches ends the call.
     */
    public void login(Context context, CallBack.LoginCallBack loginCallBack) {
        SdkManager.logDebug("AccountUtilsinitialization");

        activity = (Activity) context;

        this.loginCallBack = loginCallBack;

        // Without init there is no app info or user store, so the game gets fail with an empty
        // message.
        if (SdkManager.getInstance().isInitialized() == false) {
            SdkManager.logError("AccountUtilsSDK is not init");
            ToastUtils.show(context, "SDK is not init");
            this.loginCallBack.fail("");
            return;
        }

        // For example, after a success and before any onPause, a second login() returns
        // UserManager's current user at once.
        if (getInstance().isLoggedIn()) {
            SdkManager.logError("AccountUtilsYou are already logged in.send last user to cp");
            this.loginCallBack.success(UserManager.getInstance().getCurrentUser());
            return;
        }

        // Cleared on every attempt that gets past the two checks above.
        SdkManager.getInstance().autoLoginEnabled = false;

        // When the init parameters set check_version to 1, login is only a CheckVersion request
        // with "0"; no stored-user path runs.
        if (SdkManager.getInstance().getAppInfo() != null && SdkManager.getInstance().getAppInfo().getInitParams() != null && SdkManager.getInstance().getAppInfo().getInitParams().getCheck_version() == 1) {
            new ApiClient.CheckVersion(context, getInstance().getLoginListener()).request("0");
            return;
        }

        User user = UserManager.getInstance().getCurrentUser();

        // A type 0 user with an id and a name goes through CheckVersion with "1" instead of the
        // login screen.
        if (user != null && user.getUser_type() == 0 && !StringUtils.isEmpty(user.getUserid()) && !StringUtils.isEmpty(user.getUsername())) {
            new ApiClient.CheckVersion(activity, loginListener).request("1");
            return;
        }
        // A type 1 user with an id, a name and the login flag set is logged in again through
        // AccountLogin, using the stored username and password.
        if (user != null && user.getUser_type() == 1 && !StringUtils.isEmpty(user.getUserid()) && !StringUtils.isEmpty(user.getUsername()) && user.isLogin() && user.isLogin()) {
            new ApiClient.AccountLogin(activity, true, loginListener).request(user.getUsername(), user.getPassword());
            return;
        }
        // The condition reduces to: a saved user exists while the current user is null or has an
        // empty id. In that case the saved user and the event tracker state are cleared before the
        // login screen opens.
        if ((user == null || StringUtils.isEmpty(user.getUserid()) || !UserManager.getInstance().hasSavedUser()) && UserManager.getInstance().hasSavedUser()) {
            UserManager.getInstance().clearUser(context);
            EventTracker.getInstance().reset();
        }

        // Every remaining case opens SDKMainActivity with the SDK's enter and exit animations.
        Intent intent = new Intent(activity, SDKMainActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(ResourceUtils.getEnterAnim(), ResourceUtils.getExitAnim());

    }

    /**
     * Called by SdkManager.onPause and resumeLogin.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void release() {

    }
}
