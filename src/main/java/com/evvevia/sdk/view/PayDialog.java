/*
 * Inflates sdk_pay_dialog, fills the price and commodity text views and routes the three buttons
 * to one onClick. onClick forwards each press to the matching PayDialogListener method.
 * setListener returns the dialog so it can be chained after the constructor. It must be called
 * before any button is pressed, since onClick calls the listener directly.
 */
package com.evvevia.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvevia.sdk.R;

/**
 * Shows a payment's price and commodity, with the buttons cancel, discount and confirm.
 */
public class PayDialog extends Dialog implements View.OnClickListener {

    public interface PayDialogListener {
        void onCancel();

        void onDiscount();

        void onConfirm();
    }

    private PayDialogListener listener;

    public PayDialog(Context context, String priceInfo, String commodityInfo) {
        super(context);
        setContentView(R.layout.sdk_pay_dialog);
        ((TextView) findViewById(R.id.sdk_pay_price)).setText(priceInfo);
        ((TextView) findViewById(R.id.sdk_pay_commodity)).setText(commodityInfo);
        findViewById(R.id.sdk_pay_cancel).setOnClickListener(this);
        findViewById(R.id.sdk_pay_discount).setOnClickListener(this);
        findViewById(R.id.sdk_pay_confirm).setOnClickListener(this);
    }

    public PayDialog setListener(PayDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_pay_cancel) {
            listener.onCancel();
        } else if (v.getId() == R.id.sdk_pay_discount) {
            listener.onDiscount();
        } else {
            listener.onConfirm();
        }
    }
}
