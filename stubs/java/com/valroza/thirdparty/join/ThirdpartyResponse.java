// Stand-in for the game's bridge: where the plug-in's responses go.
package com.valroza.thirdparty.join;

public interface ThirdpartyResponse {
    void handlePlatformResponse(int response, String data, int flag);
}
