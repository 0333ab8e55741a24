/*
 * Holds one channel id from the init answer's "third" array; SDKChannelEnum.toAccountChannel maps
 * such an id to a channel.
 */
package com.evvevia.sdk.bean;

/**
 * A third-party login channel offered by the init params.
 */
public class AccountThirdBean {

    private int channel;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
