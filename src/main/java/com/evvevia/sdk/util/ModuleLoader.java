/*
 * Created on the first getInstance call; init holds no state, so calling it again or never changes
 * nothing.
 */
package com.evvevia.sdk.util;

/**
 * Set up by SdkManager.init with the other modules; this build brings no modules of this kind, so
 * init has nothing to do.
 */
public class ModuleLoader {

    private static ModuleLoader instance;

    public static ModuleLoader getInstance() {
        if (instance == null) {
            instance = new ModuleLoader();
        }
        return instance;
    }

    public void init() {
    }
}
