/*
 * Every counter goes through count, which reads an int key, adds one and writes it back. Purchase
 * totals are kept per currency code as plain decimal strings, so no precision is lost. Every
 * public method checks preferences first, so calls made before init are dropped.
 */
package com.evvevia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evvevia.sdk.account.SdkManager;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * The SDK's own record of pay events, kept in SharedPreferences: how many payments started and
 * failed, how many purchases were made and their amount per currency. Does nothing before init.
 */
public class EventTracker {

    private static EventTracker instance;

    private SharedPreferences preferences;

    public static EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void init() {
        preferences = SdkManager.getInstance().context.getSharedPreferences("evvevia_sdk_events", Context.MODE_PRIVATE);
    }

    public void trackPayStart() {
        count("pay_start");
    }

    public void trackPayError() {
        count("pay_error");
    }

    public void trackPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        if (preferences == null) return;
        count("purchase");
        String key = "purchase_amount_" + currency.getCurrencyCode();
        // A missing key starts from "0"; for example, two purchases of 4.99 in USD leave
        // purchase_amount_USD at "9.98".
        BigDecimal total = new BigDecimal(preferences.getString(key, "0")).add(amount);
        preferences.edit().putString(key, total.toPlainString()).apply();
    }

    public void reset() {
        if (preferences == null) return;
        preferences.edit().clear().apply();
    }

    private void count(String key) {
        if (preferences == null) return;
        // apply writes to disk in the background but updates the in-memory value at once, so the
        // next getInt already sees the new count.
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }
}
