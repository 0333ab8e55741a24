/*
 * Holds the ids and keys the game passed to initialization together with the parsed init params.
 * ApiClient reads the app id from it for every request and the app key for Init.
 */
package com.evvevia.sdk.bean;

/**
 * The game's keys, given to initialization, and the init params that the server answers.
 */
public class AppInfo {

    private String appId;
    private String appKey;
    private String paysecret;
    /**
     * Null until the Init request succeeds and stores the parsed params.
     */
    private InitParams initParams;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getPaysecret() {
        return paysecret;
    }

    public void setPaysecret(String paysecret) {
        this.paysecret = paysecret;
    }

    public InitParams getInitParams() {
        return initParams;
    }

    public void setInitParams(InitParams initParams) {
        this.initParams = initParams;
    }
}
