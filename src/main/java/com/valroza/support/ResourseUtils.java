/*
 * Looks a name up with getIdentifier in the app's own package, as a string or an array, then loads
 * it. getIdentifier returns 0 for an unknown name, and loading id 0 throws
 * Resources.NotFoundException.
 */
package com.valroza.support;

import android.content.Context;

/**
 * The app's resources looked up by name, for keys that the game sets in its own resources.
 */
public class ResourseUtils {

    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static String[] getStringArrays(Context context, String name) {
        return context.getResources().getStringArray(context.getResources().getIdentifier(name, "array", context.getPackageName()));
    }
}
