// Stand-in for the Facebook SDK (its AARs can't be put on a Maven class path here): keeps the app id, name and
// settings it is given.
package com.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class FacebookSdk {

    private static String applicationId;
    private static String applicationName;
    private static boolean initialized;
    private static boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    /**
     * Only sets the initialized flag and ignores the context; the real SDK also loads settings
     * such as the application id from the app's manifest.
     */
    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationName(String name) {
        applicationName = name;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
