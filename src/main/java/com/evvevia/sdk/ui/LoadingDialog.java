/*
 * Keeps at most one non-cancellable progress dialog in a lazily created singleton; show replaces
 * any open dialog, and dismiss closes it and forgets it, so repeated dismiss calls do nothing.
 */
package com.evvevia.sdk.ui;

import android.app.ProgressDialog;

import com.evvevia.sdk.R;
import com.evvevia.sdk.account.SdkManager;
import com.evvevia.sdk.util.ResourceUtils;

/**
 * A progress dialog on SdkManager's activity, shown while a request runs; ApiClient dismisses it
 * when a request ends, AccountUtils when the Graph profile request fails.
 */
public class LoadingDialog {

    private static LoadingDialog instance;

    private ProgressDialog dialog;

    public static LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    public void show() {
        // Closing the previous dialog first keeps only one on screen, so a single dismiss clears
        // it.
        dismiss();
        dialog = new ProgressDialog(SdkManager.getInstance().activity);
        dialog.setMessage(ResourceUtils.getString(R.string.sdk_loading));
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
