/*
 * Sends analytics events to AppsFlyer for SDK start, loading, account, game and payment steps.
 * init reads the dev key from SdkManager's app info, registers a conversion listener, starts
 * tracking and caches the app label and app id. Until init gets that far the initialized flag
 * stays false, and each track method returns at once. Each track method builds a new parameter map
 * with the device id and cached app id, adds the user id and username from UserManager depending
 * on login state, then passes it with SdkManager's current activity to AppsFlyerLib.trackEvent.
 * Install conversion data from the listener is appended once to the static installInfo text.
 */
package com.evvevia.sdk.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.evvevia.sdk.account.AccountUtils;
import com.evvevia.sdk.account.SdkManager;
import com.evvevia.sdk.bean.AppInfo;
import com.evvevia.sdk.constant.SdkConstants;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton wrapping AppsFlyer events. Every track method does nothing until init has passed its
 * key check and started tracking.
 */
public class AppsFlyerTracker {
	/**
	 * Counts recorded install-data blocks. recordInstallInfo appends only while this is 0, so it
	 * goes from 0 to 1 and then stays there for the life of the process.
	 */
	public static int installInfoCount = 0;
	/**
	 * Readable summary of the first install conversion, one "Label: value" line per field. It
	 * stays empty until the listener delivers conversion data.
	 */
	public static String installInfo =  "";
	/**
	 * Created lazily by the first getInstance call and shared by every caller afterwards.
	 */
	private static AppsFlyerTracker instance;
	/**
	 * Custom parameter keys, sent alongside AppsFlyer's predefined parameter names.
	 */
	private final String KEY_DEVICE_ID = "sdk_device_id";
	private final String KEY_USERNAME = "username";
	private final String KEY_APP_ID = "app_id";
	/**
	 * Becomes true only after init passes the dev-key check and starts tracking. Every track
	 * method checks it first.
	 */
	private boolean initialized;
	/**
	 * Display label of the host app, sent as CONTENT_ID by the init and loading events.
	 */
	private String appLabel;
	private String appId;
	
	public static AppsFlyerTracker getInstance() {
		if(instance == null) instance = new AppsFlyerTracker();
		return instance;
	}
	
	/**
	 * Formats five conversion fields into lines and appends them once. A missing key shows up as
	 * "null", because concatenating a null map value gives that text. For example, af_status
	 * "Organic" gives "Install Type: Organic\n".
	 */
	public static void recordInstallInfo(Map<String, String> conversionData){

		if(installInfoCount == 0){
			String installType = "Install Type: " + conversionData.get("af_status") + "\n";
			String mediaSource = "Media Source: " + conversionData.get("media_source") + "\n";
			String installTime = "Install Time(GMT): " + conversionData.get("install_time") + "\n";
			String clickTime = "Click Time(GMT): " + conversionData.get("click_time") + "\n";
			String isFirstLaunch = "Is First Launch: " + conversionData.get("is_first_launch") + "\n";

			installInfo = installInfo + installType + mediaSource + installTime + clickTime + isFirstLaunch;
			installInfoCount++;
		}
	}
	
