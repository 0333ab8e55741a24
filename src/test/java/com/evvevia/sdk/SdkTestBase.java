/*
 * Shared setup for the SDK's Robolectric tests. Before each test it resets the SDK singletons and
 * the static state of the analytics and Facebook classes, starts SdkServer with an init-params
 * answer, and builds a plain Activity; after each test it stops the server. Helpers run the main
 * looper while background requests end, open the login screen from the last started intent, and
 * log alice in. The Recorder turns every callback into a string, so tests can assert on their
 * order.
 */
package com.evvevia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.evvevia.sdk.account.AccountUtils;
import com.evvevia.sdk.account.SdkManager;
import com.evvevia.sdk.activity.SDKMainActivity;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.constant.SdkConstants;
import com.evvevia.sdk.message.PaymentMessage;
import com.evvevia.sdk.ui.LoadingDialog;
import com.evvevia.sdk.util.AppsFlyerTracker;
import com.evvevia.sdk.util.EventTracker;
import com.evvevia.sdk.util.IapTransactionStore;
import com.evvevia.sdk.util.PaymentManager;
import com.evvevia.sdk.util.UserManager;
import com.evvevia.server.SdkServer;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.valroza.support.valroza.ValroZaSupportXiaoMiSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts with fresh singletons, the server stand-in on the port of sdk_web_ip_url (app
 * keys from the app's resources, the account alice/secret) and a game activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Tests change its fields, such as webIpFailures, payChannels and initParams, before initSdk
     * to shape its answers.
     */
    protected SdkServer server;

    /**
     * A bare Activity used as the game: it is passed to GameSDK, and the activities the SDK starts
     * are read from it.
     */
    protected Activity game;

    /** What the SDK's callbacks were told, in order. */
    protected final Recorder recorder = new Recorder();

    @Before
    public void startServerAndGame() throws Exception {
        // Each listed class keeps its singleton in a static field named instance. Setting it to
        // null makes the next getInstance build a new one, so no state from an earlier test
        // carries over. A listed class without that field makes getDeclaredField throw and fails
        // every test.
        for (Class<?> singleton : new Class<?>[]{GameSDK.class, SdkManager.class, AccountUtils.class, UserManager.class, SdkConstants.class,
                IapTransactionStore.class, EventTracker.class, PaymentManager.class, LoadingDialog.class, AppsFlyerTracker.class,
                AppsFlyerLib.class, LoginManager.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Static state outside the singletons is reset by hand: the install info, the support
        // SDK's initSDK flag, the Facebook events, session and access token, and the LoginManager
        // account.
        AppsFlyerTracker.installInfoCount = 0;
        AppsFlyerTracker.installInfo = "";
        ValroZaSupportXiaoMiSDK.initSDK = false;
        AppEventsLogger.events.clear();
        AppEventsLogger.active = false;
        AccessToken.setCurrentAccessToken(null);
        LoginManager.setAccount(null, null, null);

        // The init params the server answers with: check_version 0 (login starts the screen), the
        // Facebook and AppsFlyer ids, an empty app_url, and one third entry with channel 1.
        JSONObject initParams = new JSONObject().put("check_version", 0).put("facebookappid", "fb-app-1").put("app_name", "Demo")
                .put("appsflyer_key", "af-key").put("app_url", "").put("third", new JSONArray().put(new JSONObject().put("channel", 1)));
        // The server gets the app id and key from resources and 10001 as the channel the payment
        // tests later expect, then listens on the address from sdk_web_ip_url.
        server = new SdkServer(string(R.string.app_id), string(R.string.App_key), initParams, "10001")
                .addAccount("alice", "secret")
                .start(string(R.string.sdk_web_ip_url));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Runs the main looper, and waits for background work, until the condition holds (5 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only after the condition fails, so a condition that already
        // holds returns even late. Each round idles the main looper, so results posted from
        // background work, such as onPostExecute, run.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Lets pending requests end, for checks that nothing more happens. */
    protected static void settle() throws InterruptedException {
        // A fixed 30 rounds of idling plus 10 ms, about 300 ms, with no condition; callers follow
        // it with checks that nothing more was recorded.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Installs the package com.google.android.gms, so that Play services count as available. */
    protected void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Robolectric's package manager then reports the package as installed.
        shadowOf(game.getPackageManager()).installPackage(gms);
    }

    protected void initSdk() throws InterruptedException {
        GameSDK.getInstance().initialization(game, string(R.string.app_id), string(R.string.App_key), string(R.string.pay_secret), recorder);
        // Waits only for initSucess; a failure ends in the timed-out assertion.
        waitFor(() -> recorder.has("initSucess"));
    }

    /** Opens the login screen that the game's activity started last. */
    protected SDKMainActivity openScreen() {
        // getNextStartedActivity also removes the intent, so each started screen can be opened
        // only once.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKMainActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the SDK's own intent, so it sees the same extras.
        return Robolectric.buildActivity(SDKMainActivity.class, started).setup().get();
    }

    /** Types a name and password on the login screen and presses its login button. */
    protected static void accountLogin(SDKMainActivity screen, String name, String password) {
        ((EditText) screen.findViewById(R.id.sdk_username)).setText(name);
        ((EditText) screen.findViewById(R.id.sdk_password)).setText(password);
        // The request it sends ends in the background; callers wait for it with waitFor or settle.
        screen.findViewById(R.id.sdk_login).performClick();
    }

    /** Logs alice in on the login screen that GameSDK.login opens. */
    protected SDKMainActivity loginAlice() throws InterruptedException {
        GameSDK.getInstance().login(game, recorder);
        SDKMainActivity screen = openScreen();
        accountLogin(screen, "alice", "secret");
        // Any success entry ends the wait; in a fresh test it sits at index 1, after initSucess.
        waitFor(() -> recorder.has("success:"));
        return screen;
    }

    /**
     * Implements all four callback interfaces so one object can be passed everywhere; each
     * callback appends one entry, such as initFail:message or paySucess:pay_type.
     */
    public static class Recorder implements CallBack.InitSDKCallback, CallBack.LoginCallBack, CallBack.PayCallBack, CallBack.LogOutCallBack {

        public final List<String> calls = new ArrayList<>();

        public User user;

        /**
         * Matches a prefix over all entries, so has("pay") also matches payFail and payCancle.
         */
        public boolean has(String prefix) {
            for (String call : calls) {
                if (call.startsWith(prefix)) return true;
            }
            return false;
        }

        @Override public void initSucess() { calls.add("initSucess"); }
        @Override public void initFail(String errorMsg) { calls.add("initFail:" + errorMsg); }
        /**
         * Keeps the last user reported and records its id, or null.
         */
        @Override public void success(User user) { this.user = user; calls.add("success:" + (user == null ? null : user.getUserid())); }
        @Override public void fail(String errorMsg) { calls.add("fail:" + errorMsg); }
        @Override public void paySucess(PaymentMessage message) { calls.add("paySucess:" + message.getPay_type()); }
        @Override public void payFail(String errorMsg) { calls.add("payFail:" + errorMsg); }
        @Override public void payCancle() { calls.add("payCancle"); }
        /**
         * The no-argument success is the logout callback, recorded as loggedOut to tell it apart
         * from login's success.
         */
        @Override public void success() { calls.add("loggedOut"); }
    }
}
