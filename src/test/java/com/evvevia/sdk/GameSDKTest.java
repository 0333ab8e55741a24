/*
 * Robolectric tests that drive GameSDK the way a game does: initialization, login, logout, event
 * logging and lifecycle calls. They check the results through the shared Recorder, the server the
 * base class starts, and the event lists of AppEventsLogger and AppsFlyerLib. Most tests begin
 * with initSdk and many with loginAlice. So the Recorder's first entries are usually initSucess
 * and the login's success, and later indexes into recorder.calls count from there.
 */
package com.evvevia.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.appsflyer.AppsFlyerLib;
import com.evvevia.sdk.account.AccountUtils;
import com.evvevia.sdk.account.SdkManager;
import com.evvevia.sdk.activity.SDKMainActivity;
import com.evvevia.sdk.util.AppsFlyerTracker;
import com.evvevia.sdk.util.UserManager;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameSDKTest extends SdkTestBase {

    @Test
    public void initializationLoadsInitParamsAndSetsUpFacebookAndAppsFlyer() throws Exception {
        initSdk();
        assertTrue(SdkManager.getInstance().isInitialized());
        assertEquals("af-key", SdkManager.getInstance().getAppInfo().getInitParams().getAppsFlyerKey());
        assertTrue(SdkManager.getInstance().isFacebookEnabled());
        assertEquals("fb-app-1", FacebookSdk.getApplicationId());
        assertTrue(AppEventsLogger.events.contains("Init_SDK"));
        assertTrue(AppsFlyerLib.getInstance().events.contains("af_initSDK"));
    }

    @Test
    public void initializationFailsOnAWrongKeyNoKeysOrNoNetwork() throws Exception {
        // A wrong app key reaches the server, whose error text is passed on to initFail.
        GameSDK.getInstance().initialization(game, string(R.string.app_id), "wrong", "", recorder);
        waitFor(() -> recorder.has("initFail:wrong app key"));

        // Empty ids and keys fail at once, before any address is fetched: the failure is recorded
        // synchronously with an empty message, and the web IP cleared just before stays null.
        SdkManager.getInstance().setWebIp(null);
        GameSDK.getInstance().initialization(game, "", "", "", recorder);
        assertEquals("initFail:", recorder.calls.get(1));
        assertNull(SdkManager.getInstance().getWebIp());

        // With no active network and Wi-Fi off, the failure is also immediate and uses the
        // msg_network_error text.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        GameSDK.getInstance().initialization(game, "1001", "key", "", recorder);
        assertEquals("initFail:" + string(R.string.msg_network_error), recorder.calls.get(2));
        // None of the three attempts leaves the SDK initialized.
        assertFalse(SdkManager.getInstance().isInitialized());
    }

    @Test
    public void aFirstWebIpFailureIsRetriedOnceASecondEndsTheTry() throws Exception {
        // With two web IP failures the first is retried, and the second ends initialization with
        // the network error and leaves the web IP as an empty string rather than null.
        server.webIpFailures = 2;
        GameSDK.getInstance().initialization(game, string(R.string.app_id), string(R.string.App_key), "", recorder);
        waitFor(() -> recorder.calls.size() == 1);
        assertEquals("initFail:" + string(R.string.msg_network_error), recorder.calls.get(0));
        assertEquals("", SdkManager.getInstance().getWebIp());

        // With a single failure the retry succeeds, and initSdk completes.
        server.webIpFailures = 1;
        initSdk();
    }

    @Test
    public void loginFailsBeforeInitialization() {
        // Before initialization, login fails synchronously with an empty message.
        GameSDK.getInstance().login(game, recorder);
        assertEquals(Collections.singletonList("fail:"), recorder.calls);
    }

    @Test
    public void checkVersionOneLogsInAGuestWhoIsLoggedInAgainAndCannotLogOut() throws Exception {
        // With check_version 1 in the init params, login creates a guest (user_type 0) whose
        // success is at index 1, and registration is logged to Facebook.
        server.initParams.put("check_version", 1);
        initSdk();
        GameSDK.getInstance().login(game, recorder);
        waitFor(() -> recorder.user != null);
        String guestId = recorder.user.getUserid();
        assertEquals(0, UserManager.getInstance().getCurrentUser().getUser_type());
        assertTrue(AppEventsLogger.events.containsAll(Arrays.asList("Login_SDK", "fb_mobile_complete_registration")));

        // logged in already: the same user at once, with no request
        GameSDK.getInstance().login(game, recorder);
        // No waitFor is needed because this answer is synchronous.
        assertEquals("success:" + guestId, recorder.calls.get(2));

        // a saved guest, without check_version 1
        SdkManager.getInstance().getAppInfo().getInitParams().setCheck_version(0);
        // Marking the session logged out makes login take the saved-user path instead of the
        // logged-in one.
        AccountUtils.getInstance().setLoggedIn(false);
        GameSDK.getInstance().login(game, recorder);
        waitFor(() -> recorder.calls.size() == 4);
        assertEquals("success:" + guestId, recorder.calls.get(3));
        // No activity is started: a saved guest logs in silently.
        assertNull(shadowOf(game).getNextStartedActivity());

        // Logging out a guest fails, with a message recorded at index 4.
        GameSDK.getInstance().loginOut(recorder);
        assertTrue(recorder.calls.get(4).startsWith("fail:"));
    }

    @Test
    public void accountLoginOnTheScreenSavesTheUserClosesTheScreenAndLaterLogsInSilently() throws Exception {
        initSdk();
        // loginAlice leaves initSucess at index 0 and alice's success at index 1, and the screen
        // finishes after a successful account login.
        SDKMainActivity screen = loginAlice();
        assertTrue(screen.isFinishing());
        assertEquals("alice", UserManager.getInstance().getCurrentUser().getUsername());
        assertTrue(AppsFlyerLib.getInstance().events.contains("af_login"));

        // With the session marked logged out but alice saved, the next login repeats the same
        // success entry without starting the screen.
        AccountUtils.getInstance().setLoggedIn(false);
        GameSDK.getInstance().login(game, recorder);
        waitFor(() -> recorder.calls.size() == 3);
        assertEquals(recorder.calls.get(1), recorder.calls.get(2));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void theScreenRefusesEmptyFieldsAndStaysOpenOnAWrongPassword() throws Exception {
        initSdk();
        GameSDK.getInstance().login(game, recorder);
        SDKMainActivity screen = openScreen();
        // An empty password is refused on the screen with the sdk_fill_account toast and no
        // request, so the Recorder still holds only initSucess.
        accountLogin(screen, "alice", "");
        settle();
        assertEquals(string(R.string.sdk_fill_account), ShadowToast.getTextOfLatestToast());
        assertEquals(1, recorder.calls.size());

        // A wrong password reaches the server; its error goes to fail and the screen stays open.
        accountLogin(screen, "alice", "bad");
        waitFor(() -> recorder.has("fail:wrong username or password"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void facebookButtonLogsInAFacebookUser() throws Exception {
        initSdk();
        GameSDK.getInstance().login(game, recorder);
        SDKMainActivity screen = openScreen();
        // without a Facebook account the Facebook login is cancelled and nothing is asked
        screen.findViewById(R.id.sdk_facebook_login).performClick();
        // settle gives any request time to end before checking that nothing was recorded.
        settle();
        assertEquals(1, recorder.calls.size());

        // Once LoginManager has an account, the click shows the progress dialog while the profile
        // request runs. Success closes the dialog, gives a user_type 2 user named from the
        // profile, and finishes the screen.
        LoginManager.setAccount("fb42", "Bob", "bob@example.com");
        screen.findViewById(R.id.sdk_facebook_login).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> recorder.user != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, recorder.user.getUser_type());
        assertEquals("Bob", recorder.user.getUsername());
        assertTrue(screen.isFinishing());

        // a token that Facebook no longer knows: the Graph error, and the loading dialog closes
        AccountUtils.getInstance().requestFacebookProfile(game, new AccessToken("revoked", "fb42"));
        waitFor(() -> recorder.has("fail:Invalid access token"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginOutLogsOutAnAccountAndTheNextLoginOpensTheScreen() throws Exception {
        initSdk();
        // After alice's login, logout reports loggedOut at index 2 and clears the session, so the
        // following login starts the screen again, which openScreen asserts.
        loginAlice();
        GameSDK.getInstance().loginOut(recorder);
        assertEquals("loggedOut", recorder.calls.get(2));
        assertFalse(AccountUtils.getInstance().isLoggedIn());
        GameSDK.getInstance().login(game, recorder);
        openScreen();
    }

    @Test
    public void showUserCenterOpensTheScreen() throws Exception {
        initSdk();
        // showUserCenter starts the same SDKMainActivity, which openScreen checks by class name.
        GameSDK.getInstance().showUserCenter();
        openScreen();
    }

    @Test
    public void gameEventsReachFacebookAndAppsFlyer() throws Exception {
        initSdk();
        // Each call must reach both loggers; the two lists give the names each logger records, in
        // call order.
        GameSDK.getInstance().logStartLoadingEvent();
        GameSDK.getInstance().logFinishLoadingEvent();
        GameSDK.getInstance().startGameEvent();
        GameSDK.getInstance().logCreateRoleEvent();
        GameSDK.getInstance().finishNewTaskEvent();
        assertTrue(AppEventsLogger.events.containsAll(Arrays.asList("Loading", "Finish_Loading", "Start_Game", "Creat_Role", "Finish_New_Task")));
        assertTrue(AppsFlyerLib.getInstance().events.containsAll(Arrays.asList("af_loading", "af_endLoading", "af_startGame", "af_createRole", "tutorial_completion")));
    }

    @Test
    public void pauseAndResumeDropAndRestoreTheLoginAndTheActiveApp() throws Exception {
        initSdk();
        loginAlice();
        // onPause drops the logged-in flag and deactivates the Facebook app-event logger, and
        // onResume restores both without a new login.
        GameSDK.getInstance().onPause();
        assertFalse(AccountUtils.getInstance().isLoggedIn());
        assertFalse(AppEventsLogger.active);
        GameSDK.getInstance().onResume();
        assertTrue(AccountUtils.getInstance().isLoggedIn());
        assertTrue(AppEventsLogger.active);
    }

    @Test
    public void installInfoIsRecordedOnce() throws Exception {
        initSdk();
        // initSdk has already recorded the install info as Organic; a later call with Non-organic
        // leaves it unchanged, because only the first record counts.
        String info = AppsFlyerTracker.installInfo;
        assertTrue(info.startsWith("Install Type: Organic\n"));
        AppsFlyerTracker.recordInstallInfo(Collections.singletonMap("af_status", "Non-organic"));
        assertEquals(info, AppsFlyerTracker.installInfo);
    }
}
