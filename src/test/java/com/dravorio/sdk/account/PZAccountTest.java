/*
 * Runs PZAccount against an AccountServer under Robolectric, one account call at a time. Each test
 * builds a fresh activity and starts the SDK through PZPlatform.init with a Recorder as both
 * listeners. It then takes each callback from the Recorder in order and checks its name, code and
 * user. Network loss is simulated through the shadow ConnectivityManager. PZAccount is a singleton
 * and its worker thread is shared by all tests, so setUp clears its login state and waitForWorker,
 * run after each test, drains queued tasks.
 */
package com.dravorio.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravorio.sdk.PZConfig;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;
import com.dravorio.stubs.AccountServer;

import java.net.ServerSocket;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PZAccountTest {
    /**
     * One server for all tests, so its events list keeps growing; tests read only its last entry.
     */
    private static AccountServer server;
    private final Recorder recorder = new Recorder();
    /**
     * The same singleton in every test; setUp clears its state.
     */
    private final PZAccount account = PZAccount.getInstance();
    private Activity activity;
    /**
     * The connected network the test started with, kept so that setNetwork(true) can restore it.
     */
    private NetworkInfo network;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AccountServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        network = connectivity().getActiveNetworkInfo();
        // The singleton outlives each test's app.
        account.initialized = false;
        // Also cleared, so that a bind test starts logged out and no user from an earlier test
        // stays in memory.
        account.isLogin = false;
        account.currentUserInfo = null;
    }

    @After
    public void waitForWorker() throws Exception {
        // The worker is single-threaded, so this empty task finishes only after every task queued
        // before it; a late request or callback then cannot spill into the next test.
        ThreadPoolManager.SINGLE_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void setNetwork(boolean on) {
        // A null active network makes PZNetUtils.isNetworkAvailable return false, so the SDK takes
        // its offline paths.
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }

    private Result start(String gameId, boolean offlineEnable, String serverUrl) throws Exception {
        PZPlatform.getInstance().init(activity, new PZConfig(gameId, offlineEnable, serverUrl), recorder);
        // The init result is read from the Recorder, which waits up to 10 seconds for it.
        return recorder.next("init");
    }

    private PZUserInfo startAndLogin() throws Exception {
        assertEquals(0, start("game-1", true, server.getUrl()).code);
        return login(0).user;
    }

    private Result login(int expectedCode) throws Exception {
        account.doLogin(recorder);
        Result result = recorder.next("login");
        // The server's message becomes the failure text, so a wrong code shows why it happened.
        assertEquals(result.msg, expectedCode, result.code);
        return result;
    }

    private Result reset(int expectedCode) throws Exception {
        account.resetAccount();
        Result result = recorder.next("reset");
        assertEquals(result.msg, expectedCode, result.code);
        return result;
    }

    private String storedUuid() {
        // Reads without creating a UUID: an empty result means none is stored yet.
        return PZUtils.loadDeviceUUIDCompat(activity);
    }

    @Test
    public void startAcquiresTheDeviceClientUuid() throws Exception {
        Result result = start("game-1", true, server.getUrl());
        assertEquals(0, result.code);
        // init alone stores a clientUuid, before any login.
        assertFalse(storedUuid().isEmpty());
    }

    @Test
    public void onlineLoginMakesAnAccountThenLogsIntoIt() throws Exception {
        PZUserInfo user = startAndLogin();
        assertNotNull(user.getUserId());
        assertNotNull(user.getSessionKey());
        assertTrue(user.getUserIdCreateTs() > 0);
        assertEquals(storedUuid(), user.getClientId());
        // The first online login made a new account, so the last trace is new_user, sent with the
        // same device UUID.
        assertEquals("new_user", lastEvent());
        assertEquals(user.getClientId(), server.events.get(server.events.size() - 1).getString("deviceUuid"));

        PZUserInfo again = login(0).user;
        assertEquals(user.getUserId(), again.getUserId());
        // The account is the same, but each online login gets a fresh session key.
        assertNotEquals(user.getSessionKey(), again.getSessionKey());
    }

    @Test
    public void offlineLoginWithoutSavedUserUsesTheDeviceUuid() throws Exception {
        setNetwork(false);
        // With no network, init reports 10000; with offlineEnable, login still succeeds offline
        // with 20000.
        assertEquals(10000, start("game-1", true, server.getUrl()).code);
        PZUserInfo user = login(20000).user;
        // With no saved user there is no user id, only the device UUID as clientId.
        assertNull(user.getUserId());
        assertEquals(storedUuid(), user.getClientId());
    }

    @Test
    public void offlineLoginReadsTheSavedUserBack() throws Exception {
        PZUserInfo user = startAndLogin();
        setNetwork(false);
        PZUserInfo saved = login(20000).user;
        assertEquals(user.getUserId(), saved.getUserId());
        // The saved user comes back whole, session key included.
        assertEquals(user.getSessionKey(), saved.getSessionKey());
    }

    @Test
    public void onlineResetMakesANewAccount() throws Exception {
        PZUserInfo user = startAndLogin();
        Result reset = reset(0);
        assertNotEquals(user.getUserId(), reset.user.getUserId());
        // An online reset makes both a new user id and a new clientUuid, and stores the new UUID.
        assertNotEquals(user.getClientId(), reset.user.getClientId());
        assertEquals(storedUuid(), reset.user.getClientId());
    }

    @Test
    public void offlineResetStoresANewUuidAndSavesTheUser() throws Exception {
        PZUserInfo user = startAndLogin();
        setNetwork(false);
        Result reset = reset(20000);
        assertNotEquals(user.getClientId(), reset.user.getClientId());
        assertEquals(storedUuid(), reset.user.getClientId());
        // The next offline login returns the UUID made by the reset, so the reset also saved its
        // user.
        assertEquals(reset.user.getClientId(), login(20000).user.getClientId());
    }

    @Test
    public void loginBeforeInitIsRefused() throws Exception {
        // setUp left initialized false and nothing called init, so login is refused with 10003.
        account.doLogin(recorder);
        assertEquals(10003, recorder.next("login").code);
    }

    @Test
    public void serverErrorCodeIsReported() throws Exception {
        // An empty gameId makes the server answer with its missing-field error.
        start("", true, server.getUrl());
        Result result = login(AccountServer.CODE_MISSING_FIELD);
        assertEquals("gameId is required.", result.msg);
        // The server's code and message are passed on unchanged, with no user.
        assertNull(result.user);
    }

    @Test
    public void noReplyWithOfflineDisabledFails() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        // Nothing listens on the port the closed socket freed, so requests to it fail to connect.
        socket.close();
        assertEquals(10000, start("game-1", false, "http://127.0.0.1:" + socket.getLocalPort()).code);
        // With offlineEnable false there is no fallback, so login also fails with 10000 and no
        // user.
        assertNull(login(10000).user);
    }

    @Test
    public void firstOnlineLoginReportsTheServersOtherAccount() throws Exception {
        start("game-1", true, server.getUrl());
        // The clientUuid that init acquired online.
        String serverUuid = storedUuid();
        setNetwork(false);
        // An offline reset replaces the stored UUID without any request to the server.
        reset(20000);
        setNetwork(true);

        account.doLogin(recorder);
        // The first online login first reports the server's account for the old UUID, and only
        // then the login itself.
        Result check = recorder.next("check");
        assertEquals(0, check.code);
        assertEquals(serverUuid, check.user.getClientId());
        // The login itself uses the UUID made by the offline reset.
        assertNotEquals(serverUuid, recorder.next("login").user.getClientId());
    }

    private static PZFacebookHelper.FBUserInfo facebookUser(String name) {
        PZFacebookHelper.FBUserInfo fbUser = new PZFacebookHelper.FBUserInfo();
        fbUser.setToken("token-" + name);
        // Each user gets a random id, so bindings that other tests left on the shared server
        // cannot collide.
        fbUser.setId("fb-" + UUID.randomUUID());
        fbUser.setName(name);
        fbUser.setEmail(name + "@example.com");
        fbUser.setAvatar("https://example.com/" + name + ".png");
        return fbUser;
    }

    private PZUserInfo bind(PZFacebookHelper.FBUserInfo fbUser) throws Exception {
        account.bindAccount(fbUser);
        Result bind = recorder.next("bind");
        assertEquals(bind.msg, 0, bind.code);
        return bind.user;
    }

    @Test
    public void switchAccountLogsIntoTheBoundAccountOnly() throws Exception {
        PZUserInfo user = startAndLogin();
        PZFacebookHelper.FBUserInfo fbUser = facebookUser("ann");
        bind(fbUser);
        reset(0);

        account.switchAccount(fbUser);
        Result switched = recorder.next("switch");
        assertEquals(0, switched.code);
        // Switch finds the first account through its Facebook binding, even though the reset moved
        // the device to a new account.
        assertEquals(user.getUserId(), switched.user.getUserId());
        // The stored UUID follows the clientId of the account switched to.
        assertEquals(storedUuid(), switched.user.getClientId());

        PZFacebookHelper.FBUserInfo unbound = facebookUser("bob");
        account.switchAccount(unbound);
        Result failed = recorder.next("switch");
        assertEquals(AccountServer.CODE_FACEBOOK_NOT_BOUND, failed.code);
        // A Facebook user that is bound nowhere fails, and the returned user carries only the
        // Facebook data that was sent.
        assertNull(failed.user.getUserId());
        assertEquals(unbound.getId(), failed.user.getFacebookSocialData().getId());
        assertEquals("bob", failed.user.getFacebookSocialData().getName());
    }

    @Test
    public void socialLoginMakesAnAccountThenLogsIntoIt() throws Exception {
        start("game-1", true, server.getUrl());
        PZFacebookHelper.FBUserInfo fbUser = facebookUser("cat");
        account.socialLogin(fbUser);
        Result first = recorder.next("social");
        assertEquals(0, first.code);
        assertEquals(fbUser.getId(), first.user.getFacebookSocialData().getId());
        // The first social login makes an account, traced as new_user; the second logs into it,
        // traced as login.
        assertEquals("new_user", lastEvent());

        account.socialLogin(fbUser);
        Result again = recorder.next("social");
        assertEquals(first.user.getUserId(), again.user.getUserId());
        assertEquals("login", lastEvent());
    }

    private String lastEvent() throws Exception {
        // Trace posts run on the worker thread, so waiting for it makes sure the event has reached
        // the server.
        waitForWorker();
        return server.events.get(server.events.size() - 1).getString("event");
    }

    @Test
    public void boundFacebookUserIsReadBackByLaterLogins() throws Exception {
        PZUserInfo user = startAndLogin();
        PZUserInfo bound = bind(facebookUser("dan"));
        assertEquals(user.getUserId(), bound.getUserId());
        assertEquals("dan", bound.getFacebookSocialData().getName());
        // A later plain login returns the bound profile, email and avatar included.
        PZUserInfo.PZUserSocialData later = login(0).user.getFacebookSocialData();
        assertEquals("dan@example.com", later.getEmail());
        assertEquals("https://example.com/dan.png", later.getAvatar());
    }

    @Test
    public void bindOfAFacebookUserBoundElsewhereReportsTheOtherAccount() throws Exception {
        start("game-1", true, server.getUrl());
        PZFacebookHelper.FBUserInfo fbUser = facebookUser("eve");
        account.socialLogin(fbUser);
        PZUserInfo other = recorder.next("social").user;
        reset(0);

        account.bindAccount(fbUser);
        Result conflict = recorder.next("bind");
        // The new account made by the reset tries to bind the Facebook user already bound to the
        // social-login account; the reply is 20018 with that other account's user.
        assertEquals(20018, conflict.code);
        assertEquals(other.getUserId(), conflict.user.getUserId());
        assertEquals(other.getClientId(), conflict.user.getClientId());
        assertEquals(fbUser.getId(), conflict.user.getFacebookSocialData().getId());
    }

    @Test
    public void unbindRemovesTheBindingOnce() throws Exception {
        startAndLogin();
        PZFacebookHelper.FBUserInfo fbUser = facebookUser("fay");
        bind(fbUser);
        account.unbindAccount(fbUser);
        Result unbind = recorder.next("unbind");
        assertEquals(0, unbind.code);
        assertNull(unbind.user.getFacebookSocialData());

        account.unbindAccount(fbUser);
        // The binding is gone, so a second unbind fails with 20019.
        assertEquals(20019, recorder.next("unbind").code);
    }

    @Test
    public void updateBindReplacesTheFacebookUser() throws Exception {
        startAndLogin();
        bind(facebookUser("gus"));
        PZFacebookHelper.FBUserInfo newUser = facebookUser("hal");
        account.updateBind(newUser);
        Result update = recorder.next("updateBind");
        assertEquals(0, update.code);
        assertEquals(newUser.getId(), update.user.getFacebookSocialData().getId());
    }

    @Test
    public void bindBeforeAnOnlineLoginIsRefused() throws Exception {
        setNetwork(false);
        start("game-1", true, server.getUrl());
        // An offline login does not count as logged in, so bind is refused with 10003 before any
        // request is made.
        login(20000);
        account.bindAccount(facebookUser("ivy"));
        assertEquals(10003, recorder.next("bind").code);
    }

    /**
     * One callback as the Recorder took it: which callback it was, with its code, message and
     * user.
     */
    static class Result {
        final String call;
        final int code;
        final String msg;
        final PZUserInfo user;

        Result(String call, int code, String msg, PZUserInfo user) {
            this.call = call;
            this.code = code;
            this.msg = msg;
            this.user = user;
        }
    }

    /** Keeps each callback, from whichever thread it comes, until the test takes it. */
    static class Recorder implements PZAccountListener, PZLoginListener {
        /**
         * Thread-safe, since callbacks may arrive on the worker thread while the test thread
         * polls.
         */
        private final BlockingQueue<Result> results = new LinkedBlockingQueue<>();

        Result next(String call) throws InterruptedException {
            // Waits up to 10 seconds; a missing callback, or one with another name, fails the
            // test, so callbacks must arrive in the order the test expects.
            Result result = results.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + call + " callback", result);
            assertEquals(call, result.call);
            return result;
        }

        private void add(String call, int code, String msg, PZUserInfo user) {
            results.add(new Result(call, code, msg, user));
        }

        @Override public void onLoginFinish(int code, String msg, PZUserInfo user) { add("login", code, msg, user); }
        /**
         * init has no user, so none is kept.
         */
        @Override public void onAccountInitFinish(int code, String msg) { add("init", code, msg, null); }
        @Override public void onCheckAccountFinish(int code, String msg, PZUserInfo user) { add("check", code, msg, user); }
        @Override public void onResetFinish(int code, String msg, PZUserInfo user) { add("reset", code, msg, user); }
        @Override public void onSwitchAccountFinish(int code, String msg, PZUserInfo user) { add("switch", code, msg, user); }
        @Override public void onSocialLoginFinish(int code, String msg, PZUserInfo user) { add("social", code, msg, user); }
        @Override public void onBindFinish(int code, String msg, PZUserInfo user) { add("bind", code, msg, user); }
        @Override public void onUnbindFinish(int code, String msg, PZUserInfo user) { add("unbind", code, msg, user); }
        @Override public void onUpdateBindFinish(int code, String msg, PZUserInfo user) { add("updateBind", code, msg, user); }
    }
}
