/*
 * getString resolves SDK string ids through SdkManager's activity, so that activity must be set
 * first; the two animations are the platform's fade in and fade out.
 */
package com.evvevia.sdk.util;

import com.evvevia.sdk.account.SdkManager;

/**
 * Resources of the SDK, read through the activity that SdkManager keeps.
 */
public class ResourceUtils {

    public static String getString(int id) {
        return SdkManager.getInstance().activity.getString(id);
    }

    public static int getEnterAnim() {
        return android.R.anim.fade_in;
    }

    public static int getExitAnim() {
        return android.R.anim.fade_out;
    }
}
