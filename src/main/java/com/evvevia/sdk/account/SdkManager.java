/*
 * Holds the SDK's process-wide state and serves as the game-facing entry point for init, login,
 * payment and analytics. initSdk first fetches a web IP through initWithWebIp, retrying once, and
 * re-enters itself after a successful fetch. It sends the init request only when webIp is
 * non-empty; on success it sets up the user and transaction stores and sets initialized. Most
 * public methods return early until initialized is true, and pay also depends on AccountUtils'
 * loggedIn flag. init() and initThirdPartyChannels set up the Facebook SDK and the app events
 * logger from the init parameters. The log methods send events to that logger when it exists and
 * to AppsFlyerTracker, and some also to EventTracker.
 */
package com.evvevia.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.evvevia.sdk.R;
import com.evvevia.sdk.bean.AccountThirdBean;
import com.evvevia.sdk.bean.AppInfo;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.constant.SDKChannelEnum;
import com.evvevia.sdk.constant.SdkConstants;
import com.evvevia.sdk.net.ApiClient;
import com.evvevia.sdk.util.AppsFlyerTracker;
import com.evvevia.sdk.util.EventTracker;
import com.evvevia.sdk.util.IapTransactionStore;
import com.evvevia.sdk.util.ModuleLoader;
import com.evvevia.sdk.util.ModuleManager;
import com.evvevia.sdk.util.NetworkUtil;
import com.evvevia.sdk.util.PaymentManager;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.StringUtils;
import com.evvevia.sdk.util.ToastUtils;
import com.evvevia.sdk.util.UserManager;

import java.math.BigDecimal;
import java.util.Currency;

public class SdkManager {

    /**
     * Built by initSdk from appId, appKey and paySecret. Its init parameters are null-checked at
     * every read.
     */
    private AppInfo appInfo;

    /**
     * Facebook app events logger. It stays null until initAppEventsLogger runs, and every log
     * method skips it while it is null.
     */
    private AppEventsLogger analyticsLogger;

    /**
     * Activity passed to initSdk; used for Facebook setup, app activation, and by AccountUtils
     * after a successful login.
     */
    public Activity activity;

    /**
     * Application context taken from activity once initSdk's checks pass.
     */
    public Context context;

    /**
     * Cleared by AccountUtils.login on each full login attempt.
     */
    public boolean autoLoginEnabled;

    /**
     * Set to true by initSdk's channel scan when a Facebook channel is listed; init() then skips
     * its fallback Facebook setup.
     */
    private boolean facebookEnabled;

    /**
     * While this is null or empty, initSdk fetches it before sending init. initWithWebIp resets it
     * to empty after the retry fails.
     */
    private String webIp;

    /**
     * Set only in the init request's success callback. It gates login, pay, app activation and
     * changes to the session flag.
     */
    private boolean initialized;

    /**
     * Holds initSdk's testOrReal argument; init() passes false.
     */
    private boolean inPayment = false;

    private SdkManager() {

    }

    public final boolean enabled = true;
    private static SdkManager instance;

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public static void logDebug(final String logInfo) {
    }

    public static void logError(final String logInfo) {
        Log.e("T4gameSdk", logInfo);
    }

    private void initAppEventsLogger() {
        analyticsLogger = AppEventsLogger.newLogger(activity);
    }

    private void initRemoteModules() {
        ModuleManager.getInstance().init();
        ModuleLoader.getInstance().init();
    }

    private void initLocalModules() {
        EventTracker.getInstance().init();
    }

    private void initPlatformModules() {
        AppsFlyerTracker.getInstance().init();
    }

    public void onActivityResume(Context context) {
        if (initialized) {
            AccountUtils.getInstance().isLoggedIn();
        }
    }

    /**
     * Needs a non-null callback, an active session and completed init; otherwise it returns
     * without calling the callback. When check_version is 1, payment goes to PaymentManager with
     * the fixed array {"10001"}; otherwise it goes to an ApiClient.Pay request.
     */
    public void pay(Context context, PaymentParams p, CallBack.PayCallBack payCallBack) {
        if (payCallBack == null) {
            logError("CallBack.PayCallBack  is null !!!");
            return;
        }
        if (AccountUtils.getInstance().isLoggedIn() && initialized) {
            if (getInstance().getAppInfo() != null && getInstance().getAppInfo().getInitParams() != null && getInstance().getAppInfo().getInitParams().getCheck_version() == 1) {
                PaymentManager.getInstance().pay(context, p, new String[]{"10001"}, payCallBack);
                return;
            }
            new ApiClient.Pay(context, p, payCallBack).request();
        }
    }

