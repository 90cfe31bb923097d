/*
 * Checks the two dialogs that can stand between a sign-in and the game: the real-name dialog and
 * the question to withdraw a pending account deletion. setUp opens the sign-in page before every
 * test. Each test reads back the dialog, the toasts and the recorded calls through the Player
 * helpers.
 */
package com.fennolor.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.view.dialogs.ZLCommonRealNameAuthDialog;
import com.fennolor.sdk.view.dialogs.ZLUniversalDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class SignInDialogsTest extends Player {
    @Before
    public void setUp() throws Exception {
        init();
        openSignIn();
    }

    private static void awaitRealNameDialog() {
        await("the real-name dialog", () -> dialog() instanceof ZLCommonRealNameAuthDialog);
    }

    @Test
    public void realNameDialogCancelsClosesOrVerifiesTheName() throws Exception {
        signInBySms("13700000001");
        awaitRealNameDialog();
        // Submitting with the fields empty only shows the name tip; the dialog stays open for the
        // cancel tap.
        tap(dialog(), "zl_common_sdk_real_name_auth_submit_btn");
        assertEquals(string("zl_common_sdk_real_name_auth_name_tip"), toast());
        tap(dialog(), "zl_common_sdk_real_name_auth_cancel_btn");
        // Cancel closes just the dialog; the saved-account page is still there for the next login
        // tap.
        assertNull(dialog());
        tapOnScreen("zl_sdk_again_sign_fragment_login");
        awaitRealNameDialog();
        // Close, unlike cancel, shuts the whole sign-in: no page and no LOGIN_SUCCESS, but a
        // LOGIN_WINDOWS_CLOSE call.
        tap(dialog(), "zl_common_sdk_real_name_auth_close_btn");
        assertNull(screen());
        assertNull(call("LOGIN_SUCCESS"));
        assertNotNull(call("LOGIN_WINDOWS_CLOSE"));

        openSignIn();
        tapOnScreen("zl_sdk_again_sign_fragment_login");
        awaitRealNameDialog();
        type(dialog(), "zl_common_sdk_real_name_auth_name_edit", "张三");
        type(dialog(), "zl_common_sdk_real_name_auth_identity_edit", "11010519491231002X");
        tap(dialog(), "zl_common_sdk_real_name_auth_submit_btn");
        // After a name and number are given, the sign-in completes and the account's usertype has
        // bit 0x20 set.
        JSONObject account = signedInAccount();
        assertEquals(0x20, account.getInt("usertype") & 0x20);
    }

    /** Signs in with the saved token of an account whose deletion is pending: the withdraw question. */
    private static void signInWhileDeletionPending() throws Exception {
        userCentre("delete");
        FennoLorSDK.logout();
        openSignIn();
        // Cleared so a LOGIN_SUCCESS from the earlier sign-in is not taken for one from this tap.
        calls.clear();
        tapOnScreen("zl_sdk_again_sign_fragment_login");
        await("the deletion question", () -> dialog() instanceof ZLUniversalDialog
                && string("zl_sdk_account_cancel_delete_tip").equals(text(dialog(), "zl_sdk_universal_content")));
    }

    @Test
    public void deletionWithdrawDialogWithdrawsOrKeepsTheDeletion() throws Exception {
        signInBySms("13900000006");
        awaitCall("LOGIN_SUCCESS");
        signInWhileDeletionPending();
        // Confirming withdraws the deletion and the sign-in goes on to LOGIN_SUCCESS.
        tap(dialog(), "zl_sdk_universal_confirm_btn");
        awaitCall("LOGIN_SUCCESS");
        assertTrue(FennoLorSDK.getAccountInfo().isLogined());

        // The account is signed in again, so the deletion can be requested once more for the
        // declining branch.
        signInWhileDeletionPending();
        tap(dialog(), "zl_sdk_universal_cancel_btn");
        // Declining keeps the deletion: the account is signed out and removed from the saved list,
        // the first page opens, and no LOGIN_SUCCESS is sent.
        assertFalse(FennoLorSDK.getAccountInfo().isLogined());
        assertTrue(FennoLorSDK.getAccountInfo().getAccountList().isEmpty());
        view(screen(), "zl_sdk_first_sign_fragment_phone_edit");
        assertNull(call("LOGIN_SUCCESS"));
    }
}
