/*
 * Registers a global-layout listener on the activity's decor view. On each layout pass it compares
 * the visible display frame height with the last height it saw. Only real changes reach the
 * listener. mListener is read on every pass, so the listener can be set or replaced at any time.
 */
package com.fennolor.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the height of the activity's visible window area: the soft keyboard shrinks it when it
 * opens and gives it back when it closes. Each change of height is reported with the origin
 * height (see the constructor) and the new one, so equal heights mean the keyboard is hidden.
 */
public class SoftKeyboardObserver {

    public interface SoftKeyboardListener {
        void onDisplayHeightChanged(int originHeight, int currentHeight);
    }

    private final View mDecorView;
    private SoftKeyboardListener mListener;
    private int mOriginHeight = 0;
    /**
     * Height at the previous callback, used to suppress repeats; it starts equal to the origin.
     */
    private int mLastHeight = 0;

    /**
     * The origin is the height when this is created, or at the first layout if the window has no
     * height yet.
     */
    public SoftKeyboardObserver(Activity activity) {
        mDecorView = activity.getWindow().getDecorView();
        mOriginHeight = getVisibleHeight();
        mLastHeight = mOriginHeight;
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int currentHeight = getVisibleHeight();
                // A zero origin means the window had no height at construction. This pass only
                // sets the baseline, so no callback fires for it.
                if (mOriginHeight == 0) {
                    mOriginHeight = currentHeight;
                    mLastHeight = currentHeight;
                    return;
                }
                // Repeated layouts at the same height are filtered out. With origin 1920, passes
                // at 1920, 1200, 1200 and 1920 report (1920,1200) and then (1920,1920).
                if (currentHeight != mLastHeight) {
                    mLastHeight = currentHeight;
                    if (mListener != null) {
                        mListener.onDisplayHeightChanged(mOriginHeight, currentHeight);
                    }
                }
            }
        });
    }

    private int getVisibleHeight() {
        Rect rect = new Rect();
        // The frame excludes the area covered by system windows such as the keyboard, so its
        // height drops while the keyboard is open.
        mDecorView.getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    public void setListener(SoftKeyboardListener listener) {
        mListener = listener;
    }
}
