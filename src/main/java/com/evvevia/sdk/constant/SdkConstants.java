/*
 * init reads the stored id or, on the first run, creates and stores one; getDeviceId returns null
 * until init has run.
 */
package com.evvevia.sdk.constant;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id: made once (a UUID) and kept in SharedPreferences, so it stays the same across
 * starts of the game.
 */
public class SdkConstants {

    private static SdkConstants instance;

    private String deviceId;

    public static SdkConstants getInstance() {
        if (instance == null) {
            instance = new SdkConstants();
        }
        return instance;
    }

    public void init(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("evvevia_sdk_device", Context.MODE_PRIVATE);
        deviceId = preferences.getString("device_id", null);
        // apply() writes in the background, but the id is already in the field, so this run uses
        // it at once. Clearing the app's data deletes the preference and yields a new id.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", deviceId).apply();
        }
    }

    public String getDeviceId() {
        return deviceId;
    }
}