	/**
	 * The event type is always COMPLETE_REGISTRATION, and eventName is used only as the CONTENT_ID
	 * fallback. With no user object, CONTENT_ID is eventName when logged in and null otherwise.
	 * With a user, CONTENT_ID is the user id and the username is added, each null when logged out.
	 */
	public void trackRegistration(String eventName) {
		if(!initialized) return;
		Map<String, Object> values = new HashMap<String, Object>();
		if(UserManager.getInstance().getUser()== null) {
			values.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() ? eventName : null);
		}else {
			values.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUserid() : null);
			values.put(KEY_USERNAME, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUsername() : null);
		}
		values.put(KEY_DEVICE_ID, SdkConstants.getInstance().getDeviceId());
		values.put(KEY_APP_ID , appId);
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, AFInAppEventType.COMPLETE_REGISTRATION, values);
	}
	
	/**
	 * The caller picks the event name, and param1 goes under PARAM_1. User id and username are
	 * added only when UserManager holds a user, and they are null if that user is not logged in.
	 */
	public void trackEvent(String event,String param1) {
		if(!initialized) return;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(AFInAppEventParameterName.PARAM_1, param1);
		values.put(KEY_DEVICE_ID, SdkConstants.getInstance().getDeviceId());
		values.put(KEY_APP_ID , appId);
		if(UserManager.getInstance().getUser() != null) {
			values.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUserid() : null);
			values.put(KEY_USERNAME, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUsername() : null);
		}
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, event, values);
	}

	/**
	 * Sends a PURCHASE event with fixed content type "category_a". User fields are read from
	 * UserManager whenever AccountUtils reports a login.
	 */
	public void trackPurchase(BigDecimal revenue, Currency currency, Bundle bundle) {
		if(!initialized) return;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUserid() : null);
		values.put(KEY_USERNAME, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUsername() : null);
		values.put(KEY_DEVICE_ID, SdkConstants.getInstance().getDeviceId());
		values.put(KEY_APP_ID , appId);
		values.put(AFInAppEventParameterName.CONTENT_TYPE, "category_a");
		// Revenue is sent as a double, so 4.99 goes out as 4.99. The currency goes out as its ISO
		// code, for example "USD".
		values.put(AFInAppEventParameterName.REVENUE, revenue.doubleValue());
		values.put(AFInAppEventParameterName.CURRENCY, currency.getCurrencyCode());
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, AFInAppEventType.PURCHASE, values);
	}

	/**
	 * Must run after SdkManager has its activity and app info, because both are read here. A later
	 * call after app info loads starts tracking then.
	 */
	public void init() {
		AppInfo appInfo = SdkManager.getInstance().getAppInfo();
		Activity activity = SdkManager.getInstance().activity;

		// Without a dev key this returns with initialized still false, so every event is dropped.
		// init can be called again once app info is loaded.
		if(appInfo == null || appInfo.getInitParams() == null || appInfo.getInitParams().getAppsFlyerKey() == null) {
			SdkManager.logError("---------------init AppFlyer error : DevKey is null!");
			return;
		}
		// Every callback logs what it receives, but only install conversion data is kept, through
		// recordInstallInfo.
		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
				for (String attrName : conversionData.keySet()) {
					Log.d("AppsFlyer_4.8.7", "attribute: " + attrName + " = " + conversionData.get(attrName));
				}
				AppsFlyerTracker.recordInstallInfo(conversionData);
			}

			@Override
			public void onInstallConversionFailure(String errorMessage) {
				Log.d("AppsFlyer_4.8.7", "error getting conversion data: " + errorMessage);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
				for (String attrName : conversionData.keySet()) {
					Log.d("AppsFlyer_4.8.7", "attribute: " + attrName + " = " + conversionData.get(attrName));
				}
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Log.d("AppsFlyer_4.8.7", "error onAttributionFailure : " + errorMessage);
			}
		};

		String AF_DEV_KEY = appInfo.getInitParams().getAppsFlyerKey();

		// init registers the key and listener with the application context before startTracking
		// begins the session on the Application.
		AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, activity.getApplicationContext());
		AppsFlyerLib.getInstance().startTracking(activity.getApplication(), AF_DEV_KEY);

		// Set before the label and app id are read, which only fills in the fields events carry.
		initialized=true;

		AppsFlyerLib.getInstance().setDebugLog(false);

		PackageManager pm = activity.getPackageManager();

		ApplicationInfo ai = activity.getApplicationInfo();

		// loadLabel returns a CharSequence, so it is converted for use as an event value.
		appLabel = ai.loadLabel(pm).toString();
		appId = appInfo.getAppId();
	}
	
	/**
	 * Uses the app label as CONTENT_ID and carries no user fields, so it can be sent before any
	 * login.
	 */
	public void trackInitSdk() {
		if(!initialized) return;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(AFInAppEventParameterName.CONTENT_ID, appLabel);
		values.put(KEY_DEVICE_ID, SdkConstants.getInstance().getDeviceId());
		values.put(KEY_APP_ID , appId);
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_initSDK", values);
	}
	
	/**
	 * CONTENT_ID starts as the app label and is replaced whenever UserManager holds a user. For
	 * example, a user object present while logged out sends CONTENT_ID null and username null.
	 */
	public void trackLoading() {
		if(!initialized) return;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(AFInAppEventParameterName.CONTENT_ID, appLabel);
		values.put(KEY_DEVICE_ID, SdkConstants.getInstance().getDeviceId());
		values.put(KEY_APP_ID , appId);
		if(UserManager.getInstance().getUser() != null) {
			values.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUserid() : null);
			values.put(KEY_USERNAME, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUsername(): null);
		}
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_loading", values);
	}

	/**
	 * Same payload rules as trackLoading, sent as "af_endLoading".
	 */
	public void trackEndLoading() {
		if(!initialized) return;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(AFInAppEventParameterName.CONTENT_ID, appLabel);
		values.put(KEY_DEVICE_ID, SdkConstants.getInstance().getDeviceId());
		values.put(KEY_APP_ID , appId);
		if(UserManager.getInstance().getUser() != null) {
			values.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUserid() : null);
			values.put(KEY_USERNAME, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUsername() : null);
		}
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_endLoading", values);
	}

	/**
	 * User id and username are filled whenever AccountUtils reports a login, and are null
	 * otherwise.
	 */
	public void trackLogin() {
		if(!initialized) return;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUserid() : null);
		values.put(KEY_USERNAME, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUsername() : null);
		values.put(KEY_DEVICE_ID, SdkConstants.getInstance().getDeviceId());
		values.put(KEY_APP_ID , appId);
		
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_login", values);
	}

	/**
	 * Same payload as trackLogin, sent as "af_createRole".
	 */
	public void trackCreateRole() {
		if(!initialized) return;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUserid() : null);
		values.put(KEY_USERNAME, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUsername() : null);
		values.put(KEY_DEVICE_ID, SdkConstants.getInstance().getDeviceId());
		values.put(KEY_APP_ID , appId);
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_createRole", values);
	}

	/**
	 * Same payload as trackLogin, sent as "af_startGame".
	 */
	public void trackStartGame() {
		if(!initialized) return;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUserid() : null);
		values.put(KEY_USERNAME,AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUsername() : null);
		values.put(KEY_DEVICE_ID, SdkConstants.getInstance().getDeviceId());
		values.put(KEY_APP_ID , appId);
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_startGame", values);
	}
	
	/**
	 * Same payload as trackLogin, under AppsFlyer's predefined tutorial-completion event type.
	 */
	public void trackTutorialCompletion() {
		if(!initialized) return;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUserid() : null);
		values.put(KEY_USERNAME,AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUsername(): null);
		values.put(KEY_DEVICE_ID, SdkConstants.getInstance().getDeviceId());
		values.put(KEY_APP_ID , appId);
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, AFInAppEventType.TUTORIAL_COMPLETION, values);
	}
	
	
	
	
	/**
	 * Same payload as trackLogin, sent as "af_PayStart".
	 */
	public void trackPayStart() {
		if(!initialized) return;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUserid() : null);
		values.put(KEY_USERNAME,AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUsername() : null);
		values.put(KEY_DEVICE_ID, SdkConstants.getInstance().getDeviceId());
		values.put(KEY_APP_ID , appId);
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_PayStart", values);
	}
	
	/**
	 * Same payload as trackLogin, sent as "af_PayError".
	 */
	public void trackPayError() {
		if(!initialized) return;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUserid() : null);
		values.put(KEY_USERNAME,AccountUtils.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().getUsername() : null);
		values.put(KEY_DEVICE_ID, SdkConstants.getInstance().getDeviceId());
		values.put(KEY_APP_ID , appId);
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_PayError", values);
	}
	
	public void checkInitialized() {
	}
}
