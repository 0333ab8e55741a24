/*
 * Holds the parsed answer of the Init request. ApiClient.Init fills it and stores it in AppInfo,
 * and DiscountPurActivity later reads app_url from it.
 */
package com.evvevia.sdk.bean;

/**
 * The init params that the server answers to the Init request.
 */
public class InitParams {

    /**
     * 0 when the answer has no check_version.
     */
    private int check_version;
    /**
     * These strings are null when the answer leaves their key out, not empty.
     */
    private String facebookappid;
    private String appName;
    private String appsFlyerKey;
    private String app_url;
    /**
     * Null when the answer has no "third" array; otherwise one bean per array entry, in the same
     * order.
     */
    private AccountThirdBean[] third;

    public int getCheck_version() {
        return check_version;
    }

    public void setCheck_version(int check_version) {
        this.check_version = check_version;
    }

    public String getFacebookappid() {
        return facebookappid;
    }

    public void setFacebookappid(String facebookappid) {
        this.facebookappid = facebookappid;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppsFlyerKey() {
        return appsFlyerKey;
    }

    public void setAppsFlyerKey(String appsFlyerKey) {
        this.appsFlyerKey = appsFlyerKey;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public AccountThirdBean[] getThird() {
        return third;
    }

    public void setThird(AccountThirdBean[] third) {
        this.third = third;
    }

    /** The same array as getThird. */
    public AccountThirdBean[] getAccountThirdBeans() {
        return third;
    }
}
