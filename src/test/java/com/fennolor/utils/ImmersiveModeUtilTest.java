/*
 * Checks two things about ImmersiveModeUtil.start on an Activity: it sets the system UI flags that
 * hide the bars on the decor view, and after a global layout in which the keyboard has gone it
 * sets them again.
 */
package com.fennolor.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveModeUtilTest {
    /**
     * All six flags start() is expected to set; the assertions mask with this value so other flags
     * do not matter.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void hidesBarsAndHidesThemAgainWhenTheKeyboardCloses() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.windowFocusChanged(true);
        Activity activity = controller.get();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = ShadowDisplay.getDefaultDisplay().getHeight();
        display.setRealHeight(height + 120); // a navigation bar takes 120 px
        View decorView = activity.getWindow().getDecorView();

        ImmersiveModeUtil.start(activity);
        assertEquals(IMMERSIVE, decorView.getSystemUiVisibility() & IMMERSIVE);

        decorView.setSystemUiVisibility(0); // the keyboard brings the bars back
        // A display 600 px shorter stands for the open keyboard; while it is open, the cleared
        // flags stay at 0.
        display.setHeight(height - 600);
        decorView.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(0, decorView.getSystemUiVisibility());
        // With the height back, the next layout pass sets all six flags again.
        display.setHeight(height);
        decorView.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(IMMERSIVE, decorView.getSystemUiVisibility() & IMMERSIVE);
    }
}
