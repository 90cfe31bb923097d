/*
 * Walks the SDK's sign-in screens with Player's helpers, which tap, type, read toasts and fetch
 * sent codes, against the local server. openPasswordPageOfAnAccount creates an account by SMS
 * sign-in, logs out and navigates to the password page. resetAndSignIn then runs the
 * forgot-password page, including a mismatched confirmation, and signs in with the new password,
 * returning the signed-in account JSON. The tests check the masked showname the server returns.
 */
package com.fennolor.sdk.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.fennolor.sdk.plugin.FennoLorSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class AccountSignInTest extends Player {
    @Before
    public void setUp() throws Exception {
        init();
        openSignIn();
    }

    /** Signs in by SMS code (the account exists then), comes back later and opens the password page. */
    private void openPasswordPageOfAnAccount(String phone) {
        signInBySms(phone);
        // Waits for the LOGIN_SUCCESS callback, so the account exists before logout.
        awaitCall("LOGIN_SUCCESS");
        FennoLorSDK.logout();
        openSignIn();
        // These taps lead from the returning-account screen to the account page, with the
        // agreement ticked before the account tap.
        tapOnScreen("zl_sdk_again_sign_fragment_other_account_login");
        tapOnScreen("zl_sdk_first_sign_fragment_pact_part");
        tapOnScreen("zl_sdk_first_sign_fragment_account_part");
    }

    /** Resets the password with the code sent to the phone or address, then signs in with it. */
    private JSONObject resetAndSignIn(String account) throws Exception {
        tapOnScreen("zl_sdk_account_sign_fragment_forget_password");
        if (account.contains("@")) {
            tapOnScreen("zl_sdk_reset_password_fragment_email_normal");
            TextView address = view(screen(), "zl_sdk_reset_password_fragment_account_edit");
            // Choosing email changes the field's hint, which is checked so a page stuck in phone
            // mode is caught.
            assertEquals(string("zl_sdk_reset_password_email_hint"), address.getHint().toString());
        }
        typeOnScreen("zl_sdk_reset_password_fragment_account_edit", account);
        // codeSentTo runs the tap and returns the code the server sent to that account.
        String code = codeSentTo(account, () -> tapOnScreen("zl_sdk_reset_password_fragment_verified_btn"));
        awaitToast(account.contains("@") ? "get_email_verification_code_success" : "get_phone_verification_code_success");
        typeOnScreen("zl_sdk_reset_password_fragment_verified_edit", code);
        typeOnScreen("zl_sdk_reset_password_fragment_new_password_edit", "secret12");
        // The confirmation differs on purpose, so the page must refuse with
        // error_msg_differ_password before the matching retry.
        typeOnScreen("zl_sdk_reset_password_fragment_confirm_password_edit", "secret13");
        tapOnScreen("zl_sdk_reset_password_fragment_submit_change_btn");
        assertEquals(string("error_msg_differ_password"), toast());
        typeOnScreen("zl_sdk_reset_password_fragment_confirm_password_edit", "secret12");
        tapOnScreen("zl_sdk_reset_password_fragment_submit_change_btn");
        awaitToast("info_msg_change_succeed");

        // Cleared so callbacks from the reset flow do not count toward the sign-in below.
        calls.clear();
        typeOnScreen("zl_sdk_account_sign_fragment_account_edit", account);
        typeOnScreen("zl_sdk_account_sign_fragment_password_edit", "secret12");
        tapOnScreen("zl_sdk_account_sign_fragment_login_btn");
        return signedInAccount();
    }

    @Test
    public void resetsThePasswordByPhoneAndSignsInWithIt() throws Exception {
        openPasswordPageOfAnAccount("13900000002");
        // A bare name is neither a phone number nor an email, so sign-in is refused with a toast.
        typeOnScreen("zl_sdk_account_sign_fragment_account_edit", "player");
        tapOnScreen("zl_sdk_account_sign_fragment_login_btn");
        assertEquals(string("zl_sdk_phone_or_email_error_tips"), toast());
        // The server hides the middle four digits: 13900000002 shows as 139****0002.
        assertEquals("139****0002", resetAndSignIn("13900000002").getString("showname"));
    }

    @Test
    public void resetsThePasswordByEmailAndSignsInWithIt() throws Exception {
        openPasswordPageOfAnAccount("13900000007");
        // Binds an email to the account through the user centre, so the email reset has an account
        // to find.
        userCentre("bindemail", "email", "player7@example.com");
        assertEquals("139****0007", resetAndSignIn("player7@example.com").getString("showname"));
    }

    @Test
    public void registersByCodeOnceTheAgreementIsTicked() throws Exception {
        tapOnScreen("zl_sdk_first_sign_fragment_pact_part");
        tapOnScreen("zl_sdk_first_sign_fragment_account_part");
        tapOnScreen("zl_sdk_account_sign_fragment_once_register");
        String phone = "13900000003";
        typeOnScreen("zl_sdk_account_register_fragment_account_edit", phone);
        String code = codeSentTo(phone, () -> tapOnScreen("zl_sdk_account_register_fragment_get_verified_btn"));
        typeOnScreen("zl_sdk_account_register_fragment_verified_edit", code);
        // This first tap leaves the register page's agreement unticked, so registering is refused
        // with the agreement note; the second tap ticks it.
        tapOnScreen("zl_sdk_account_register_fragment_pact_part");
        tapOnScreen("zl_sdk_account_register_fragment_register_login_btn");
        assertEquals(string("zl_sdk_first_sign_pact_note_text"), toast());
        tapOnScreen("zl_sdk_account_register_fragment_pact_part");
        tapOnScreen("zl_sdk_account_register_fragment_register_login_btn");
        JSONObject account = signedInAccount();
        assertEquals("139****0003", account.getString("showname"));
    }
}
