/*
 * Shows the user-protocol dialog through ZLUserProtocolManager, presses its buttons, and checks
 * the listener's answers and the version that ZLUserProtocolUtil stores. A refusal stores nothing,
 * so the dialog appears again next time. Agreeing stores the version, and a later activity is then
 * answered without a dialog. A finishing activity gets neither a dialog nor an answer.
 */
package com.zalmemex.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.zalmemex.protocol.listeners.ZLUserProtocolListener;
import com.zalmemex.protocol.utils.ZLUserProtocolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZLUserProtocolManagerTest {
    private final List<Integer> answers = new ArrayList<>();
    private final ZLUserProtocolListener listener = new ZLUserProtocolListener() {
        @Override
        public void onListener(int isAgree) {
            answers.add(isAgree);
        }
    };

    /**
     * The shadow is reset first, so a null return means this call showed no dialog rather than
     * finding an older one.
     */
    private AlertDialog show(Activity activity) {
        ShadowAlertDialog.reset();
        ZLUserProtocolManager.showZLUserProtocolDialog(activity, new HashMap<String, String>(), listener);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * AlertDialog buttons hand their click to a handler on the main looper, so idling it runs the
     * button's work before the asserts.
     */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void disagreeAsksAgainAndAgreeIsRemembered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = show(activity);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // The message is expected to be Spanned text with exactly two URLSpan links, the first
        // pointing at the zl_sdk_http_agreement_url string resource.
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.getText().length(), URLSpan.class);
        assertEquals(activity.getString(activity.getResources().getIdentifier("zl_sdk_http_agreement_url", "string",
                activity.getPackageName())), links[0].getURL());
        assertEquals(2, links.length);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The refusal leaves the stored version empty and is reported to the listener as 0.
        assertEquals("", ZLUserProtocolUtil.getUserProtocolVersion(activity));

        press(show(activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals("1.0", ZLUserProtocolUtil.getUserProtocolVersion(activity));
        // agreed to this version: a later activity is answered at once, without a dialog
        assertNull(show(Robolectric.buildActivity(Activity.class).setup().get()));
        // 0 for the refusal, 1 for the agreement, and 1 again for the later activity answered at
        // once.
        assertEquals(List.of(0, 1, 1), answers);
    }

    @Test
    public void finishingActivityGetsNoDialogAndNoAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.finish();
        assertNull(show(activity));
        assertTrue(answers.isEmpty());
        // Nothing is stored for a finishing activity, so the next show would still ask.
        assertEquals("", ZLUserProtocolUtil.getUserProtocolVersion(activity));
    }
}
