/*
 * Holds one logged-in user, built by UserRequest from the server's answer and saved through
 * UserManager.
 */
package com.evvevia.sdk.bean;

/**
 * A user as the server answers it and UserManager saves it; login is false after a logout.
 */
public class User {

    private String userid;
    private String username;
    /**
     * Taken from the request's own password field, so it is null after guest and Facebook logins,
     * which send none.
     */
    private String password;
    /**
     * 0 marks a guest, which GameSDK.loginOut refuses to log out.
     */
    private int user_type;
    private boolean login;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}
