// Stand-in for AppsFlyer 4.x (not served): keeps the tracked events and the conversion listener, and
// reports the install to that listener once, when tracking starts.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static AppsFlyerLib instance;

    public final List<String> events = new ArrayList<>();

    private AppsFlyerConversionListener listener;

    private boolean installReported;

    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        return this;
    }

    /**
     * Fixed organic install data goes to the listener at once, on the calling thread, where
     * AppsFlyer gets it from its servers later.
     */
    public void startTracking(Application application, String devKey) {
        if (installReported || listener == null) {
            return;
        }
        installReported = true;
        Map<String, String> install = new HashMap<>();
        install.put("af_status", "Organic");
        install.put("media_source", "organic");
        install.put("install_time", new java.sql.Timestamp(System.currentTimeMillis()).toString());
        install.put("is_first_launch", "true");
        listener.onInstallConversionDataLoaded(install);
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    /**
     * Only the name is kept. AppsFlyer also sends the values to its servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        events.add(eventName);
    }
}
