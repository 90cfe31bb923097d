/*
 * Shows a URL in a WebView inside a full-screen Dialog built over the caller's Activity, with a
 * row of buttons above the page. pushBuiltInBrowserWebview checks the URL, builds the WebView,
 * adds the flagged buttons through addButton, lays the bar and page out and shows the dialog.
 * Every button and the dismiss listener close over the same WebView and Dialog. The callback is
 * told once: at once when the URL is empty, otherwise when the dialog is dismissed, however that
 * happens.
 */
package com.fennolor.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's built-in browser: opens a page in a full-screen web view over the given Activity, with
 * the back / forward / reload / stop controls the parameters turn on ("1") and a close button.
 * The callback hears STATE_URL_EMPTY when there is no URL to open, STATE_CLOSED when the page is
 * closed.
 */
public class ZLBrowser {

    public static final int STATE_CLOSED = 0;
    public static final int STATE_URL_EMPTY = 1;

    public interface ZLBrowserCallback {
        void onListener(int stateCode, Map<String, String> params);
    }

    private final Activity mActivity;

    private ZLBrowser(Activity activity) {
        mActivity = activity;
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException; each call returns a
     * new object, so nothing is shared between browsers.
     */
    public static ZLBrowser getInstance(Context context) {
        return new ZLBrowser((Activity) context);
    }

    /**
     * params and callback must not be null, and params is handed back unchanged to every callback
     * call. Needs the UI thread, since it creates a WebView and shows a Dialog.
     */
    public void pushBuiltInBrowserWebview(final HashMap<String, String> params, final ZLBrowserCallback callback) {
        String url = params.get("url");
        // Null and "" both count as empty; nothing is created and the method returns right after
        // the callback.
        if (TextUtils.isEmpty(url)) {
            callback.onListener(STATE_URL_EMPTY, params);
            return;
        }
        final WebView webView = new WebView(mActivity);
        // A plain WebViewClient keeps the links the page follows inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Only the exact string "1" turns an option on; "true" or a missing key leaves it off.
        // Consuming the long press keeps the page's long-press selection from starting.
        if ("1".equals(params.get("disLongClickCopy"))) {
            webView.setLongClickable(false);
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
        LinearLayout bar = new LinearLayout(mActivity);
        // Buttons are added left to right in this order, each only when its flag is "1", so with
        // no flags set the bar holds just Close.
        addButton(bar, "1".equals(params.get("isBack")), "Back", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guards make Back and Forward do nothing at either end of the history.
                if (webView.canGoBack()) webView.goBack();
            }
        });
        addButton(bar, "1".equals(params.get("isForward")), "Forward", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) webView.goForward();
            }
        });
        addButton(bar, "1".equals(params.get("isReload")), "Reload", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        addButton(bar, "1".equals(params.get("isStop")), "Stop", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.stopLoading();
            }
        });
        // Close is always shown, so the bar can always close the dialog.
        addButton(bar, true, "Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        // Height 0 with weight 1 gives the WebView all the height left under the bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        dialog.setContentView(root);
        // Runs for Close and for any other dismissal, such as the back key cancelling the dialog,
        // so STATE_CLOSED is reported once per shown browser. The WebView is destroyed before the
        // callback, so it must not be used afterwards.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                webView.destroy();
                callback.onListener(STATE_CLOSED, params);
            }
        });
        // Loading starts before the dialog is shown; the WebView is already part of the dialog's
        // content by then.
        webView.loadUrl(url);
        dialog.show();
    }

    /**
     * A hidden button is never created, so nothing in the bar holds a place for it.
     */
    private void addButton(LinearLayout bar, boolean shown, String text, View.OnClickListener listener) {
        if (!shown) {
            return;
        }
        Button button = new Button(mActivity);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button);
    }
}
