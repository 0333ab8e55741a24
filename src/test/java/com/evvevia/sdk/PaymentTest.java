/*
 * Robolectric tests of GameSDK.pay and PaymentManager. They cover the checks before paying, the
 * path without Play services, Google Play purchases marked through PlayBilling.setBought, and
 * server errors. They also cover the choice between pay channels, the discount page, and verifying
 * stored purchases after login. Results are read from the Recorder's calls, toasts and dialogs,
 * and from the status column that IapTransactionStore writes to its SQLite table.
 */
package com.evvevia.sdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.PlayBilling;
import com.evvevia.sdk.activity.DiscountPurActivity;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.net.ApiClient;
import com.evvevia.sdk.util.IapTransactionStore;
import com.evvevia.sdk.util.PaymentManager;
import com.evvevia.sdk.view.PayDialog;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends SdkTestBase {

    /**
     * Builds a payment for the product with cp-1, a displayed price of $4.99 and 60 Gems, for app
     * 1001 and user u1; assertDiscountPage reads the app, user and product back from the URL.
     */
    private static PaymentParams params(String product) {
        PaymentParams params = new PaymentParams(product, "cp-1");
        params.setPriceInfo("$4.99");
        params.setCommodityInfo("60 Gems");
        params.setAppId("1001");
        params.setUid("u1");
        return params;
    }

    /** The status of each row of IapTransactionStore's table for the order, in id order. */
    private int status(String orderId) {
        // Reads the SDK's database file directly. It asserts at least one row exists and returns
        // the first; 0 follows saving a purchase and 1 follows its verification.
        Cursor c = game.openOrCreateDatabase("T4GAMESDKDATA.db", 0, null).rawQuery("SELECT status FROM tb_iap_transaction WHERE orderId=?", new String[]{orderId});
        assertTrue(c.moveToNext());
        int status = c.getInt(0);
        c.close();
        return status;
    }

    private void pay(PaymentParams params) throws InterruptedException {
        GameSDK.getInstance().pay(game, params, recorder);
        // Any callback whose entry starts with pay ends the wait, so payFail, paySucess and
        // payCancle all count.
        waitFor(() -> recorder.has("pay"));
    }

    @Test
    public void payDoesNothingUnlessInitializedAndLoggedIn() throws Exception {
        // Neither call reaches a callback, the first being before init and the second before
        // login, so only initSucess is recorded after settle.
        GameSDK.getInstance().pay(game, params("com.evvevia.gems60"), recorder);
        initSdk();
        GameSDK.getInstance().pay(game, params("com.evvevia.gems60"), recorder);
        settle();
        assertEquals(Arrays.asList("initSucess"), recorder.calls);
    }

    @Test
    public void withoutPlayServicesThePaymentFails() throws Exception {
        initSdk();
        loginAlice();
        // Without Play services the result is payFail with the ORDER_STATUS_CODE_1005 text, the
        // same toast and an AlertDialog, and Start_Pay is not logged.
        pay(params("com.evvevia.gems60"));
        assertEquals("payFail:" + string(R.string.ORDER_STATUS_CODE_1005), recorder.calls.get(2));
        assertEquals(string(R.string.ORDER_STATUS_CODE_1005), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(AppEventsLogger.events.contains("Start_Pay"));
    }

    @Test
    public void playPaymentIsCancelledUnpaidAndVerifiedWhenBought() throws Exception {
        installPlayServices();
        initSdk();
        loginAlice();
        // com.evvevia.unpaid is not marked bought, so the purchase comes back cancelled; Start_Pay
        // shows the payment did begin.
        pay(params("com.evvevia.unpaid"));
        assertEquals("payCancle", recorder.calls.get(2));
        assertTrue(AppEventsLogger.events.contains("Start_Pay"));

        // Once the product is marked bought, the purchase completes and the server verifies it.
        // The result is paySucess with pay_type google_play, the stored row at status 1, and a
        // purchase event of 4.99 USD.
        PlayBilling.setBought("com.evvevia.gems60");
        PaymentParams params = params("com.evvevia.gems60");
        GameSDK.getInstance().pay(game, params, recorder);
        waitFor(() -> recorder.calls.size() == 4);
        assertEquals("paySucess:google_play", recorder.calls.get(3));
        assertEquals(1, status(params.getOrderId()));
        assertTrue(AppEventsLogger.events.contains("purchase 4.99 USD"));
    }

    @Test
    public void aServerFailureIsAPayError() throws Exception {
        installPlayServices();
        initSdk();
        loginAlice();
        PaymentParams params = params("com.evvevia.gems60");
        // An empty price info makes the server reject the order as incomplete; the rejection
        // reaches payFail and is logged as Pay_Error.
        params.setPriceInfo("");
        pay(params);
        assertEquals("payFail:incomplete order", recorder.calls.get(2));
        assertTrue(AppEventsLogger.events.contains("Pay_Error"));
    }

    @Test
    public void severalChannelsWithAnAppUrlShowThePayDialog() throws Exception {
        // With two channels and an app_url, each pay shows PayDialog and one button is pressed per
        // round. Cancel gives payCancle at index 2, discount starts DiscountPurActivity, and
        // confirm pays through the first channel.
        server.payChannels = new String[]{"10002", "10003"};
        server.initParams.put("app_url", "http://127.0.0.1/discount");
        initSdk();
        loginAlice();
        for (int button : new int[]{R.id.sdk_pay_cancel, R.id.sdk_pay_discount, R.id.sdk_pay_confirm}) {
            GameSDK.getInstance().pay(game, params("com.evvevia.gems60"), recorder);
            // The latest dialog must be a showing PayDialog before its price is read.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing());
            PayDialog dialog = (PayDialog) ShadowDialog.getLatestDialog();
            assertEquals("$4.99", ((android.widget.TextView) dialog.findViewById(R.id.sdk_pay_price)).getText().toString());
            dialog.findViewById(button).performClick();
        }
        assertEquals("payCancle", recorder.calls.get(2));
        // The discount press is checked only after the loop, from the started activity's intent.
        assertDiscountPage(shadowOf(game).getNextStartedActivity());
        // confirm pays with the first channel: here through Google Play, which is missing
        waitFor(() -> recorder.calls.size() == 4);
        assertEquals("payFail:" + string(R.string.ORDER_STATUS_CODE_1005), recorder.calls.get(3));
    }

    /** Opens the discount page: its WebView loads app_url with the payment's extras. */
    private static void assertDiscountPage(Intent intent) {
        // The intent must name DiscountPurActivity, which is then set up from it so its WebView
        // loads the URL.
        assertEquals(DiscountPurActivity.class.getName(), intent.getComponent().getClassName());
        DiscountPurActivity page = Robolectric.buildActivity(DiscountPurActivity.class, intent).setup().get();
        // The WebView is the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/discount", url.getPath());
        // The query carries the values from params() under app_id, user_id and produect_id.
        assertEquals(Arrays.asList("1001", "u1", "com.evvevia.gems60"),
                Arrays.asList(url.getQueryParameter("app_id"), url.getQueryParameter("user_id"), url.getQueryParameter("produect_id")));
    }

    @Test
    public void severalChannelsWithoutAnAppUrlPayThroughGooglePlay() throws Exception {
        // With several channels but the empty app_url from the base init params, the payment goes
        // straight to Google Play. It fails for lack of Play services, and PaymentManager's params
        // end with channel 10001, the server's channel from SdkTestBase.
        server.payChannels = new String[]{"10002", "10003"};
        initSdk();
        loginAlice();
        pay(params("com.evvevia.gems60"));
        assertEquals("payFail:" + string(R.string.ORDER_STATUS_CODE_1005), recorder.calls.get(2));
        assertEquals("10001", PaymentManager.getInstance().getParams().getChannelId());
    }

    @Test
    public void oneOtherChannelOpensTheDiscountPage() throws Exception {
        // A single channel other than 10001, with an app_url, skips the dialog and starts the
        // discount page directly.
        server.payChannels = new String[]{"10002"};
        server.initParams.put("app_url", "http://127.0.0.1/discount");
        initSdk();
        loginAlice();
        GameSDK.getInstance().pay(game, params("com.evvevia.gems60"), recorder);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertDiscountPage(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void startPaymentNeedsAProductAndAnOrder() throws Exception {
        installPlayServices();
        initSdk();
        // PaymentManager.pay is called directly; an empty product id, or a null second argument,
        // each stop the payment before any callback, even with Play services installed.
        PaymentManager.getInstance().pay(game, new PaymentParams("", "cp-1"), new String[]{"10001"}, recorder);
        PaymentManager.getInstance().pay(game, new PaymentParams("com.evvevia.gems60", null), new String[]{"10001"}, recorder);
        settle();
        assertEquals(Arrays.asList("initSucess"), recorder.calls);
    }

    @Test
    public void pendingPurchasesOfTheUserAreVerifiedAfterTheNextLogin() throws Exception {
        initSdk();
        loginAlice();
        // Two purchases are stored unverified, one for alice and one for another user id; after
        // alice logs in again only hers reaches status 1, and the other stays at 0.
        String aliceOrder = savePendingPurchase(recorder.user.getUserid());
        String otherOrder = savePendingPurchase("someone else");
        GameSDK.getInstance().loginOut(recorder);
        GameSDK.getInstance().login(game, recorder);
        // Logging out and back in through the screen is what triggers the check of stored
        // purchases.
        accountLogin(openScreen(), "alice", "secret");
        waitFor(() -> status(aliceOrder) == 1);
        settle();
        assertEquals(0, status(otherOrder));
    }

    /** Orders a product from the server, buys it and saves the purchase unverified, as PayTask does. */
    private String savePendingPurchase(String uid) throws Exception {
        PaymentParams params = params("com.evvevia.gems300");
        params.setUid(uid);
        // The order comes from the server's order endpoint, so the order id is one the server
        // issued.
        JSONObject order = ApiClient.post("order", ApiClient.paymentFields(params));
        params.setOrderId(order.getString("order_id"));
        params.setGoodsPrice(4.99f);
        params.setGoodsPriceUnit("USD");
        // The product is marked bought before PlayBilling.purchase, whose two returned values
        // become the purchase data and the purchase code.
        PlayBilling.setBought(params.getGameGoodsId());
        String[] purchase = PlayBilling.purchase(game, params.getGameGoodsId(), params.getOrderId());
        params.setPurchaseData(purchase[0]);
        params.setPurchaseCode(purchase[1]);
        // Saved with status 0; nothing sends it for verification here.
        IapTransactionStore.getInstance().saveTransaction(params);
        assertEquals(0, status(params.getOrderId()));
        return params.getOrderId();
    }
}
