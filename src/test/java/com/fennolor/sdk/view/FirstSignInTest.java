/*
 * Drives the SDK's first sign-in page as a player would, using the Player base class. setUp runs
 * init before openSignIn because opening the page needs the game activity and the initialised SDK
 * that init provides. Each test taps and types on views found by their resource id names. It then
 * checks toasts, dialogs, the callbacks recorded in calls, and state read back from FennoLorSDK.
 * The tests cover SMS sign-in with its agreement and input checks, TapTap sign-in, the hidden
 * device-id dialog on the logo, and the agreement and privacy links.
 */
package com.fennolor.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.TapLoginHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

public class FirstSignInTest extends Player {
    @Before
    public void setUp() throws Exception {

        init();
        openSignIn();
    }

    @Test
    public void signsInBySmsCodeAfterTheChecks() throws Exception {
        String phone = "13900000001";
        // The agreement is not ticked yet, so both the code request and the login are refused with
        // the same note toast before the phone number is looked at.
        typeOnScreen("zl_sdk_first_sign_fragment_phone_edit", phone);
        tapOnScreen("zl_sdk_first_sign_fragment_get_verified_btn");
        assertEquals(string("zl_sdk_first_sign_pact_note_text"), toast());
        tapOnScreen("zl_sdk_first_sign_fragment_login_btn");
        assertEquals(string("zl_sdk_first_sign_pact_note_text"), toast());

        // The checkbox's drawable is the only sign of the tick, so the test compares the drawable
        // reference before and after tapping the agreement row.
        ImageView box = view(screen(), "zl_common_sdk_first_sign_protocol_check_box");
        Object unticked = box.getDrawable();
        tapOnScreen("zl_sdk_first_sign_fragment_pact_part");
        assertTrue(box.getDrawable() != unticked);
        // A four-digit number fails the phone check, and the code request ends with the phone
        // error toast.
        typeOnScreen("zl_sdk_first_sign_fragment_phone_edit", "1234");
        tapOnScreen("zl_sdk_first_sign_fragment_get_verified_btn");
        assertEquals(string("zl_sdk_phone_error_tips"), toast());

        typeOnScreen("zl_sdk_first_sign_fragment_phone_edit", phone);
        // codeSentTo notes the server's last message to this number before the tap and waits for a
        // different one, so the code belongs to this request.
        String code = codeSentTo(phone, () -> tapOnScreen("zl_sdk_first_sign_fragment_get_verified_btn"));
        awaitToast("get_phone_verification_code_success");
        // After a successful request the button shows a countdown, so its label contains digits.
        assertTrue(text(screen(), "zl_sdk_first_sign_fragment_get_verified_btn").matches(".*\\d+.*"));
        // The code field is still empty, so login is refused with the code error toast.
        tapOnScreen("zl_sdk_first_sign_fragment_login_btn");
        assertEquals(string("zl_sdk_verify_code_error_tips"), toast());

        typeOnScreen("zl_sdk_first_sign_fragment_verified_edit", code);
        tapOnScreen("zl_sdk_first_sign_fragment_login_btn");
        // signedInAccount waits for LOGIN_SUCCESS and parses the accountinfo JSON nested inside
        // the callback data.
        JSONObject account = signedInAccount();
        // The shown name keeps the first three and last four digits and stars the middle four:
        // 13900000001 becomes 139****0001.
        assertEquals("139****0001", account.getString("showname"));
        assertEquals(FennoLorSDK.getAccessToken(), account.getString("token"));
        assertEquals(0x22, account.getInt("usertype"));
        // After login the sign-in screen has finished, and idle has destroyed it, so no sign-in
        // screen is on top.
        assertNull(screen());
        // the welcome banner
        assertEquals("139****0001", text(dialog(), "text_username"));
        assertEquals(string("start_sdk_welcome_login"), text(dialog(), "text_login_tip"));
        // Advancing the main looper's clock by two seconds lets the banner dismiss itself without
        // a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(dialog());
    }

    @Test
    public void tapTapSignInNeedsTheAgreementAndTheTapTapClient() throws Exception {
        assertEquals(View.VISIBLE, view(screen(), "zl_sdk_first_sign_fragment_taptap_part").getVisibility());
        tapOnScreen("zl_sdk_first_sign_fragment_taptap_part");
        assertEquals(string("zl_sdk_first_sign_pact_note_text"), toast());
        tapOnScreen("zl_sdk_first_sign_fragment_pact_part");
        tapOnScreen("zl_sdk_first_sign_fragment_taptap_part");
        // the stand-in answers as a device without the TapTap client
        assertTrue(toast().startsWith("TapTap authorization failed. cause: "));
        // The failed authorization signs nobody in: no LOGIN_SUCCESS callback was recorded.
        assertNull(call("LOGIN_SUCCESS"));

        // Installing a package named TapLoginHelper.TAPTAP_PACKAGE makes the package manager
        // report the client as present, so the next tap goes on to authorization.
        PackageInfo tapTap = new PackageInfo();
        tapTap.packageName = TapLoginHelper.TAPTAP_PACKAGE;
        shadowOf(game.getPackageManager()).installPackage(tapTap);
        tapOnScreen("zl_sdk_first_sign_fragment_taptap_part");
        AccessToken token = new AccessToken();
        token.kid = "tap-kid-1";
        token.mac_key = "tap-mac-1";
        // Hands the token to TapLoginHelper.onLoginResult the way the client's reply would arrive.
        TapLoginHelper.onLoginResult(token);
        // signed in at the server as a new third-party account, which still has to give its real name
        await("the real-name dialog", () -> dialog() != null);
        // view asserts that the submit button exists, so this line fails if some other dialog is
        // showing.
        view(dialog(), "zl_common_sdk_real_name_auth_submit_btn");
        // Checks that bit 0x10 is set in the current account's type after the TapTap sign-in.
        assertEquals(0x10, FennoLorSDK.getAccountInfo().getCurAccount().getAccountType() & 0x10);
    }

    @Test
    public void tenTapsOnTheLogoRevealAndCopyTheDeviceId() {
        // Nine taps open nothing; the check after them and the tenth tap pin the threshold at
        // exactly ten.
        for (int i = 0; i < 9; i++) {
            tapOnScreen("zl_sdk_first_sign_fragment_logo_icon");
        }
        assertNull(dialog());
        tapOnScreen("zl_sdk_first_sign_fragment_logo_icon");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        String deviceId = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertFalse(deviceId.isEmpty());
        // The dialog text starts with the copied id, then the copied note in parentheses on its
        // own line, then a line beginning with SVN:.
        assertTrue(text(dialog(), "zl_sdk_universal_content").startsWith(deviceId + "\n(" + string("zl_sdk_info_text_copied") + ")\nSVN:"));
        tap(dialog(), "zl_sdk_universal_confirm_btn");
        assertNull(dialog());
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheBuiltInBrowser() {
        tapOnScreen("zl_sdk_first_sign_fragment_user_protocol");
        // The link opens a dialog holding a WebView. The shadow reports the last URL it loaded,
        // which must be the URL init set with setHttpAgreementUrl.
        assertEquals(AGREEMENT_URL, shadowOf(find(dialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        dialog().dismiss();
        tapOnScreen("zl_sdk_first_sign_fragment_user_private");
        assertEquals(PRIVACY_URL, shadowOf(find(dialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        // The sign-in screen's fragment back stack still holds a single entry after both links.
        assertEquals(1, screen().getSupportFragmentManager().getBackStackEntryCount());
    }
}
