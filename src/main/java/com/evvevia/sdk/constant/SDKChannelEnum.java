/*
 * Maps third-party login channels to the integer ids the server uses; only FACEBOOK has an id (1),
 * so any other id falls back to OTHER.
 */
package com.evvevia.sdk.constant;

import java.util.EnumMap;
import java.util.Map;

/**
 * The third-party account channels that the init params can offer, and their server ids.
 */
public class SDKChannelEnum {

    public enum AccountChannel {
        FACEBOOK, OTHER
    }

    public static final Map<AccountChannel, Integer> accountChannelIds = new EnumMap<>(AccountChannel.class);

    static {
        accountChannelIds.put(AccountChannel.FACEBOOK, 1);
    }

    /**
     * The channel whose id matches, else OTHER; never null.
     */
    public static AccountChannel toAccountChannel(int channelId) {
        for (Map.Entry<AccountChannel, Integer> entry : accountChannelIds.entrySet()) {
            // The Integer is unboxed for the comparison, so ids compare by value; 1 gives FACEBOOK
            // and 7 gives OTHER.
            if (entry.getValue() == channelId) {
                return entry.getKey();
            }
        }
        return AccountChannel.OTHER;
    }
}
