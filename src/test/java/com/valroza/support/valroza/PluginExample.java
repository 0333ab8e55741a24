/*
 * Drives the plug-in as a runnable example rather than a test with assertions: requests come from
 * a system property, and everything that happens is printed. The bridge callback and the screen
 * and dialog checks all reset the shared quiet counter. Each request is therefore pumped until
 * four rounds in a row bring nothing new.
 */
package com.valroza.support.valroza;

import android.app.Dialog;
import android.content.Intent;

import com.evvevia.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example, doing the host's part: the server stand-in and a game activity (from
 * SdkTestBase), the plug-in created and resumed as the bridge does, then each request of
 * -Drequests ("code:data", separated by ";"). It prints every response and every SDK screen or
 * dialog that opened. -Dcheck_version=1 makes the server answer guest logins.
 */
public class PluginExample extends SdkTestBase {

    /**
     * Counts settle rounds in a row with no response, screen or dialog. The callback resets it as
     * well as the loop does.
     */
    private int quiet;

    @Test
    public void run() throws Exception {
        // Integer.getInteger reads -Dcheck_version and gives 0 when it is absent. The value is
        // stored before create, so the server's init answer already carries it.
        server.initParams.put("check_version", Integer.getInteger("check_version", 0));
        ValroZaSupportXiaoMiSDK plugin = new ValroZaSupportXiaoMiSDK();
        plugin.create(game, (response, data, flag) -> {
            System.out.println("response " + response + ": " + data);
            quiet = 0;
        }, null, null, new String[0]);
        plugin.resume();
        Dialog shown = null;
        // Without -Drequests only request 10 is sent.
        for (String request : System.getProperty("requests", "10").split(";")) {
            // The split stops at the first colon, so the data may contain colons: 40:x:y sends
            // code 40 with data x:y. A request with no colon sends empty data.
            String[] codeAndData = request.split(":", 2);
            System.out.println("request " + request);
            plugin.handlePlatformRequest(0, Integer.parseInt(codeAndData[0].trim()), codeAndData.length > 1 ? codeAndData[1] : "");
            // the main looper and background work run until nothing has happened for a second
            for (quiet = 0; quiet < 4; quiet++) {
                settle();
                // getNextStartedActivity takes the intent off the queue, so each started screen is
                // printed once.
                Intent screen = shadowOf(game).getNextStartedActivity();
                if (screen != null) {
                    System.out.println("screen opened: " + screen.getComponent().getShortClassName());
                    quiet = 0;
                }
                // The latest dialog is compared by identity with the one last printed, so each new
                // dialog prints once and an unchanged one is not printed again.
                if (ShadowDialog.getLatestDialog() != shown) {
                    shown = ShadowDialog.getLatestDialog();
                    System.out.println("dialog opened: " + shown.getClass().getSimpleName());
                    quiet = 0;
                }
            }
        }
    }
}
