package com.evvevia.sdk.util;

/**
 * Set up by SdkManager.init with the other modules; this build brings no modules of this kind, so
 * init only marks it set up.
 */
public class ModuleLoader {

    private static ModuleLoader instance;

    private boolean initialized;

    public static ModuleLoader getInstance() {
        if (instance == null) {
            instance = new ModuleLoader();
        }
        return instance;
    }

    public void init() {
        initialized = true;
    }
}
