/*
 * Created on the first getInstance call; init holds no state, so calling it again or never changes
 * nothing.
 */
package com.evvevia.sdk.util;

/**
 * Set up by SdkManager.init with the other modules; this build brings no modules of this kind, so
 * init has nothing to do.
 */
public class ModuleManager {

    private static ModuleManager instance;

    public static ModuleManager getInstance() {
        if (instance == null) {
            instance = new ModuleManager();
        }
        return instance;
    }

    public void init() {
    }
}
