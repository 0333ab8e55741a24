/*
 * init loads the saved fields into a User when a userid key exists. saveUser writes all five
 * fields and replaces the in-memory user, and clearUser wipes both. The userid key alone decides
 * whether a user counts as saved, so a record without it is ignored. saveUser and clearUser need
 * init to have run first, since they use preferences directly.
 */
package com.evvevia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvevia.sdk.bean.User;

/**
 * The user of the last login, kept in SharedPreferences so that the next start can log in again.
 * getCurrentUser and getUser return the same user; both are null before init and when none is
 * saved.
 */
public class UserManager {

    private static UserManager instance;

    private SharedPreferences preferences;

    private User user;

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("evvevia_sdk_user", Context.MODE_PRIVATE);
        // Reset first, so that a second init without a saved user does not keep the previous one.
        user = null;
        if (hasSavedUser()) {
            user = new User();
            user.setUserid(preferences.getString("userid", null));
            user.setUsername(preferences.getString("username", null));
            user.setPassword(preferences.getString("password", null));
            // A missing user_type reads as 0, and a missing login reads as false.
            user.setUser_type(preferences.getInt("user_type", 0));
            user.setLogin(preferences.getBoolean("login", false));
        }
    }

    public User getCurrentUser() {
        return user;
    }

    public User getUser() {
        return user;
    }

    public boolean hasSavedUser() {
        return preferences != null && preferences.contains("userid");
    }

    public void saveUser(User user) {
        this.user = user;
        preferences.edit()
                .putString("userid", user.getUserid())
                .putString("username", user.getUsername())
                .putString("password", user.getPassword())
                .putInt("user_type", user.getUser_type())
                .putBoolean("login", user.isLogin())
                .apply();
    }

    public void clearUser(Context context) {
        user = null;
        // clear() removes every key in evvevia_sdk_user, not only the user fields.
        preferences.edit().clear().apply();
    }
}
