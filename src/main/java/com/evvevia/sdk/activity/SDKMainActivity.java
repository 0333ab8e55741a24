/*
 * Runs the account login screen. The typed name and password go to an AccountLogin request, while
 * the Facebook button starts Facebook's login. The Facebook result comes back through
 * onActivityResult into a CallbackManager, whose registered callback comes from AccountUtils.
 */
package com.evvevia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evvevia.sdk.R;
import com.evvevia.sdk.account.AccountUtils;
import com.evvevia.sdk.net.ApiClient;
import com.evvevia.sdk.util.StringUtils;
import com.evvevia.sdk.util.ToastUtils;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.util.Arrays;

/**
 * The login screen and user center: an account login, or a Facebook login. Both answer through
 * AccountUtils' login listener; the screen closes when a login succeeds.
 */
public class SDKMainActivity extends Activity {

    private CallbackManager callbackManager;

    private EditText username;

    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_main);
        username = findViewById(R.id.sdk_username);
        password = findViewById(R.id.sdk_password);

        // Registered with LoginManager here and unregistered in onDestroy; without
        // onActivityResult forwarding to it, the Facebook result would never reach the callback.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, AccountUtils.getInstance().createFacebookCallback(this, false));

        findViewById(R.id.sdk_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountLogin();
            }
        });
        findViewById(R.id.sdk_facebook_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(SDKMainActivity.this, Arrays.asList("public_profile"));
            }
        });
    }

    private void accountLogin() {
        // Only the name is trimmed: a name of only spaces counts as empty, while spaces in the
        // password are kept and sent.
        String name = username.getText().toString().trim();
        String pass = password.getText().toString();
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(pass)) {
            ToastUtils.show(this, getString(R.string.sdk_fill_account));
            return;
        }
        // silent is false, so the request finishes this screen on success and shows a toast on
        // failure.
        new ApiClient.AccountLogin(this, false, AccountUtils.getInstance().getLoginListener()).request(name, pass);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the LoginManager singleton stops holding this
        // closing screen's callback.
        LoginManager.getInstance().unregisterCallback(callbackManager);
        super.onDestroy();
    }
}
