// Stand-in for the game's bridge (the host that loads the plug-in): it keeps the game's context and
// the response channel; its own request and lifecycle handlers do nothing.
package com.valroza.thirdparty.join;

import android.content.Context;
import android.content.Intent;

public class ThirdpartySupporter {

    private static Context context;

    private ThirdpartyResponse response;

    public static Context getContext() {
        return context;
    }

    public void create(Context context, ThirdpartyResponse response, ThirdpartyHandler handler, ThirdpartyHelper thirdpartyUtil, String[] initData) {
        ThirdpartySupporter.context = context;
        this.response = response;
    }

    public void handlePlatformRequest(int platform, int request, String data) {
    }

    public void handlePlatformResponse(int response, String data, int flag) {
        this.response.handlePlatformResponse(response, data, flag);
    }

    public void start() {
    }

    public void stop() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
    }
}
