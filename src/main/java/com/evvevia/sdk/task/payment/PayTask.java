/*
 * Runs the purchase in two steps. In the background it asks the server for an order, fills in the
 * order id, price and unit, and runs the Google Play purchase for the goods id with that order id.
 * On the main thread it picks the outcome, and an error string wins. A failure after the purchase
 * returned, such as while saving it, still reports payFail; a stored purchase goes to
 * ResubmitOrderTask with the same callback.
 */
package com.evvevia.sdk.task.payment;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.billingclient.PlayBilling;
import com.evvevia.sdk.account.SdkManager;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.net.ApiClient;
import com.evvevia.sdk.util.IapTransactionStore;

import org.json.JSONObject;

/**
 * Asks the server for an order, buys the product through Google Play, saves the purchase in
 * IapTransactionStore and hands it on to ResubmitOrderTask for the server to verify. An unpaid
 * purchase is a cancel; an error is a pay error.
 */
public class PayTask extends AsyncTask<Void, Void, String> {

    private final Activity activity;
    private final PaymentParams params;
    private final CallBack.PayCallBack callback;
    /**
     * Written in the background and read in onPostExecute; AsyncTask makes the background write
     * visible there.
     */
    private boolean paid;

    public PayTask(Activity activity, PaymentParams params, CallBack.PayCallBack callback) {
        this.activity = activity;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        SdkManager.getInstance().logStartPay();
    }

    /** Returns the error's message, or null. */
    @Override
    protected String doInBackground(Void... voids) {
        try {
            JSONObject order = ApiClient.post("order", ApiClient.paymentFields(params));
            params.setOrderId(order.getString("order_id"));
            params.setGoodsPrice((float) order.getDouble("price"));
            params.setGoodsPriceUnit(order.getString("unit"));
            String[] purchase = PlayBilling.purchase(activity, params.getGameGoodsId(), params.getOrderId());
            if (purchase != null) {
                // The first element is kept as the purchase data and the second as the purchase
                // code.
                params.setPurchaseData(purchase[0]);
                params.setPurchaseCode(purchase[1]);
                // Saved before doInBackground returns, so the purchase is stored before
                // ResubmitOrderTask starts.
                IapTransactionStore.getInstance().saveTransaction(params);
                paid = true;
            }
            return null;
        } catch (Exception e) {
            return ApiClient.errorMessage(e);
        }
    }

    @Override
    protected void onPostExecute(String errorMsg) {
        if (errorMsg != null) {
            SdkManager.getInstance().logPayError();
            callback.payFail(errorMsg);
        } else if (!paid) {
            callback.payCancle();
        } else {
            new ResubmitOrderTask(params, callback).execute();
        }
    }
}
