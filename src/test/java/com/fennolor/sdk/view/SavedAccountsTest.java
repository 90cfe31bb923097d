/*
 * Drives the saved-account sign-in page through the shared Player helpers. Accounts are signed in
 * by SMS and the page is reopened. The tests then tap its views by resource name and check three
 * things: the masked names, the account list kept by FennoLorSDK.getAccountInfo(), and the page
 * shown next. Server replies such as a rejected token are arranged through userCentre and
 * restartServer before the tap that meets them.
 */
package com.fennolor.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.view.dialogs.ZLUniversalDialog;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

public class SavedAccountsTest extends Player {
    @Before
    public void setUp() throws Exception {
        init();
    }

    /**
     * Clears the recorded calls first, so awaitCall can only be met by the LOGIN_SUCCESS of this
     * sign-in and not by one left from an earlier step.
     */
    private static void signIn(String phone) {
        calls.clear();
        signInBySms(phone);
        awaitCall("LOGIN_SUCCESS");
    }

    /**
     * Asks the adapter for the row with no view to reuse, so each call gives a new row bound to
     * the adapter's current data; the test calls row() again after every change instead of keeping
     * one.
     */
    private static View row(int index) {
        ListView list = view(screen(), "zl_sdk_again_sign_fragment_account_list");
        return list.getAdapter().getView(index, null, list);
    }

    @Test
    public void listsSwitchesDeletesAndSignsInWithTheSavedToken() throws Exception {
        openSignIn();
        signIn("13900000004");
        openSignIn();
        tapOnScreen("zl_sdk_again_sign_fragment_other_account_login");
        signIn("13900000005");

        openSignIn();
        // The newest account is the one shown, masked to its first three and last four digits:
        // 13900000005 becomes 139****0005.
        assertEquals("139****0005", text(screen(), "zl_sdk_again_sign_fragment_account_name"));
        ListView list = view(screen(), "zl_sdk_again_sign_fragment_account_list");
        assertEquals(View.INVISIBLE, list.getVisibility());
        tapOnScreen("zl_sdk_again_sign_fragment_account_side");
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row 0 is the newest account and row 1 the older 13900000004.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("139****0004", text(row(1), "zl_sdk_again_sign_item_account_name"));
        // Picking a row makes it the current account and folds the list away again.
        row(1).performClick();
        assertEquals("139****0004", text(screen(), "zl_sdk_again_sign_fragment_account_name"));
        assertEquals(View.INVISIBLE, list.getVisibility());
        // Cleared so the account read next comes from the sign-in made by this tap.
        calls.clear();
        tapOnScreen("zl_sdk_again_sign_fragment_login");
        assertEquals("139****0004", signedInAccount().getString("showname"));

        openSignIn();
        // The reopened page has its own list view, so the reference is looked up again.
        list = view(screen(), "zl_sdk_again_sign_fragment_account_list");
        tapOnScreen("zl_sdk_again_sign_fragment_account_part");
        // Row 0 is now 13900000004, the account signed in last.
        tap(row(0), "zl_sdk_again_sign_item_account_delete");
        assertEquals(string("plugin_tip_msg"), text(dialog(), "zl_sdk_universal_content"));
        // Cancelling the confirmation keeps both saved accounts.
        tap(dialog(), "zl_sdk_universal_cancel_btn");
        assertEquals(2, FennoLorSDK.getAccountInfo().getAccountList().size());
        tap(row(0), "zl_sdk_again_sign_item_account_delete");
        tap(dialog(), "zl_sdk_universal_confirm_btn");
        // Confirming removes the row, and the page falls back to the remaining account.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("139****0005", text(screen(), "zl_sdk_again_sign_fragment_account_name"));
        tap(row(0), "zl_sdk_again_sign_item_account_delete");
        tap(dialog(), "zl_sdk_universal_confirm_btn");
        assertTrue(FennoLorSDK.getAccountInfo().getAccountList().isEmpty());
        // With the last account deleted, the page gives way to the first sign-in page, checked by
        // finding its phone field.
        view(screen(), "zl_sdk_first_sign_fragment_phone_edit");
    }

    @Test
    public void aRejectedTokenLeavesTheOtherSavedAccountsOnTheSamePage() throws Exception {
        openSignIn();
        signIn("13900000002");
        openSignIn();
        tapOnScreen("zl_sdk_again_sign_fragment_other_account_login");
        signIn("13900000003");
        // token invalid (10004): the account is dropped and the saved accounts page comes back
        userCentre("refresh");
        openSignIn();
        // Signs in with the token of the account shown, 13900000003, the newest.
        tapOnScreen("zl_sdk_again_sign_fragment_login");
        await("the token-invalid toast", () -> string("zl_sdk_token_invalid_error_tips").equals(toast()));
        // Only the account whose token was rejected is gone; with another one left, the page stays
        // on the saved accounts rather than opening the first page.
        assertEquals(1, FennoLorSDK.getAccountInfo().getAccountList().size());
        assertEquals("139****0002", text(screen(), "zl_sdk_again_sign_fragment_account_name"));
    }

