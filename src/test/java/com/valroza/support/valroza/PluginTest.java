package com.valroza.support.valroza;

import com.android.billingclient.PlayBilling;
import com.evvevia.sdk.R;
import com.evvevia.sdk.SdkTestBase;
import com.evvevia.sdk.account.AccountUtils;
import com.evvevia.sdk.activity.SDKMainActivity;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.util.PaymentManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PluginTest extends SdkTestBase {

    /**
     * Pipe-separated recharge data. The assertions below show that ORDER7 is taken from between
     * the underscores of the first field, that 4.99 becomes the price $4.99 and that the last
     * field, 7, becomes the server id.
     */
    private static final String RECHARGE = "x_ORDER7_y|4.99|60 Gems|a|b|c|Hero|loc|S1|1|a|b|c|7";

    private final ValroZaSupportXiaoMiSDK plugin = new ValroZaSupportXiaoMiSDK();

    /** The responses that reached the bridge, as "code:data". */
    private final List<String> responses = new ArrayList<>();

    @Before
    public void createPlugin() {
        // Each response is stored as code:data in arrival order, and the tests read it by index.
        plugin.create(game, (response, data, flag) -> responses.add(response + ":" + data), null, null, new String[0]);
        plugin.resume();
    }

    private void request(int code, String data) {
        plugin.handlePlatformRequest(0, code, data);
    }

    /** Logs in as the login screen's account user alice: 11 with her id. */
    private void loginAccount() throws InterruptedException {
        request(10, "");
        // Request 10 with no login opens the login screen, which must have started before
        // accountLogin can fill it in.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        accountLogin(openScreen(), "alice", "secret");
        // Exactly one response is expected, because the list starts empty in every test.
        waitFor(() -> responses.size() == 1);
        assertTrue(responses.get(0).matches("11:\\d+"));
    }

    private void loginGuest() throws Exception {
        // With check_version 1 in the init answer, request 10 logs in as a guest without opening a
        // screen.
        server.initParams.put("check_version", 1);
        request(10, "");
        waitFor(() -> responses.size() == 1);
        assertTrue(responses.get(0).matches("11:\\d+"));
    }

    @Test
    public void createSetsUpFacebook() {
        assertTrue(FacebookSdk.isInitialized());
        assertNotNull(plugin.callbackManager);
        assertNotNull(plugin.shareDialog);
    }

    @Test
    public void request10InitializesWithTheResourceKeysAndLogsIn() throws Exception {
        loginGuest();
        request(10, "");
        // A second request 10 while logged in answers at once with the same response, so no wait
        // comes before the check.
        assertEquals(responses.get(0), responses.get(1));
    }

    @Test
    public void aFailedLoginAnswers13() throws Exception {
        loginAccount();
        // The server now holds a different password for alice, and the local flag says logged out.
        // The next request 10 logs in again without a screen and gets the server's failure message
        // under code 13.
        server.addAccount("alice", "changed");
        AccountUtils.getInstance().setLoggedIn(false);
        request(10, "");
        waitFor(() -> responses.size() == 2);
        assertEquals("13:wrong username or password", responses.get(1));
    }

    @Test
    public void logoutAndLoginAgainAnswer21ThenOpenTheLoginScreen() throws Exception {
        loginAccount();
        // 20 and 14 each answer 21 at once. The login screen then opens, and logging in again must
        // give a new 11.
        for (int code : new int[]{20, 14}) {
            request(code, "");
            assertEquals("21:", responses.get(responses.size() - 1));
            waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
            accountLogin(openScreen(), "alice", "secret");
            waitFor(() -> responses.get(responses.size() - 1).startsWith("11:"));
        }
    }

    @Test
    public void aGuestCannotLogOutAndSeesTheUserCenter() throws Exception {
        loginGuest();
        request(20, "");
        // A guest's logout is refused with this toast, and SDKMainActivity opens instead. The
        // response count stays at 1, so no 21 is sent.
        assertEquals("当前为游客账号，无法注销。注销前请先升级账号", ShadowToast.getTextOfLatestToast());
        assertEquals(SDKMainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, responses.size());
    }

    @Test
    public void exitLogsOutAndAnswers21() throws Exception {
        loginAccount();
        // Exit answers 21 at once, as a logout does.
        request(-200, "");
        assertEquals("21:", responses.get(1));
    }

    @Test
    public void rechargePaysTheProductOfTheRechargeData() throws Exception {
        loginGuest();
        // Before installPlayServices, the recharge answers 42 with the ORDER_STATUS_CODE_1005
        // string. Its payment params are filled all the same.
        request(40, RECHARGE);
        waitFor(() -> responses.size() == 2);
        assertEquals("42:" + string(R.string.ORDER_STATUS_CODE_1005), responses.get(1));
        PaymentParams params = PaymentManager.getInstance().getParams();
        // The product id is entry 1 of gp_productids, and the price gains a $ sign.
        assertEquals(Arrays.asList(game.getResources().getStringArray(R.array.gp_productids)[1], "ORDER7", "$4.99", "7"),
                Arrays.asList(params.getGameGoodsId(), params.getCpOrderId(), params.getPriceInfo(), params.getServerId()));

        installPlayServices();
        // With Play services but the product not marked bought, the stub purchase returns null and
        // the answer is 42 with empty data.
        request(40, RECHARGE);
        waitFor(() -> responses.size() == 3);
        assertEquals("42:", responses.get(2));
        // Once the stub has the product as bought, its purchase returns data, and the recharge
        // answers 41 with empty data.
        PlayBilling.setBought(params.getGameGoodsId());
        request(40, RECHARGE);
        waitFor(() -> responses.size() == 4);
        assertEquals("41:", responses.get(3));
    }

    @Test
    public void shareLogsInToFacebookFirstThenShares() throws Exception {
        LoginManager.setAccount("fb7", "Carol", "carol@example.com");
        // The first share request only logs in to Facebook with the account given to the stub and
        // answers nothing. The second one shares and answers 3006.
        request(3005, "http://127.0.0.1/game");
        assertFalse(plugin.isFacebookLogin);
        assertTrue(responses.isEmpty());
        request(3005, "http://127.0.0.1/game");
        assertEquals(Arrays.asList("3006:"), responses);
    }

    @Test
    public void eventRequestsReachGameSDK() throws Exception {
        loginGuest();
        // Event data is an event number, optionally followed by a comma and a value. Six requests
        // are sent, but only five names are checked.
        for (String event : new String[]{"1", "2", "3,x", "4", "5", "6,level"}) {
            request(4020, event);
        }
        // containsAll checks a subset, so extra logged events do not fail the test.
        assertTrue(AppEventsLogger.events.containsAll(Arrays.asList("Loading", "Finish_Loading", "Start_Game", "Creat_Role", "Finish_New_Task")));
    }

    @Test
    public void timerDroppedAndUnknownRequestsAnswerNothing() throws Exception {
        // 326 starts a timer thread. The codes after it must all answer nothing, and the final
        // wait shows that the timer ends by itself.
        request(326, "");
        assertTrue(timerRunning());
        for (int code : new int[]{192, 3002, 4028, 30, 170, 60, 140, 3000, 9999}) {
            request(code, "");
        }
        // Any thread under the Timer- name counts, so the check can only end once every such
        // thread has finished.
        waitFor(() -> !timerRunning());
        assertTrue(responses.isEmpty());
    }

    private static boolean timerRunning() {
        // java.util.Timer names its default threads Timer-0, Timer-1 and so on, so any Timer in
        // the process counts here.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) return true;
        }
        return false;
    }

    @Test
    public void lifecycleReachesGameSDKAndActivityResultsFacebook() throws Exception {
        loginGuest();
        // pause logs out of the game SDK and stops app event activity. resume must bring both
        // back.
        plugin.pause();
        assertFalse(AccountUtils.getInstance().isLoggedIn() || AppEventsLogger.active);
        plugin.resume();
        assertTrue(AccountUtils.getInstance().isLoggedIn() && AppEventsLogger.active);
        // The activity result is passed on to the Facebook callback manager, whose stub records
        // the request code.
        plugin.activityResult(64206, -1, null);
        assertEquals(64206, plugin.callbackManager.lastRequestCode);
    }
}
