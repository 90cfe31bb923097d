/*
 * Checks that FennoLorSDK.pay with no signed-in account fails without going further. It clears the
 * static account, calls pay with a full order, and idles the main looper so the posted answer
 * runs. It then expects exactly one PAY_FAIL carrying the order id and the not-logged-in error
 * code.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayBeforeInitTest {

    @Test
    public void payBeforeInitReportsUserNotLoggedIn() {
        // mAccountInfo is static; clearing it keeps an earlier sign-in in the same process from
        // affecting this test.
        FennoLorSDK.mAccountInfo = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<HashMap<String, String>> results = new ArrayList<>();
        FennoLorSDK.pay(activity, "p1", "Gems", "order-1", "6", "CNY", "s1", "https://127.0.0.1/cb", "7", "", new ZLPayCallbackListener() {
            @Override
            public void onResponse(ZLSDKStatusCode code, HashMap<String, String> params) {
                // If the callback never runs, results stays empty and the size check below fails.
                assertEquals(ZLSDKStatusCode.PAY_FAIL, code);
                results.add(params);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals("order-1", results.get(0).get("orderId"));
        assertEquals(ZLPayCallbackListener.PayErrorCodeEnum.PAY_USER_NOT_LOGIN.getValue(), results.get(0).get("errorCode"));
    }
}
