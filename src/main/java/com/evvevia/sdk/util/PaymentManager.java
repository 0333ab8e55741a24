/*
 * Starts in-app payments. pay stores the activity, params, product ids and callback in the
 * singleton, then picks a path from the number of product ids and from the app's init params. With
 * one product, check_version 1 or product "10001" goes straight to startPayment, and otherwise the
 * discount activity opens. With several products, a non-empty app url shows a PayDialog, and
 * otherwise startPayment("10004") runs. startPayment checks the params, requires Google Play
 * services and then runs PayTask.
 */
package com.evvevia.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.evvevia.sdk.R;
import com.evvevia.sdk.account.SdkManager;
import com.evvevia.sdk.activity.DiscountPurActivity;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.task.payment.PayTask;
import com.evvevia.sdk.view.PayDialog;

public class PaymentManager {

    private static PaymentManager instance;
    private Activity activity;
    private PaymentParams params;
    private String[] productIds;
    private CallBack.PayCallBack callback;
    /**
     * Kept as a field so the dialog's listener callbacks can dismiss it.
     */
    PayDialog paymentDialog ;

    /**
     * false opens DiscountPurActivity directly; true shows the dialog, which offers cancel,
     * discount or confirm.
     */
    private void showPayOrDiscount(boolean flag){
        if(!flag){
            //discount
            Intent intent = new Intent(SdkManager.getInstance().activity, DiscountPurActivity.class);

            // DiscountPurActivity reads the order details back under these extra keys.
            intent.putExtra("app_id" , params.getAppId());
            intent.putExtra("app_id" , params.getAppId());
            intent.putExtra("user_id" , params.getUid());
            intent.putExtra("username" , params.getUserName());
            intent.putExtra("role_id" , params.getRoleId());
            intent.putExtra("role_name" , params.getRoleName());
            intent.putExtra("server_id" , params.getServerId());
            intent.putExtra("server_name" , params.getServerName());
            intent.putExtra("produect_id" , params.getGameGoodsId());

            SdkManager.getInstance().activity.startActivity(intent);
        }else{
            paymentDialog = new PayDialog(SdkManager.getInstance().activity, params.getPriceInfo(), params.getCommodityInfo()).setListener(new PayDialog.PayDialogListener() {
                @Override
                public void onCancel() {
                    // The caller hears about the cancel before the dialog closes.
                    callback.payCancle();
                    paymentDialog.dismiss();
                }

                @Override
                public void onDiscount() {
                    //discount
                    Intent intent = new Intent(SdkManager.getInstance().activity, DiscountPurActivity.class);

                    intent.putExtra("app_id" , params.getAppId());
                    intent.putExtra("app_id" , params.getAppId());
                    intent.putExtra("user_id" , params.getUid());
                    intent.putExtra("username" , params.getUserName());
                    intent.putExtra("role_id" , params.getRoleId());
                    intent.putExtra("role_name" , params.getRoleName());
                    intent.putExtra("server_id" , params.getServerId());
                    intent.putExtra("server_name" , params.getServerName());
                    intent.putExtra("produect_id" , params.getGameGoodsId());

                    SdkManager.getInstance().activity.startActivity(intent);

                    paymentDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    paymentDialog.dismiss();
                    // Confirm pays with the first stored product id.
                    startPayment(productIds[0]);
                }
            });
            paymentDialog.show();
        }
    }

    /**
     * Any result other than SUCCESS shows Google's resolution dialog with request code 11100 and
     * returns false.
     */
    private boolean checkGooglePlayServices(Activity activity) {
        GoogleApiAvailability GMS = GoogleApiAvailability.getInstance();
        int ret = GMS.isGooglePlayServicesAvailable(activity);

        switch (ret) {
            case ConnectionResult.SUCCESS:
                return true;
            default:
                GMS.getErrorDialog(activity, ret, 11100).show();
                return false;
        }
    }

    public static PaymentManager getInstance(){
        if(instance == null) instance = new PaymentManager();
        return instance;
    }

    /**
     * The context is cast to Activity, so it must be one. An empty productIds array takes the
     * multi-product branch. For example, ids {"a","b"} with an empty app url lead to
     * startPayment("10004").
     */
    public void pay(Context context, PaymentParams params, String[] productIds, CallBack.PayCallBack callback){

        activity = (Activity) context;
        this.productIds = productIds;
        this.callback = callback;
        this.params = params;

        if(productIds.length == 1){
          // check_version 1 skips the discount screen and goes straight to payment.
          if(SdkManager.getInstance().getAppInfo() != null && SdkManager.getInstance().getAppInfo().getInitParams() != null && SdkManager.getInstance().getAppInfo().getInitParams().getCheck_version() == 1){
              startPayment("10001");
              return;
          }

          if(this.productIds[0].equals("10001")){
              startPayment("10001");
              return;
          }

          showPayOrDiscount(false);
        }else{//组合支付
            if(SdkManager.getInstance().getAppInfo() != null && SdkManager.getInstance().getAppInfo().getInitParams() != null && !StringUtils.isEmpty(SdkManager.getInstance().getAppInfo().getInitParams().getApp_url())){
                showPayOrDiscount(true);
            }else{
                startPayment("10004");
            }
        }
    }

    public void release(){

    }

    public PaymentParams getParams() {
        return params;
    }

    public void startPayment(String channelName){
        // Missing params, goods id or cp order id only logs and returns, and the callback is not
        // called.
        if(params == null || StringUtils.isEmpty(params.getGameGoodsId()) || StringUtils.isEmpty(params.getCpOrderId())){ SdkManager.logError("支付参数错误! 请传入productid 等参数"); return; }

            params.setChannelId("10001");

            // If Play services are unavailable, the user gets a toast and the callback gets
            // payFail with the same message.
            if(!checkGooglePlayServices(activity)){
                ToastUtils.show(activity.getApplicationContext(), ResourceUtils.getString(R.string.ORDER_STATUS_CODE_1005));
                callback.payFail(ResourceUtils.getString(R.string.ORDER_STATUS_CODE_1005));
                return;
            }

        // Runs PayTask with the activity, params and callback stored by pay, so pay must come
        // first.
        new PayTask(activity, params, callback).execute();
    }

    public String[] getProductIds() {
        return productIds;
    }

    public CallBack.PayCallBack getCallback() {
        return callback;
    }
}