    /**
     * A null callback is logged and dropped; every other call is delegated to AccountUtils.login.
     */
    public void login(Context context, CallBack.LoginCallBack loginCallBack) {
        if (loginCallBack == null) {
            logError("login : CallBack.loginCallBack is null");
            return;
        }
        AccountUtils.getInstance().login(context, loginCallBack);
    }

    public void init(Context context, String appId, String appKey, String paySecret, CallBack.InitSDKCallback initSDKCallback) {
        initSdk(context, appId, appKey, paySecret, false, initSDKCallback);
    }

    /**
     * Checks run in order: a null callback is dropped, an already-initialized SDK reports success
     * at once, no network fails, and a missing appId and appKey together fail. After that it
     * either fetches the web IP or sends init. Only one of appId and appKey has to be non-empty.
     */
    public void initSdk(final Context context, final String appId, final String appKey, final String paySecret, final boolean testOrReal, final CallBack.InitSDKCallback callback) {

        logDebug("execute sdk init");

        if (callback == null) {
            logError("CallBack.InitSDKCallback is null !!!");
            return;
        }

        // Repeat calls after a success do not run init again and keep the first app info.
        if (initialized) {
            callback.initSucess();
            return;
        }

        // Stored before the checks, so even a failing call replaces the activity.
        activity = (Activity) context;

        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtils.show(context.getApplicationContext(), ResourceUtils.getString(R.string.msg_network_error));
            callback.initFail(ResourceUtils.getString(R.string.msg_network_error));
            return;
        }

        if (context == null || (StringUtils.isEmpty(appId) && StringUtils.isEmpty(appKey))) {
            logError("context is null or appid/appkey is empty!");
            ToastUtils.show(context.getApplicationContext(), "context is null or appid/appkey is empty!");
            callback.initFail("");
            return;
        }

        setInPayment(testOrReal);

        this.context = activity.getApplication().getApplicationContext();