    @Test
    public void quickStartSignsInWithTheSavedTokenOrOpensTheFirstPage() throws Exception {
        // With no saved account, quickStart opens the first sign-in page.
        FennoLorSDK.quickStart(game);
        await("the first sign-in page", () -> screen() != null);
        signIn("13900000008");
        // Logging out keeps the account saved, so the next quickStart finds its token.
        FennoLorSDK.logout();
        assertFalse(FennoLorSDK.getAccountInfo().isLogined());

        calls.clear();
        FennoLorSDK.quickStart(game);
        // The saved token signs in directly: the login reaches the game and no page is shown.
        assertEquals("139****0008", signedInAccount().getString("showname"));
        assertNull(screen());
        assertTrue(FennoLorSDK.getAccountInfo().isLogined());
    }

    @Test
    public void signsInOnThePcByQrCode() {
        openSignIn();
        signIn("13900000009");
        // A new code from the server goes in the uuid value of the scanned link.
        String pcCode = server.newPcLoginCode();
        FennoLorSDK.winLoginStart("https://pc.example/login?uuid=" + pcCode);
        await("the PC sign-in question", () -> dialog() instanceof ZLUniversalDialog
                && string("plugin_tip_pc_login_msg").equals(text(dialog(), "zl_sdk_universal_content")));
        tap(dialog(), "zl_sdk_universal_confirm_btn");
        // The dialog closing marks the end of the PC sign-in.
        await("the PC token sign-in", () -> dialog() == null);
        // the code is used up now
        FennoLorSDK.winLoginStart("https://pc.example/login?uuid=" + pcCode);
        // A second scan of the same code ends in the used-code toast.
        await("the used-code toast", () -> string("win_login_scan_hasbeen_login_error").equals(toast()));
    }

    @Test
    public void errorRepliesSendBackToSignInOrFetchANewSig() throws Exception {
        openSignIn();
        signIn("13900000000");
        AccountKey account = FennoLorSDK.getAccountInfo().getCurAccount();
        Map<String, String> saved = FennoLorSDK.getAccountInfo().getAccountMap(account);
        // a saved account without a token: the password page, and no loading dialog left over it
        saved.put("token", "");
        // The edited entry is stored back under the same account type, so the next token sign-in
        // finds an empty token.
        FennoLorSDK.getAccountInfo().saveAccountInfo(account.getAccountType(), saved);
        openSignIn();
        tapOnScreen("zl_sdk_again_sign_fragment_login");
        assertEquals(string("info_msg_token_outofdate"), toast());
        view(screen(), "zl_sdk_account_sign_fragment_password_edit");
        assertNull(dialog());
        // Back from the password page and through the other-account link, the same number is
        // signed in again to get a valid token.
        tapOnScreen("zl_sdk_account_sign_fragment_back_btn");
        tapOnScreen("zl_sdk_again_sign_fragment_other_account_login");
        signIn("13900000000");

        // token invalid (10004): the account is dropped and the first page opens
        userCentre("refresh");
        openSignIn();
        tapOnScreen("zl_sdk_again_sign_fragment_login");
        await("the token-invalid toast", () -> string("zl_sdk_token_invalid_error_tips").equals(toast()));
        // The only saved account was dropped, so there is no account to fall back to and the first
        // page opens.
        assertTrue(FennoLorSDK.getAccountInfo().getAccountList().isEmpty());
        view(screen(), "zl_sdk_first_sign_fragment_phone_edit");

        // sig invalid (10038): the SDK fetches a new sig, and the next try works
        restartServer();
        // Kept to tell when the SDK has stored a different sig.
        String oldSig = FennoLorSDK.getLocalSignature();
        tapOnScreen("zl_sdk_first_sign_fragment_pact_part");
        typeOnScreen("zl_sdk_first_sign_fragment_phone_edit", "13800000001");
        tapOnScreen("zl_sdk_first_sign_fragment_get_verified_btn");
        // The sig changing shows the SDK has fetched a new one; the toast and the non-empty check
        // follow from that.
        await("a new sig", () -> !FennoLorSDK.getLocalSignature().equals(oldSig));
        assertEquals(string("sig_invalid"), toast());
        assertNotEquals("", FennoLorSDK.getLocalSignature());
        // A second tap on the same button now gets the code sent to 13800000001.
        codeSentTo("13800000001", () -> tapOnScreen("zl_sdk_first_sign_fragment_get_verified_btn"));
    }
}
