// Stand-in for the game's bridge: a type the host hands to the plug-in.
package com.valroza.thirdparty.join;

public interface ThirdpartyHandler {
}
