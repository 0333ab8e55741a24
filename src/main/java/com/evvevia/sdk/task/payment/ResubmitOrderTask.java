/*
 * Re-sends a stored purchase's order id, purchase data and purchase code to the server's verify
 * endpoint off the main thread, then reports on the main thread. doInBackground returns either the
 * JSON answer or an error string, and onPostExecute tells the two apart by type. Only a JSONObject
 * marks the stored transaction completed, logs the purchase through SdkManager and reports
 * success. A null callback only silences the reports: the store update and the purchase log still
 * happen.
 */
package com.evvevia.sdk.task.payment;

import android.os.AsyncTask;
import android.os.Bundle;

import com.evvevia.sdk.account.SdkManager;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.message.PaymentMessage;
import com.evvevia.sdk.net.ApiClient;
import com.evvevia.sdk.util.IapTransactionStore;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a saved purchase to the server to verify. A verified one is marked completed in
 * IapTransactionStore and logged as a purchase. The callback may be null when this runs after a
 * login.
 */
public class ResubmitOrderTask extends AsyncTask<Void, Void, Object> {

    /**
     * The order being retried; its order id keys both the request and the store row that is marked
     * completed.
     */
    private final PaymentParams params;
    private final CallBack.PayCallBack callback;

    public ResubmitOrderTask(PaymentParams params, CallBack.PayCallBack callback) {
        this.params = params;
        this.callback = callback;
    }

    /** Returns the answer's data, or the error's message. */
    @Override
    protected Object doInBackground(Void... voids) {
        Map<String, String> fields = new HashMap<>();
        fields.put("order_id", params.getOrderId());
        fields.put("purchase_data", params.getPurchaseData());
        fields.put("purchase_code", params.getPurchaseCode());
        try {
            return ApiClient.post("verify", fields);
        } catch (Exception e) {
            return ApiClient.errorMessage(e);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Any result other than a JSONObject is the error string from doInBackground, so the cast
        // to String holds; the stored transaction is left unmarked.
        if (!(result instanceof JSONObject)) {
            if (callback != null) {
                callback.payFail((String) result);
            }
            return;
        }
        IapTransactionStore.getInstance().markTransactionCompleted(params.getOrderId());
        Bundle parameters = new Bundle();
        parameters.putString("order_id", params.getOrderId());
        // The float price goes through Float.toString so the BigDecimal keeps its short decimal
        // form: 4.99f gives 4.99, where new BigDecimal(4.99f) would give a long binary expansion.
        // getGoodsPriceUnit must be an ISO 4217 code such as USD, or Currency.getInstance throws.
        SdkManager.getInstance().logPurchase(new BigDecimal(Float.toString(params.getGoodsPrice())), Currency.getInstance(params.getGoodsPriceUnit()), parameters);
        PaymentMessage message = new PaymentMessage();
        // optString gives an empty string when the answer has no pay_type.
        message.setPay_type(((JSONObject) result).optString("pay_type"));
        if (callback != null) {
            callback.paySucess(message);
        }
    }
}
