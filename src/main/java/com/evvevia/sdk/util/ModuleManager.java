package com.evvevia.sdk.util;

/**
 * Set up by SdkManager.init with the other modules; this build brings no modules of this kind, so
 * init only marks it set up.
 */
public class ModuleManager {

    private static ModuleManager instance;

    private boolean initialized;

    public static ModuleManager getInstance() {
        if (instance == null) {
            instance = new ModuleManager();
        }
        return instance;
    }

    public void init() {
        initialized = true;
    }
}
