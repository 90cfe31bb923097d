/*
 * Keeps an activity in sticky immersive mode, hiding the status and navigation bars, but only on
 * devices whose display shows a navigation bar. onResume schedules start one second later, and
 * start installs two listeners and applies the flags at once. Whenever system UI visibility
 * changes, or the soft keyboard observer reports the display height back at its original value,
 * setMode reapplies the flags if the activity still has window focus. setMode only adds flags to
 * the current visibility and writes back only when something changed.
 */
package com.fennolor.utils;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

//沉浸式模式，需要实时检测软件键盘的弹出状态
public class ImmersiveModeUtil {

    private static boolean canSet(Activity activity) {
        if (hasNavigationBar(activity)) {
            return true;
        }
        return false;
    }

    /**
     * Detects a navigation bar by comparing the longer side of the real display with the longer
     * side of the usable area, so orientation does not matter. Real 2400x1080 against usable
     * 2256x1080 gives 2400 > 2256, which is true. Equal sides give false, and a zero size counts
     * as no bar.
     */
    private static boolean hasNavigationBar(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        Point realSize = new Point();
        display.getRealSize(realSize);
        int realHeight = Math.max(realSize.y, realSize.x);
        display.getSize(size);
        int usableHeight = Math.max(size.y, size.x);

        return realHeight > usableHeight && (usableHeight != 0 && realHeight != 0);
    }

    public static void onResume(final Activity activity) {

        if (activity == null) {
            return;
        }

        // The no-argument Handler binds to the calling thread's Looper, so onResume must be called
        // on a thread that has one; the one-second delay runs start after resume has returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start(activity);
            }
        }, 1000);
    }

    static void setMode(Activity activity) {
        // Devices without a navigation bar are left untouched, so their visibility flags are never
        // changed.
        if (!canSet(activity)) {
            return;
        }

        final int oldMode = activity.getWindow().getDecorView().getSystemUiVisibility();

        int newMode = oldMode;

        // Each XOR runs only when its flag is clear, so it acts as a bitwise OR: flags already set
        // are kept and none are removed.
        if ((newMode & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            newMode ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;     //隐藏导航栏
        }

        if ((newMode & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            newMode ^= View.SYSTEM_UI_FLAG_FULLSCREEN;   //隐藏状态栏
        }

        if ((newMode & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == 0) {
            newMode ^= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        if ((newMode & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0) {
            newMode ^= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        if ((newMode & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) == 0) {
            newMode ^= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        if ((newMode & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == 0) {
            newMode ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // Skipping the write when nothing changed means the visibility listener, which calls back
        // into setMode, does not issue a redundant set.
        if (oldMode != newMode) {
			activity.getWindow().getDecorView().setSystemUiVisibility(newMode);
        }

    }

    private static void setUiVisibleListener(final Activity activity) {
        // Each call replaces any earlier visibility listener on the decor view and creates a new
        // keyboard observer.
        View decorView = activity.getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Flags are reapplied only while the activity's window has focus.
                if (activity != null && activity.hasWindowFocus()) {
                    setMode(activity);
                }
            }
        });
        SoftKeyboardObserver helper = new SoftKeyboardObserver(activity);
        helper.setListener(new SoftKeyboardObserver.SoftKeyboardListener() {
            @Override
            public void onDisplayHeightChanged(int originHeight, int currentHeight) {
                // re-apply immersive mode once the soft keyboard is hidden again
                if (currentHeight == originHeight && activity != null) {
                    if (activity.hasWindowFocus()) {
                        setMode(activity);
                    }
                }
            }
        });
    }

    /**
     * Installs the listeners and applies the flags immediately, without the delay that onResume
     * adds.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }

        setUiVisibleListener(activity);
        setMode(activity);
    }
}
