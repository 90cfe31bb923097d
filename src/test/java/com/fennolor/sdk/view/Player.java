/*
 * Provides the shared player and game for the SDK's screen tests; all of its state is static, and
 * PayTest uses it through a static import. startServer picks a free port and starts the server
 * there. init resets the SDK's static state, builds a bare game activity and inits the SDK against
 * the server, with a callback that records each status in calls. idle is the centre of the
 * helpers: it runs the main looper, builds the activities the SDK started, files intents meant for
 * other apps in otherApps, and destroys the activities that finished. top, screen, tap and await
 * all go through idle, so every lookup sees the current stack of screens. await polls on
 * wall-clock time because the HTTP work runs on other threads.
 */
package com.fennolor.sdk.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.RSAUtilTest;
import com.fennolor.sdk.view.activities.ZLSignBaseActivity;
import com.fennolor.stubs.sdkserver.SdkServerStandIn;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game and the player of the sign-in screens' tests (their base class): runs the stand-in server for each test
 * class, inits the SDK against it, lets the system start and finish the SDK's screens, finds views by id name, types,
 * taps, and waits (bounded) for the HTTP threads. Conscrypt is off so that both ends of the loopback HTTPS use the
 * JDK's TLS and its trust store.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class Player {
    /**
     * Fixed page URLs that init hands to the SDK, so tests can compare the URLs the browser loads.
     */
    public static final String AGREEMENT_URL = "https://localhost/agreement";
    public static final String PRIVACY_URL = "https://localhost/privacy";
    public static SdkServerStandIn server;
    /** A free port: other builds on this machine may hold the usual 3443. */
    public static int port;
    /** Every callback the game got, as "STATUS_CODE data". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    public static Activity game;
    /**
     * Controllers of the activities idle built, in start order; top searches them from the end.
     */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The intents of the screens the SDK asked other apps for (no activity of this app answers them). */
    public static final List<Intent> otherApps = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks the system for a free port, and the socket is closed before the server binds
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = SdkServerStandIn.start(port);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The server restarts on the same port and forgets everything (sigs, accounts, tokens). */
    public static void restartServer() {
        server.stop();
        // Restarts on the same port so the server URL already given to the SDK stays valid.
        server = SdkServerStandIn.start(port);
    }

    /**
     * The player's visit to the user-centre page of the signed-in account (in a browser), acting on it, e.g. "refresh"
     * (new token), "delete" (asks for the account's deletion), "bindemail" with "email", "x@y.z".
     */
    public static void userCentre(String act, String... more) throws Exception {
        // appid matches the app id init uses. The openid, token and signature come from the SDK's
        // current state, so a player must be signed in.
        StringBuilder url = new StringBuilder("https://localhost:" + port + "/newusercenter/getusercenterjsp?appid=100001")
                .append("&openid=").append(FennoLorSDK.getAccountInfo().getCurAccount().getUserId())
                .append("&token=").append(FennoLorSDK.getAccessToken()).append("&sig=").append(FennoLorSDK.getLocalSignature())
                .append("&act=").append(act);
        // more holds name and value pairs, so its length must be even; values are URL-encoded and
        // names are not.
        for (int i = 0; i < more.length; i += 2) {
            url.append('&').append(more[i]).append('=').append(URLEncoder.encode(more[i + 1], "UTF-8"));
        }
        try (InputStream in = new URL(url.toString()).openStream()) {
            // The body is read to the end so the request completes; its content is ignored.
            in.readAllBytes();
        }
    }

    /** The game starts and inits the SDK (app 100001, TapTap on); returns once the SDK reports INIT_SUCCESS. */
    public static Activity init() throws Exception {
        // Setting the status back to UNINITED and clearing the private activityStack by reflection
        // lets init run again in the same process.
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        Field stack = FennoLorSDK.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        ((Stack<?>) stack.get(null)).clear();
        // Screens, other apps' intents and callbacks from an earlier test are dropped, so
        // awaitCall("INIT_SUCCESS") waits for this init.
        screens.clear();
        otherApps.clear();
        calls.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("https://localhost:" + port));
        // The callback records each status and its data as one string. The two lists are mutable
        // copies, e.g. the server list holds a single entry for the local port.
        FennoLorSDK.init(game, (code, data) -> calls.add(code + " " + data), "100001", RSAUtilTest.APP_KEY,
                "wx0000000000100001", "1100100001", "tap-client-100001", urls, new ArrayList<>(Arrays.asList("localhost")));
        FennoLorSDK.setHttpAgreementUrl(AGREEMENT_URL);
        FennoLorSDK.setHttpPrivateUrl(PRIVACY_URL);
        awaitCall("INIT_SUCCESS");
        return game;
    }

    /** The game opens the sign-in screens (the saved accounts page once an account is saved). */
    public static void openSignIn() {
        FennoLorSDK.start(game);
        await("a sign-in page", () -> screen() != null);
    }

    /** The account info the game got with the last LOGIN_SUCCESS (waiting for it). */
    public static JSONObject signedInAccount() throws Exception {
        // accountinfo is itself a JSON string inside the callback's JSON, so it is parsed twice.
        return new JSONObject(new JSONObject(awaitCall("LOGIN_SUCCESS")).getString("accountinfo"));
    }

    /** Runs the main looper; starts the screens the SDK asked for and destroys the finished ones. */
    public static void idle() {
        // A round repeats only when an activity was started or destroyed, since setting one up can
        // post more work or start another; at most 20 rounds run.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // An intent without a component is meant for another app, so it is recorded and
                // not started.
                if (intent.getComponent() == null) {
                    otherApps.add(intent);
                    continue;
                }
                try {
                    // setup drives the activity through create, start and resume; an unknown class
                    // turns into an AssertionError.
                    screens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                changed = true;
            }
            // Iterates over a copy so finished screens can be removed from the list during the
            // loop.
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing()) {
                    screens.remove(screen);
                    screen.pause().stop().destroy();
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /** Waits up to 15 s for the condition, idling the main looper while the HTTP threads work. */
    public static void await(String what, BooleanSupplier done) {
        // The deadline is 15 s of wall-clock time; the failure message lists the callbacks and the
        // latest toast to show where the flow stopped.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; calls " + calls + ", toast " + ShadowToast.getTextOfLatestToast());
            }
            try {
                // The 20 ms sleep gives the HTTP threads time between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String awaitCall(String status) {
        await(status, () -> call(status) != null);
        return call(status);
    }

    /** The data of the last callback with this status, or null. */
    public static String call(String status) {
        String found = null;
        for (String call : calls) {
            // Matching the status plus a space keeps a status from matching a longer one that
            // starts the same way; the last match wins.
            if (call.startsWith(status + " ")) {
                found = call.substring(status.length() + 1);
            }
        }
        return found;
    }

    /** The sign-in screen on top, or null when none is up. */
    public static ZLSignBaseActivity screen() {
        return top(ZLSignBaseActivity.class);
    }

    /** The top screen of this class, or null when none is up. */
    public static <T extends Activity> T top(Class<T> type) {
        // Idles first so screens started or finished just now are counted.
        idle();
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (type.isInstance(screens.get(i).get())) {
                return type.cast(screens.get(i).get());
            }
        }
        return null;
    }

    public static <T extends View> T view(Object where, String idName) {
        // where may be an Activity, a Dialog or a View. The id is resolved by name in the app's
        // package, and a missing view fails the test.
        View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView()
                : where instanceof Dialog ? ((Dialog) where).getWindow().getDecorView() : (View) where;
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        T view = root.findViewById(id);
        assertNotNull("no view " + idName, view);
        return view;
    }

    public static String text(Object where, String idName) {
        return Player.<TextView>view(where, idName).getText().toString();
    }

    public static void type(Object where, String idName, String text) {
        // Sets the text directly, without key events.
        Player.<TextView>view(where, idName).setText(text);
    }

    public static void tap(Object where, String idName) {
        // performClick runs the click listener, and idle lets the screens and dialogs it causes
        // appear.
        view(where, idName).performClick();
        idle();
    }

    public static void tapOnScreen(String idName) {
        tap(screen(), idName);
    }

    public static void typeOnScreen(String idName, String text) {
        type(screen(), idName, text);
    }

    /** The dialog on top, if it is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at; if it is not showing, null is returned even when an
        // earlier one still shows.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static void awaitToast(String name) {
        // Compares the named resource string with the latest toast on each poll.
        await("toast " + name, () -> string(name).equals(toast()));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(String name) {
        // Strings are resolved through the SDK, so expected texts follow its own resources.
        return FennoLorSDK.getResourceString(name);
    }

    /**
     * On the first sign-in page: ticks the agreement, types the phone, gets the code the server sends and logs in with
     * it (the reply is left to the caller).
     */
    public static void signInBySms(String phone) {
        tapOnScreen("zl_sdk_first_sign_fragment_pact_part");
        typeOnScreen("zl_sdk_first_sign_fragment_phone_edit", phone);
        String code = codeSentTo(phone, () -> tapOnScreen("zl_sdk_first_sign_fragment_get_verified_btn"));
        typeOnScreen("zl_sdk_first_sign_fragment_verified_edit", code);
        tapOnScreen("zl_sdk_first_sign_fragment_login_btn");
    }

    /** The first view of this class under the root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first in child order: the root itself is checked before its children.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The player asks for a code (the tap given) and reads the new message the server "sent"; returns its code. */
    public static String codeSentTo(String to, Runnable askForCode) {
        // before may be null when nothing has been sent to this number yet; the wait ends once the
        // last message exists and differs from it.
        String before = server.lastMessageTo(to);
        askForCode.run();
        await("a code sent to " + to, () -> server.lastMessageTo(to) != null && !server.lastMessageTo(to).equals(before));
        // The first run of six digits in the message is taken as the code; with none, group throws
        // IllegalStateException.
        Matcher matcher = Pattern.compile("\\d{6}").matcher(server.lastMessageTo(to));
        matcher.find();
        return matcher.group();
    }
}