        // The web IP has to be fetched before the init request can be sent
        if (StringUtils.isEmpty(webIp)) {
            // For example, on a first call webIp is unset, so initWithWebIp(…, "0") runs. After a
            // successful fetch initSdk runs again and takes the else branch.
            initWithWebIp(context, appId, appKey, paySecret, testOrReal, callback, "0");
        } else {
            appInfo = new AppInfo();
            appInfo.setAppId(appId);
            appInfo.setAppKey(appKey);
            appInfo.setPaysecret(paySecret);

            // The device id is set up only once, from the stored activity.
            if (StringUtils.isEmpty(SdkConstants.getInstance().getDeviceId())) {
                SdkConstants.getInstance().init(getInstance().activity);
            }

            new ApiClient.Init(activity, new CallBack.InitSDKCallback() {
                @Override
                public void initSucess() {
                    // The stores are set up before initialized becomes true, so code gated on the
                    // flag finds them ready.
                    UserManager.getInstance().init(activity);
                    IapTransactionStore.getInstance().init(activity);
                    initialized = true;
                    callback.initSucess();
                }

                @Override
                public void initFail(String errorMsg) {
                    // On failure initialized stays false, so the next initSdk call starts over and
                    // reuses any webIp already set.
                    ToastUtils.show(context.getApplicationContext(), errorMsg);
                    callback.initFail(errorMsg);
                }
            }).request();
        }
    }

    /**
     * errorTimes counts attempts as text: "0" for the first, "1" for the single retry. After a
     * second failure webIp is reset to empty, the caller is told initFail and no further attempt
     * is made.
     */
    public void initWithWebIp(final Context context, final String appId, final String appKey, final String paySecret, final boolean testOrReal, final CallBack.InitSDKCallback callback, String errorTimes) {
        new ApiClient.WebIp(new CallBack.GetWebIpCallBack() {
            @Override
            public void GetWebIpFail(String errorTimes) {
                // Retry once after the first failure
                if ("0".equals(errorTimes)) {
                    initWithWebIp(context, appId, appKey, paySecret, testOrReal, callback, "1");
                } else {
                    webIp = "";
                    callback.initFail(ResourceUtils.getString(R.string.msg_network_error));
                }
            }

            @Override
            public void GetWebIpdSuccess() {
                // Re-enters initSdk with the same arguments, so every check runs again before init
                // is sent.
                initSdk(context, appId, appKey, paySecret, testOrReal, callback);
            }
        }).request(errorTimes);
    }

    /**
     * extra is stored under the key "params". AppsFlyerTracker receives the event even when the
     * Facebook logger is missing.
     */
    public void logEvent(final String logEventName, String extra) {
        if (analyticsLogger != null) {
            Bundle parameters = new Bundle();
            parameters.putString("params", extra);
            analyticsLogger.logEvent(logEventName, parameters);
        }
        AppsFlyerTracker.getInstance().trackEvent(logEventName, extra);
    }

    /**
     * The same purchase goes to the Facebook logger when it exists, and always to AppsFlyerTracker
     * and EventTracker.
     */
    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        if (analyticsLogger != null) {
            analyticsLogger.logPurchase(amount, currency, parameters);
        }
        AppsFlyerTracker.getInstance().trackPurchase(amount, currency, parameters);
        EventTracker.getInstance().trackPurchase(amount, currency, parameters);
    }

    public void setInPayment(boolean inPayment) {
        this.inPayment = inPayment;
    }

    /**
     * Runs only after init, with an activity stored and the Facebook SDK already initialized.
     */
    public void activateApp() {
        if (initialized && activity != null) {
            if (FacebookSdk.isInitialized()) {
                AppEventsLogger.activateApp(activity);
            }
        }
    }

    public void deactivateApp() {
        if (initialized && activity != null) {
            if (FacebookSdk.isInitialized()) {
                AppEventsLogger.deactivateApp(activity);
            }
        }
    }

    /**
     * Sends the registration method together with the device id.
     */
    public void logRegistration(String type) {
        if (analyticsLogger != null) {
            Bundle params = new Bundle();
            params.putString("fb_registration_method", type);
            params.putString("sdk_device_id", SdkConstants.getInstance().getDeviceId());
            analyticsLogger.logEvent("fb_mobile_complete_registration", params);
        }
        AppsFlyerTracker.getInstance().trackRegistration(type);
    }

    /**
     * When initialized, this clears the session flag, so a later login() goes through the full
     * flow unless resumeLogin sets the flag again.
     */
    public void onPause() {
        if (initialized) {
            AccountUtils.getInstance().setLoggedIn(false);
        }
    }

    public void setWebIp(String webIp) {
        this.webIp = webIp;
    }

    /**
     * Restores the flag without any server request. For example, onPause followed by resumeLogin
     * makes login() return the cached user.
     */
    public void resumeLogin() {
        if (initialized && !AccountUtils.getInstance().isLoggedIn()) {
            AccountUtils.getInstance().setLoggedIn(true);
        }
    }

    /**
     * Releases the account and payment helpers; the session flag is not touched.
     */
    public void logout() {
        if (initialized) {
            AccountUtils.getInstance().release();
            PaymentManager.getInstance().release();
        }
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isFacebookEnabled() {
        return facebookEnabled;
    }

    /**
     * The channel scan runs first and may set facebookEnabled; then local and remote modules
     * start. If a channel already set up Facebook, only platform modules remain. Otherwise it
     * falls back to the Facebook app id in the init parameters. Platform modules start on both
     * paths.
     */
    public void init() {
        initThirdPartyChannels();
        initLocalModules();
        initRemoteModules();
        if (facebookEnabled) {
            initPlatformModules();
            return;
        }
        if (getAppInfo() != null && getAppInfo().getInitParams() != null && getAppInfo().getInitParams().getFacebookappid() != null) {
            String facebookId = getAppInfo().getInitParams().getFacebookappid();
            logError("---------------init");
            logError("facebookId = " + facebookId);
            if (!StringUtils.isEmpty(facebookId)) {
                FacebookSdk.setApplicationId(facebookId);
                FacebookSdk.sdkInitialize(activity);
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }

            // instance is this singleton, so the logger is created even when facebookId is empty.
            instance.initAppEventsLogger();

            String facebookName = getAppInfo().getInitParams().getAppName();
            if (!StringUtils.isEmpty(facebookName)) {
                FacebookSdk.setApplicationName(facebookName);
            }

            if (FacebookSdk.isInitialized()) {
                AppEventsLogger.activateApp(activity);
            }
        }
        initPlatformModules();
    }

    /**
     * Resets facebookEnabled to false, then returns early when app info, init parameters or the
     * third-party list is missing or the list is empty.
     */
    public void initThirdPartyChannels() {
        facebookEnabled = false;
        if (getAppInfo() == null || getAppInfo().getInitParams() == null || getAppInfo().getInitParams().getThird() == null || getAppInfo().getInitParams().getThird().length == 0) {
            return;
        }
        for (AccountThirdBean accountThird : getAppInfo().getInitParams().getAccountThirdBeans()) {
            // Each listed channel is mapped through SDKChannelEnum; only FACEBOOK triggers setup,
            // and a repeated Facebook entry runs it again.
            SDKChannelEnum.AccountChannel sdkChannel = SDKChannelEnum.toAccountChannel(accountThird.getChannel());
            switch (sdkChannel) {
                case FACEBOOK:
                    String facebookId = getAppInfo().getInitParams().getFacebookappid();
                    logError("---------------");
                    logError("facebookId = " + facebookId);
                    if (!StringUtils.isEmpty(facebookId)) {
                        FacebookSdk.setApplicationId(facebookId);
                        FacebookSdk.sdkInitialize(activity);
                        FacebookSdk.setIsDebugEnabled(true);
                        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
                    }

                    instance.initAppEventsLogger();

                    String facebookName = getAppInfo().getInitParams().getAppName();
                    if (!StringUtils.isEmpty(facebookName)) {
                        FacebookSdk.setApplicationName(facebookName);
                    }

                    if (FacebookSdk.isInitialized()) {
                        AppEventsLogger.activateApp(activity);
                    }

                    facebookEnabled = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs SDK init with the device id.
     */
    public void logInit() {
        if (analyticsLogger != null) {
            Bundle params = new Bundle();
            params.putString("sdk_device_id", SdkConstants.getInstance().getDeviceId());
            analyticsLogger.logEvent("Init_SDK", params);
        }
        AppsFlyerTracker.getInstance().trackInitSdk();
    }

    public void logLoading() {
        if (analyticsLogger != null) {
            analyticsLogger.logEvent("Loading");
        }
    }

    public void logFinishLoading() {
        if (analyticsLogger != null) {
            analyticsLogger.logEvent("Finish_Loading");
        }
    }

    public void logLogin() {
        if (analyticsLogger != null) {
            Bundle params = new Bundle();
            params.putString("sdk_device_id", SdkConstants.getInstance().getDeviceId());
            analyticsLogger.logEvent("Login_SDK", params);
        }
        AppsFlyerTracker.getInstance().trackLogin();
    }

    public void logCreateRole() {
        if (analyticsLogger != null) {
            analyticsLogger.logEvent("Creat_Role");
        }
    }

    public void logStartGame() {
        if (analyticsLogger != null) {
            analyticsLogger.logEvent("Start_Game");
        }
    }

    public void logFinishNewTask() {
        if (analyticsLogger != null) {
            analyticsLogger.logEvent("Finish_New_Task");
        }
    }


    /**
     * Payment start is sent to all three trackers, with the Facebook logger used only when
     * present.
     */
    public void logStartPay() {
        if (analyticsLogger != null) {
            analyticsLogger.logEvent("Start_Pay");
        }
        AppsFlyerTracker.getInstance().trackPayStart();
        EventTracker.getInstance().trackPayStart();
    }


    public void logPayError() {
        if (analyticsLogger != null) {
            analyticsLogger.logEvent("Pay_Error");
        }
        AppsFlyerTracker.getInstance().trackPayError();
        EventTracker.getInstance().trackPayError();
    }


    public boolean isInPayment() {
        return inPayment;
    }

    public String getWebIp() {
        return webIp;
    }
}
