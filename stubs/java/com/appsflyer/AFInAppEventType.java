// Stand-in for AppsFlyer 4.x (not served): event names.
package com.appsflyer;

/**
 * AppsFlyer's own event names start with af_, unlike these.
 */
public class AFInAppEventType {
    public static final String COMPLETE_REGISTRATION = "complete_registration";
    public static final String PURCHASE = "purchase";
    public static final String TUTORIAL_COMPLETION = "tutorial_completion";
}
