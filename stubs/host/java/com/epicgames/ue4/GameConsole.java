package com.epicgames.ue4;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.fennolor.offline.download.DownloadService;
import com.fennolor.stubs.sdkserver.SdkServerStandIn;
import com.tencent.bugly.crashreport.CrashReport;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The start: the host of the SDK under Robolectric. It starts the stand-in SDK server and the game
 * Activity (which binds FennolorSDK), then reads the game's calls and the player's screen actions
 * from standard input, one a line (type "help"), and prints what comes back. Conscrypt is off: the
 * JDK's TLS server (the stand-in) cannot handshake with Conscrypt as the first provider. The normal
 * permissions of the manifest are granted, as an install on a device does. As on a device that has been
 * up a while, on Wi-Fi, with the host's free disk space: the device clock starts an hour on and then
 * passes with real time while the console waits, BouncyCastle is the first security provider (a device's
 * RSA cipher tells its block size, the JDK's tells 0), and enqueued WorkManager work has its constraints met.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GameConsole {
    private static final String HELP = String.join("\n",
            "init | login | logout | pay k=v...           the game's calls (pay: productId productName orderNum price serverId callbackUrl roleId ext)",
            "action NAME k=v...                         customAction",
            "thunk AndroidThunkJava_NAME args...        a download thunk of the game Activity",
            "service METHOD args...                     a call on the bound DownloadService's binder",
            "views | tap ID[#n] | type ID TEXT | back   the screen on top: list, tap, type, back",
            "shot FILE.png                              save a picture of the screen on top",
            "js BRIDGE METHOD args...                   call a web page's JavaScript bridge",
            "wait MS | help | quit");

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private GameActivity game;
    private String lastToast;
    private final Map<WebView, String> loadedUrls = new WeakHashMap<>();
    private final Set<UUID> startedWork = new HashSet<>();
    private DownloadService.DownloadBinder downloadService;
    private long lastTick = System.currentTimeMillis();

    @Test
    public void run() throws Exception {
        SdkServerStandIn server = SdkServerStandIn.start(3443);
        // This machine has no route to Bugly's server: its uploads go to a closed local port.
        CrashReport.setServerUrl("http://127.0.0.1:9/rqd/async");
        System.out.println("[sdkserver] PC login code: pclogin?uuid=" + server.newPcLoginCode());
        app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Security.removeProvider("BC");
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        long free = Environment.getExternalStorageDirectory().getUsableSpace() / 4096;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) free + 1, (int) free, (int) free);
        // WorkManager with the test driver, so the game Activity's own initialize is skipped
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        // as on a device on a network: each newly enqueued work has its constraints met
        WorkManager.getInstance(app).getWorkInfosLiveData(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).observeForever(infos -> {
            for (WorkInfo info : infos) {
                if (startedWork.add(info.getId())) {
                    WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(info.getId());
                }
            }
        });
        stack.add(Robolectric.buildActivity(GameActivity.class).setup());
        game = (GameActivity) stack.get(0).get();
        System.out.println(HELP);
        pump(500);
        // the device runs on while the player types: lines are read on a thread of their own
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                for (String next; (next = in.readLine()) != null; ) {
                    lines.add(next);
                }
            } catch (Exception ignored) {
                // the console ends as at the end of its input
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        prompt();
        while (true) {
            String line = lines.poll();
            if (line == null) {
                pump(50);
                continue;
            }
            line = line.trim();
            if (line.equals("quit")) {
                break;
            }
            try {
                if (!line.isEmpty()) {
                    command(line.split("\\s+"));
                }
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
            pump(1500);
            prompt();
        }
        server.stop();
    }

    private static void prompt() {
        System.out.print("> ");
        System.out.flush();
    }

    private void command(String[] words) throws Exception {
        switch (words[0]) {
            case "init": game.getSdk().init(); break;
            case "login": game.getSdk().login(); break;
            case "logout": game.getSdk().logout(); break;
            case "pay": game.getSdk().pay(pairs(words, 1)); break;
            case "action": System.out.println("returned: " + game.customAction(words[1], pairs(words, 2))); break;
            case "thunk": System.out.println("returned: " + call(game, words[1], Arrays.copyOfRange(words, 2, words.length))); break;
            case "service": System.out.println("returned: " + call(downloadService(), words[1], Arrays.copyOfRange(words, 2, words.length))); break;
            case "views": list(root(), 0); break;
            case "tap": find(words[1]).performClick(); break;
            case "type": ((TextView) find(words[1])).setText(words.length > 2 ? String.join(" ", Arrays.copyOfRange(words, 2, words.length)) : ""); break;
            case "back": back(); break;
            case "shot": shot(words[1]); break;
            case "js": js(words); break;
            case "wait": pump(Long.parseLong(words[1])); break;
            default: System.out.println(HELP);
        }
    }

    private static HashMap<String, String> pairs(String[] words, int from) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = from; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            map.put(words[i].substring(0, eq), words[i].substring(eq + 1));
        }
        return map;
    }

    /**
     * The game binds the offline DownloadService once; the device creates it.
     */
    private DownloadService.DownloadBinder downloadService() {
        if (downloadService == null) {
            DownloadService service = Robolectric.setupService(DownloadService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(new Intent()));
            game.bindService(new Intent(game, DownloadService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    downloadService = (DownloadService.DownloadBinder) binder;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    downloadService = null;
                }
            }, Context.BIND_AUTO_CREATE);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return downloadService;
    }

    /**
     * Runs the main looper while background work (HTTP, downloads) goes on, the device clock passing with
     * real time, and prints new toasts.
     */
    private void pump(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastTick));
            lastTick = now;
            runActivities();
            finishPageLoads();
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("[toast] " + toast);
            }
            lastToast = toast;
            Thread.sleep(50);
        }
    }

    /**
     * Robolectric's WebView fetches nothing: as a page the device has shown, each newly loaded URL is
     * reported finished to its WebViewClient. (The page's script is played with the js command.)
     */
    private void finishPageLoads() {
        List<View> webViews = new ArrayList<>();
        collectWebViews(top().getWindow().getDecorView(), webViews);
        for (View v : webViews) {
            WebView webView = (WebView) v;
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && !url.equals(loadedUrls.put(webView, url)) && webView.getWebViewClient() != null) {
                webView.getWebViewClient().onPageFinished(webView, url);
            }
        }
    }

    /**
     * As the device does: starts the activities the app asked for and ends those that finished.
     */
    private void runActivities() throws Exception {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) {
                System.out.println("[device] no app installed for " + next);
                continue;
            }
            stack.get(stack.size() - 1).pause();
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(cls, next).setup());
        }
        for (int i = stack.size() - 1; i > 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i).pause().stop().destroy();
                if (wasTop) {
                    stack.get(stack.size() - 1).resume();
                }
            }
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void list(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String url = v instanceof WebView ? " url=" + shadowOf((WebView) v).getLastLoadedUrl() : "";
        if (id != null || !text.isEmpty() || !url.isEmpty()) {
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + (id == null ? "" : " #" + id) + text + url);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                list(((ViewGroup) v).getChildAt(i), depth + 1);
            }
        }
    }

    /**
     * ID or ID#n: the n-th (from 0) visible view with that id name on the screen on top.
     */
    private View find(String spec) {
        String[] parts = spec.split("#");
        List<View> found = new ArrayList<>();
        collect(root(), parts[0], found);
        int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        if (n >= found.size()) {
            throw new IllegalArgumentException("no view " + spec);
        }
        return found.get(n);
    }

    private static void collect(View v, String id, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (id.equals(idName(v))) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
    }

    private void shot(String file) throws Exception {
        View v = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    private void js(String[] words) throws Exception {
        List<View> webViews = new ArrayList<>();
        collectWebViews(top().getWindow().getDecorView(), webViews); // the page under any dialog
        Object bridge = shadowOf((WebView) webViews.get(0)).getJavascriptInterface(words[1]);
        System.out.println("returned: " + call(bridge, words[2], Arrays.copyOfRange(words, 3, words.length)));
    }

    private static void collectWebViews(View v, List<View> found) {
        if (v instanceof WebView) {
            found.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectWebViews(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    /**
     * Calls the public method of that name and argument count, each argument converted from text.
     */
    private static Object call(Object target, String name, String[] args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = types[i] == long.class ? Long.parseLong(args[i])
                        : types[i] == int.class ? Integer.parseInt(args[i])
                        : types[i] == float.class ? Float.parseFloat(args[i])
                        : types[i] == boolean.class ? Boolean.parseBoolean(args[i])
                        : args[i];
            }
            m.setAccessible(true); // a WebView calls a bridge object's public methods whatever its class's access
            return m.invoke(target, values);
        }
        throw new NoSuchMethodException(name + "/" + args.length);
    }
}
