/*
 * Shows a full-screen message dialog with an optional title, an optional body and up to two
 * buttons, with all texts fixed in the constructor. onCreate sets up the immersive window the same
 * way as the real-name dialog and looks up the layout and ids by name. initView then hides
 * whatever has no text, and initEvent routes the button taps to the cancel and confirm listeners.
 * The dialog does not dismiss itself on a tap; that is left to the listeners.
 */
package com.fennolor.sdk.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ZLUniversalDialog extends Dialog {
    private static final String TAG = ZLUniversalDialog.class.getSimpleName();
    private final Context mContext;
    private final String mTitle;
    private final String mContent;
    private final String mCancelBtnText;
    private final String mConfirmBtnText;

    private TextView mTitleView;
    private TextView mContentView;
    private LinearLayout mPartLayout;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;

    private CancelListener mCancelListener;
    private ConfirmListener mConfirmListener;

    /**
     * Any of the four texts may be null or empty; initView treats both as absent and hides the
     * matching view.
     */
    public ZLUniversalDialog(Context context, String title, String content, String cancelBtnText, String confirmBtnText) {
        super(context, context.getResources().getIdentifier("ZLDialogStyles", "style", context.getPackageName()));
        this.mContext = context;
        this.mTitle = title;
        this.mContent = content;
        this.mCancelBtnText = cancelBtnText;
        this.mConfirmBtnText = confirmBtnText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From API 28 the content may extend into the display cutout on the short edges, so the
        // dialog covers the notch area too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
        }
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // hide status bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        int resId = mContext.getResources().getIdentifier("zl_common_sdk_universal_dialog", "layout", mContext.getPackageName());
        int tvTitleId = mContext.getResources().getIdentifier("zl_sdk_universal_title", "id", mContext.getPackageName());
        int tvContentId = mContext.getResources().getIdentifier("zl_sdk_universal_content", "id", mContext.getPackageName());
        int partId = mContext.getResources().getIdentifier("zl_sdk_universal_btn_part", "id", mContext.getPackageName());
        int cancelId = mContext.getResources().getIdentifier("zl_sdk_universal_cancel_btn", "id", mContext.getPackageName());
        int confirmId = mContext.getResources().getIdentifier("zl_sdk_universal_confirm_btn", "id", mContext.getPackageName());

        //加载布局
        this.setContentView(resId);

        // These lookups must follow setContentView, and initView and initEvent use every view
        // found here, so each id name must match the layout.
        mTitleView = this.findViewById(tvTitleId);
        mContentView = this.findViewById(tvContentId);
        mPartLayout = this.findViewById(partId);
        mCancelBtn = this.findViewById(cancelId);
        mConfirmBtn = this.findViewById(confirmId);

        //初始化view内容
        initView();
        //初始化事件
        initEvent();
    }

    private void initEvent() {
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap only logs and shows a toast, and the dialog stays
                // open; the confirm button works the same way.
                if (mCancelListener != null) {
                    mCancelListener.onListener();
                } else {
                    Log.e(TAG, "cancel listener is empty");
                    Toast.makeText(mContext, "cancel listener is empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmListener != null) {
                    mConfirmListener.onListener();
                } else {
                    Log.e(TAG, "confirm listener is empty");
                    Toast.makeText(mContext, "confirm listener is empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * TextUtils.isEmpty counts both null and an empty string as empty, so either one hides the
     * view instead of showing blank text.
     */
    private void initView() {
        if (TextUtils.isEmpty(mTitle)) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setText(mTitle);
        }

        if (TextUtils.isEmpty(mContent)) {
            mContentView.setVisibility(View.GONE);
        } else {
            mContentView.setText(mContent);
        }

        // Both button texts empty hides the whole button row. If cancel is empty and confirm is
        // "OK", the cancel button is hidden and confirm is labelled "OK"; the reverse case hides
        // confirm instead. When both texts are set, each button gets its own text.
        if (TextUtils.isEmpty(mCancelBtnText) && TextUtils.isEmpty(mConfirmBtnText)) {
            mPartLayout.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(mCancelBtnText)) {
            mCancelBtn.setVisibility(View.GONE);
            mConfirmBtn.setText(mConfirmBtnText);
        } else if (TextUtils.isEmpty(mConfirmBtnText)) {
            mCancelBtn.setText(mCancelBtnText);
            mConfirmBtn.setVisibility(View.GONE);
        } else {
            mCancelBtn.setText(mCancelBtnText);
            mConfirmBtn.setText(mConfirmBtnText);
        }
    }

    /**
     * Listeners may be set before or after show, because each tap reads the field at that moment;
     * passing null clears a listener.
     */
    public void setCancelListener(CancelListener listener) {
        mCancelListener = listener;
    }

    public void setConfirmListener(ConfirmListener listener) {
        mConfirmListener = listener;
    }

    public interface CancelListener {
        void onListener();
    }

    public interface ConfirmListener {
        void onListener();
    }
}
