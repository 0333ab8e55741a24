/*
 * Gives the game one entry object whose methods mostly forward to the SdkManager singleton. Each
 * game-event call also goes to the AppsFlyerTracker singleton, so both record the same moment.
 * Logout is the only method with its own logic: it reads the saved user from UserManager, refuses
 * guests, and otherwise resets SdkManager, then AccountUtils, then the saved user, before calling
 * back. The game is expected to call initialization before login or pay, and to pass its
 * activity's onResume and onPause through.
 */
package com.evvevia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvevia.sdk.account.AccountUtils;
import com.evvevia.sdk.account.SdkManager;
import com.evvevia.sdk.activity.SDKMainActivity;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.util.AppsFlyerTracker;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.UserManager;

/**
 * The SDK's public calls for the game. Each one hands on to SdkManager, AccountUtils and the
 * trackers.
 */
public class GameSDK {

    private static GameSDK instance;

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static GameSDK getInstance() {
        if (instance == null) {
            instance = new GameSDK();
        }
        return instance;
    }

    public void initialization(Context context, String appId, String appKey, String paySecret, CallBack.InitSDKCallback callback) {
        SdkManager.getInstance().init(context, appId, appKey, paySecret, callback);
    }

    public void login(Context context, CallBack.LoginCallBack callBack) {
        SdkManager.getInstance().login(context, callBack);
    }

    /**
     * A guest (user_type 0) can't log out and gets fail. Anyone else is logged out: the saved user
     * is kept but marked logged out, so the next login opens the login screen.
     */
    public void loginOut(CallBack.LogOutCallBack callBack) {
        User user = UserManager.getInstance().getCurrentUser();
        // A null user (nothing saved) is not treated as a guest, so it falls through and the
        // logout still runs and reports success.
        if (user != null && user.getUser_type() == 0) {
            callBack.fail("A guest account can't log out");
            return;
        }
        SdkManager.getInstance().logout();
        AccountUtils.getInstance().setLoggedIn(false);
        // Skipped when nothing is saved; then only SdkManager and AccountUtils are reset.
        if (user != null) {
            user.setLogin(false);
            UserManager.getInstance().saveUser(user);
        }
        callBack.success();
    }

    /** Opens the account screen over SdkManager's activity. */
    public void showUserCenter() {
        Activity activity = SdkManager.getInstance().activity;
        activity.startActivity(new Intent(activity, SDKMainActivity.class));
        activity.overridePendingTransition(ResourceUtils.getEnterAnim(), ResourceUtils.getExitAnim());
    }

    public void pay(Context context, PaymentParams params, CallBack.PayCallBack callBack) {
        SdkManager.getInstance().pay(context, params, callBack);
    }

    public void logStartLoadingEvent() {
        SdkManager.getInstance().logLoading();
        AppsFlyerTracker.getInstance().trackLoading();
    }

    public void logFinishLoadingEvent() {
        SdkManager.getInstance().logFinishLoading();
        AppsFlyerTracker.getInstance().trackEndLoading();
    }

    public void startGameEvent() {
        SdkManager.getInstance().logStartGame();
        AppsFlyerTracker.getInstance().trackStartGame();
    }

    public void logCreateRoleEvent() {
        SdkManager.getInstance().logCreateRole();
        AppsFlyerTracker.getInstance().trackCreateRole();
    }

    public void finishNewTaskEvent() {
        SdkManager.getInstance().logFinishNewTask();
        AppsFlyerTracker.getInstance().trackTutorialCompletion();
    }

    /**
     * Both calls go to SdkManager, and onPause below makes the matching pair, so the game should
     * call the two in its own activity's lifecycle.
     */
    public void onResume() {
        SdkManager.getInstance().resumeLogin();
        SdkManager.getInstance().activateApp();
    }

    public void onPause() {
        SdkManager.getInstance().onPause();
        SdkManager.getInstance().deactivateApp();
    }
}
