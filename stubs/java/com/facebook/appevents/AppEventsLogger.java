// Stand-in for the Facebook SDK (its AARs can't be put on a Maven class path here): keeps every event it is given, by name, and
// whether the app is active.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    public static final List<String> events = new ArrayList<>();

    public static boolean active;

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        events.add(eventName);
    }

    /**
     * Records only the event name and drops the parameters, whereas the real logger sends them
     * with the event.
     */
    public void logEvent(String eventName, Bundle parameters) {
        events.add(eventName);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        events.add("purchase " + amount + " " + currency.getCurrencyCode());
    }

    public static void activateApp(Context context) {
        active = true;
    }

    public static void deactivateApp(Context context) {
        active = false;
    }
}
