/*
 * Shows a full-screen real-name form with a name field, an identity field, and close, cancel and
 * submit buttons. onCreate makes the window fullscreen and immersive, looks up the layout and view
 * ids by resource name in the app package, sets the content view, and then wires the clicks in
 * initEvent. Each button hands off to the listener the caller set through the setters, and submit
 * passes the two field texts exactly as typed. The shown code never dismisses the dialog, so
 * closing it is up to the listeners.
 */
package com.fennolor.sdk.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ZLCommonRealNameAuthDialog extends Dialog {
    private static final String TAG = ZLCommonRealNameAuthDialog.class.getSimpleName();
    private final Context mContext;
    private LinearLayout mDialogRoot;
    private ImageView mCloseBtn;
    private EditText mNameEdit;
    private EditText mIdentityEdit;
    private ImageView mCancelBtn;
    private ImageView mSubmitBtn;

    private CloseListener mCloseListener;
    private CancelListener mCancelListener;
    private ConfirmListener mConfirmListener;

    public ZLCommonRealNameAuthDialog(Context context) {
        // The dialog theme is resolved at runtime from a style named ZLDialogStyles in the app's
        // package.
        super(context, context.getResources().getIdentifier("ZLDialogStyles", "style", context.getPackageName()));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call comes before setContentView below, because the platform applies window
        // features only when they are requested before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From API 28 the window may lay out into the display cutout on the short edges, so the
        // fullscreen dialog also covers the notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
        }
        // Hides the status and navigation bars; with IMMERSIVE_STICKY, a swipe shows the bars only
        // briefly without leaving this mode.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // hide status bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Layout and view ids are looked up by name, so each name must match the one used in the
        // layout for findViewById below to find its view.
        int resId = mContext.getResources().getIdentifier("zl_common_sdk_real_name_auth_dialog", "layout", mContext.getPackageName());
        int rootId = mContext.getResources().getIdentifier("zl_common_sdk_real_name_auth_root", "id", mContext.getPackageName());
        int closeId = mContext.getResources().getIdentifier("zl_common_sdk_real_name_auth_close_btn", "id", mContext.getPackageName());
        int nameEditId = mContext.getResources().getIdentifier("zl_common_sdk_real_name_auth_name_edit", "id", mContext.getPackageName());
        int identityEditId = mContext.getResources().getIdentifier("zl_common_sdk_real_name_auth_identity_edit", "id", mContext.getPackageName());
        int cancelId = mContext.getResources().getIdentifier("zl_common_sdk_real_name_auth_cancel_btn", "id", mContext.getPackageName());
        int submitId = mContext.getResources().getIdentifier("zl_common_sdk_real_name_auth_submit_btn", "id", mContext.getPackageName());

        //加载布局
        this.setContentView(resId);

        // These lookups must follow setContentView, because before it the dialog has no views to
        // search, and initEvent needs every one of them.
        mDialogRoot = this.findViewById(rootId);
        mCloseBtn = this.findViewById(closeId);
        mNameEdit = this.findViewById(nameEditId);
        mIdentityEdit = this.findViewById(identityEditId);
        mCancelBtn = this.findViewById(cancelId);
        mSubmitBtn = this.findViewById(submitId);

        //初始化事件
        initEvent();
    }

    //    onStart是在显示dialog的时候，重新设置高和宽属性
    @Override
    protected void onStart() {
        super.onStart();
        Window dialogWindow = this.getWindow();
        // MATCH_PARENT both ways: the window fills the screen, overriding the theme's size.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void initEvent() {
        // A tap on the background hides the soft keyboard from whichever field had focus.
        mDialogRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap only logs an error and shows a toast, and the
                // dialog stays open; cancel and submit follow the same rule.
                if (mCloseListener != null) {
                    mCloseListener.onListener();
                } else {
                    Log.e(TAG, "close listener is empty");
                    Toast.makeText(mContext, "close listener is empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onListener();
                } else {
                    Log.e(TAG, "cancel listener is empty");
                    Toast.makeText(mContext, "cancel listener is empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmListener != null) {
                    // Both texts are read at tap time and passed as typed, with no trimming or
                    // checks, so any validation falls to the listener.
                    String nameData = mNameEdit.getText().toString();
                    String identityData = mIdentityEdit.getText().toString();
                    mConfirmListener.onListener(nameData, identityData);
                } else {
                    Log.e(TAG, "confirm listener is empty");
                    Toast.makeText(mContext, "confirm listener is empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Unlike the adapter's setters, these accept null, which clears the listener. Because each
     * click reads the field when tapped, a listener can be set before or after show with the same
     * effect.
     */
    public void setCloseListener(CloseListener listener) {
        mCloseListener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        mCancelListener = listener;
    }

    public void setConfirmListener(ConfirmListener listener) {
        mConfirmListener = listener;
    }

    public interface CloseListener {
        void onListener();
    }

    public interface CancelListener {
        void onListener();
    }

    public interface ConfirmListener {
        void onListener(String nameStr, String identityStr);
    }
}
