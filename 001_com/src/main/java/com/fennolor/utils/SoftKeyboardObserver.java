package com.fennolor.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the height of the activity's visible window area: the soft keyboard shrinks it when it
 * opens and gives it back when it closes. The first height seen is the origin; each later change
 * is reported with the origin and the new height, so equal heights mean the keyboard is hidden.
 */
public class SoftKeyboardObserver {

    public interface SoftKeyboardListener {
        void onDisplayHeightChanged(int originHeight, int currentHeight);
    }

    private final View mDecorView;
    private SoftKeyboardListener mListener;
    private int mOriginHeight = 0;
    private int mLastHeight = 0;

    public SoftKeyboardObserver(Activity activity) {
        mDecorView = activity.getWindow().getDecorView();
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                mDecorView.getWindowVisibleDisplayFrame(rect);
                int currentHeight = rect.height();
                if (mOriginHeight == 0) {
                    mOriginHeight = currentHeight;
                    mLastHeight = currentHeight;
                    return;
                }
                if (currentHeight != mLastHeight) {
                    mLastHeight = currentHeight;
                    if (mListener != null) {
                        mListener.onDisplayHeightChanged(mOriginHeight, currentHeight);
                    }
                }
            }
        });
    }

    public void setListener(SoftKeyboardListener listener) {
        mListener = listener;
    }
}
