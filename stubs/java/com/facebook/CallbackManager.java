// Stand-in for the Facebook SDK (its AARs can't be put on a Maven class path here): where the host's activity results go; it keeps
// the last one.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public int lastRequestCode = -1;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * This stub always returns true and only records the code. Facebook's manager calls the
     * callback registered for that code and returns false when there is none.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
        return true;
    }
}
