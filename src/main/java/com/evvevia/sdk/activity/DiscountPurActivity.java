/*
 * Shows a page in a full-screen WebView made in code, loading the init params' app_url with each
 * String extra of the starting intent appended as a query parameter.
 */
package com.evvevia.sdk.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.evvevia.sdk.account.SdkManager;

/**
 * The discount purchase page: the init params' app_url, with PaymentManager's extras that are set
 * as query parameters.
 */
public class DiscountPurActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        String appUrl = SdkManager.getInstance().getAppInfo().getInitParams().getApp_url();
        // A null app_url becomes an empty base, so the loaded address is only the query, such as
        // "?order_id=A1".
        Uri.Builder url = Uri.parse(appUrl == null ? "" : appUrl).buildUpon();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Bundle.getString returns null for extras that are not Strings, so those are
                // skipped; app_url "pay" with extra order_id "A1" loads "pay?order_id=A1".
                if (extras.getString(key) != null) {
                    url.appendQueryParameter(key, extras.getString(key));
                }
            }
        }
        webView.loadUrl(url.build().toString());
    }
}
