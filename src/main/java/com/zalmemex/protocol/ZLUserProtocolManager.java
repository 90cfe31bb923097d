/*
 * Shows the user protocol consent dialog until the current protocol version is agreed, and stores
 * the answer. showZLUserProtocolDialog compares zl_user_protocol_version with the version kept in
 * the SharedPreferences named by ZLUserProtocolUtil, and answers at once when they match.
 * Otherwise it builds a message with two link spans and shows a non-cancelable AlertDialog. The
 * button handlers write or remove the stored version before calling the listener. All text comes
 * from string resources through getResString, so a missing resource shows as empty text instead of
 * failing.
 */
package com.zalmemex.protocol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.fennolor.log.ZLLog;
import com.zalmemex.protocol.listeners.ZLUserProtocolListener;
import com.zalmemex.protocol.utils.ZLUserProtocolUtil;

import java.util.HashMap;

/**
 * The user protocol dialog: the user agreement and privacy policy pages (links to the URLs of
 * zl_sdk_http_agreement_url and zl_sdk_http_private_url, opened in the browser) with agree and
 * disagree. The protocol's current version is the string zl_user_protocol_version.
 */
public class ZLUserProtocolManager {

    /**
     * When the user already agreed to the current version, answers 1 at once without a dialog.
     * Otherwise shows the dialog (not cancelable); agree keeps the version and answers 1, disagree
     * forgets any agreed version and answers 0. A finishing activity gets no dialog and no answer.
     * params are the game's call parameters and are not read.
     */
    public static void showZLUserProtocolDialog(final Activity activity, HashMap<String, String> params,
                                                final ZLUserProtocolListener listener) {
        // A null activity takes the same silent path as a finishing one.
        if (activity == null || activity.isFinishing()) {
            ZLLog.getInstance().d("user protocol dialog not shown: activity is finishing");
            return;
        }
        // A missing version resource gives "", which matches only if "" itself was stored by an
        // earlier agree.
        final String version = getResString(activity, "zl_user_protocol_version");
        final SharedPreferences preferences =
                activity.getSharedPreferences(ZLUserProtocolUtil.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The default null never equals version, so with nothing stored the dialog always shows;
        // changing the resource from "1" to "2" makes a user who agreed to "1" see it again.
        if (version.equals(preferences.getString(ZLUserProtocolUtil.KEY_AGREE_VERSION, null))) {
            ZLLog.getInstance().d("user protocol version " + version + " already agreed");
            // Answered on the caller's thread before this method returns.
            listener.onListener(1);
            return;
        }

        // Message layout: the intro text, a blank line, then the agreement and privacy labels with
        // four spaces between them.
        SpannableStringBuilder message = new SpannableStringBuilder(getResString(activity, "zl_user_protocol_message"));
        message.append("\n\n");
        appendLink(message, getResString(activity, "zl_user_protocol_agreement"), getResString(activity, "zl_sdk_http_agreement_url"));
        message.append("    ");
        appendLink(message, getResString(activity, "zl_user_protocol_privacy"), getResString(activity, "zl_sdk_http_private_url"));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(getResString(activity, "zl_user_protocol_title"))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResString(activity, "zl_user_protocol_agree"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // apply() writes to disk later but updates the in-memory value at once, so
                        // an immediate second call already sees the agreement.
                        preferences.edit().putString(ZLUserProtocolUtil.KEY_AGREE_VERSION, version).apply();
                        ZLLog.getInstance().d("user protocol version " + version + " agreed");
                        listener.onListener(1);
                    }
                })
                .setNegativeButton(getResString(activity, "zl_user_protocol_disagree"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Removing the entry means a user who disagreed is asked again on the next
                        // call.
                        preferences.edit().remove(ZLUserProtocolUtil.KEY_AGREE_VERSION).apply();
                        ZLLog.getInstance().d("user protocol version " + version + " disagreed");
                        listener.onListener(0);
                    }
                })
                .create();
        // The message view is looked up only after show(), once the dialog's layout has been
        // built.
        dialog.show();
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            // Without LinkMovementMethod the URLSpans would still be drawn, but taps would not
            // open them.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * A link to url when there is one, plain text otherwise.
     */
    private static void appendLink(SpannableStringBuilder message, String text, String url) {
        int start = message.length();
        message.append(text);
        if (!TextUtils.isEmpty(url)) {
            // The span covers only the label just appended; EXCLUSIVE_EXCLUSIVE keeps text
            // appended later, such as the spacer, out of the link.
            message.setSpan(new URLSpan(url), start, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * "" when the string resource is missing.
     */
    private static String getResString(Context context, String name) {
        // Same lookup as in BuglyManager: id 0 means the name is not among this package's string
        // resources.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
