/*
 * Obtains the device's OAID through the MSA identifier library and reports the outcome to an
 * AppIdsListener as a string map. getDeviceIds first initialises the library's certificate, either
 * from a PEM string the caller passes or from an asset named after the package. When the asset
 * route fails, it downloads the certificate on a background thread, caches it in app storage and
 * calls getDeviceIds again with that content. It then sets a timeout and starts the library with
 * this object as callback, and onSupport turns the supplied ids into a "state" code, adding "oaId"
 * only for a usable id.
 */
package com.fennolor.sdk.core.open;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.fennolor.sdk.core.util.HttpRequestUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MSAHelper implements IIdentifierListener {

    public static final String TAG = "MSAHelper";
    /**
     * Passed to InitSdk as its log switch; callers can change it before calling getDeviceIds.
     */
    public boolean isSDKLogOn = true;
    /**
     * Only compared with the library's SDK_VERSION_CODE in the constructor; a mismatch logs a
     * warning but construction continues.
     */
    public static final int HELPER_VERSION_CODE = 20230202;

    private final AppIdsListener appIdsListener;
    /**
     * Set from InitCert's result; once true, later getDeviceIds calls skip certificate setup
     * entirely, ignoring any certPem passed in.
     */
    private boolean isCertInit = false;
    // SDK证书文件，开发者使用时需要确保证书文件名称正确
    public static final String CERT_FILE_NAME_SUFFIX = ".cert.pem";

    /**
     * Static, so instances built after the first one has loaded the native library skip
     * System.loadLibrary.
     */
    private static boolean isLoadSoLibrary = false;

    /**
     * Matches a whole string that starts and ends with '0' with only '0' or '-' between, e.g.
     * "00000000-0000-0000-0000-000000000000"; at least three characters are needed, so "00" does
     * not match.
     */
    private static final String regularRules = "^0[0\\-]+0$";

    /**
     * Download base for the certificate; the package name and CERT_FILE_NAME_SUFFIX are appended,
     * so package com.example.app yields a file named com.example.app.cert.pem.
     */
    public static final String CERT_FILE_URL_ADDRESS = "https://res.vendor.example/ocert/";

    public MSAHelper(AppIdsListener appIdsListener) {

        if (!isLoadSoLibrary) {
            System.loadLibrary("msaoaidsec");
            isLoadSoLibrary = true;
        }

        if (MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE) {
            Log.w(TAG, "OAID SDK version not match.");
        }

        this.appIdsListener = appIdsListener;
    }

    /**
     * 主要获取手机序列号标识符的接口，返回参数表：oaid：移动安全联盟标识符
     */
    public void getDeviceIds(Context context) {
        // Requests all three ids with a null PEM, so the certificate comes from the assets file
        // and, failing that, from the network.
        getDeviceIds(context, true,true,true, null);
    }
    public void getDeviceIds(Context context,
                             boolean isGetOAID, boolean isGetVAID, boolean isGetAAID,
                             String certPem) {

        // Without a listener no result can be delivered, so nothing is initialised.
        if (appIdsListener == null) {
            Log.w(TAG, "getDeviceIds appIdsListener is null");
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        if (!isCertInit) {
            try {
                if (certPem != null) {
                    // 通过直接传参调用
                    Log.d(TAG, "getDeviceIds InitCert inner start");
                    isCertInit = MdidSdkHelper.InitCert(context, certPem);
                } else {
                    // 通过Assets文件添加
                    Log.d(TAG, "getDeviceIds InitCert assets start");
                    // loadPemFromAssetFile returns "" when the asset is missing, so InitCert is
                    // still called and the failure shows up as isCertInit staying false.
                    isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, context.getPackageName() + CERT_FILE_NAME_SUFFIX));
                }
            } catch (Error e) {
                // Catching Error rather than Exception covers failures thrown from the native
                // side; the listener receives state 1.
                Log.w(TAG, "getDeviceIds initCert error exception", e);
                params.put("state", String.valueOf(1));
                appIdsListener.onListener(params);
                return;
            }

            // Only the asset route falls back to the network; when certPem was given, including
            // the downloaded copy, a failed init goes on to InitSdk, so the download is not
            // repeated in a loop.
            if (!isCertInit && certPem == null){
                Log.w(TAG, "getDeviceIds: cert init failed");
                // 获取不成功加载网络接口证书
                String certUrl = CERT_FILE_URL_ADDRESS + context.getPackageName() + CERT_FILE_NAME_SUFFIX;
                // Returns at once; the retried call, and so the listener, runs later on
                // httpLoadCert's thread.
                httpLoadCert(context, isGetOAID, isGetVAID, isGetAAID, certUrl);
                return;
            }
        }

        // A failure here is reported as state 2.
        try {
            // 设置方法的最大超时时间为5秒(如不设置将有可能导致线程阻塞)
            MdidSdkHelper.setGlobalTimeout(5000L);
        } catch (Error e) {
            Log.w(TAG, "getDeviceIds setGlobalTimeout error exception", e);
            params.put("state", String.valueOf(2));
            appIdsListener.onListener(params);
            return;
        }

        int ret;
        // Passing this makes onSupport the library's callback; a thrown Error is reported as state
        // 3.
        try {
            // 调取获取联盟标识符API
            ret = MdidSdkHelper.InitSdk(context, isSDKLogOn, isGetOAID, isGetVAID, isGetAAID, this);
        } catch (Error e) {
            Log.w(TAG, "getDeviceIds initSdk error exception", e);
            params.put("state", String.valueOf(3));
            appIdsListener.onListener(params);
            return;
        }

        // 接口调用失败时以空的supplier回调
        IdSupplier idSupplier = new IdSupplierImpl();
        // Codes 1008614 and 1008610 only log and make no callback here. The named failure codes
        // call onSupport with an empty IdSupplierImpl, so the listener still receives a result. An
        // unknown code only logs, so the listener gets nothing from this call.
        if (ret == 1008614) {
            Log.i(TAG, "result delay (async)");
        }
        else if (ret == 1008615) {
            Log.w(TAG, "sdk call error");
            onSupport(idSupplier);
        }
        else if (ret == 1008610) {
            Log.i(TAG, "result ok (sync)");
        }
        else if (ret == 1008616) {
            Log.w(TAG, "cert not init or check not pass");
            onSupport(idSupplier);
        }
        else if (ret == 1008612) {
            Log.w(TAG, "device not supported");
            onSupport(idSupplier);
        }
        else if (ret == 1008613) {
            Log.w(TAG, "failed to load config file");
            onSupport(idSupplier);
        }
        else if (ret == 1008611) {
            Log.w(TAG, "manufacturer not supported");
            onSupport(idSupplier);
        }
        else {
            Log.w(TAG, "getDeviceIds: unknown code: " + ret);
        }
    }

    // 从网络接口加载到缓存文件
    private void httpLoadCert(final Context context,
                              final boolean isGetOAID, final boolean isGetVAID, final boolean isGetAAID,
                              final String urlAddress) {
        Log.d(TAG, "httpLoadCert start");
        new Thread() {
            @Override
            public void run() {
                // The cache is files/cert/<package>.cert.pem in the app's private storage.
                File cacheFileDir = new File(context.getFilesDir().getAbsolutePath() + File.separator + "cert");
                if (!cacheFileDir.exists()) {
                    cacheFileDir.mkdirs();
                }
                File cacheFile = new File(cacheFileDir.getAbsolutePath() + File.separator + context.getPackageName() + CERT_FILE_NAME_SUFFIX);
                // 访问API获取到文件内容
                String readContentResult = HttpRequestUtil.sendGetRequest(urlAddress);
                    // The old copy is deleted only when a non-empty body arrived, so a failed
                    // download falls back to any previously cached certificate.
                    if (!TextUtils.isEmpty(readContentResult) && cacheFile.exists()) {
                        cacheFile.delete();
                    }

                if (!TextUtils.isEmpty(readContentResult)) {
                    try{
                        FileOutputStream outputStream = new FileOutputStream(cacheFile);
                        // getBytes uses the platform default charset.
                        outputStream.write(readContentResult.getBytes());
                        outputStream.close();
                    } catch (FileNotFoundException e) {
                        Log.w(TAG, "httpLoadCert FileNotFoundException", e);
                    } catch (IOException e) {
                        Log.w(TAG, "httpLoadCert IOException", e);
                    }
                }

                // 加载缓存文件中的证书
                String innerFileContent = loadPemFromInnerFile(cacheFile.getAbsolutePath());
                // 再次调用获取标识符ID
                getDeviceIds(context, isGetOAID, isGetVAID, isGetAAID, innerFileContent);
                Log.d(TAG, "httpLoadCert end");
            }
        }.start();
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        if (appIdsListener == null) {
            Log.w(TAG, "onSupport appIdsListener is null");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // A null supplier is reported as state 4.
        if (idSupplier == null) {
            Log.w(TAG, "onSupport supplier is null");
            params.put("state", String.valueOf(4));
            appIdsListener.onListener(params);
            return;
        }

        boolean support = idSupplier.isSupported();
        boolean isLimited = idSupplier.isLimited();
        String oaid = idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid = idSupplier.getAAID();

        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(support ? "true" : "false").append("\n");
        builder.append("limit: ").append(isLimited ? "true" : "false").append("\n");
        builder.append("OAID: ").append(oaid).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");

        Log.d(TAG, "onSupport: ids: \n" + builder.toString());

        // 全零的oaid视为无效值
        Pattern p = Pattern.compile(regularRules);
        Matcher matcher = p.matcher(oaid);

        // Supported, not limited and not all zeros gives state 0 plus oaId; every other
        // combination gives state 5 without an id. Example: support true, limited false, oaid
        // "00000000-0000-0000-0000-000000000000" gives state 5.
        if (support) {
            /**
             * 只有支持OAID的情况，才考虑是否限制，以下逻辑为oaid限制判断逻辑。
             */
            if (isLimited) {
                // 无效oaid上传字段为 5，其他为0
                params.put("state", String.valueOf(5));
            } else {
                // Because the pattern is anchored with ^ and $, find succeeds only when the entire
                // oaid matches.
                if (matcher.find()) {
                    params.put("state", String.valueOf(5));
                } else {
                    /**
                     * 这里设备获取到的oaid是非零值，上传oaid并请求服务器。
                     */
                    params.put("state", String.valueOf(0));
                    params.put("oaId", oaid);
                }
            }
        } else {
            /**
             * 设备不支持OAID，不上传oaid。
             */
            params.put("state", String.valueOf(5));
        }

        Log.w(TAG, "onSupport params = " + params.toString());
        // Runs on whichever thread invoked onSupport, which may be the library's thread or
        // httpLoadCert's thread.
        appIdsListener.onListener(params);
    }

    /**
     * 获取assets文件夹的方法
     */
    public static String loadPemFromAssetFile(Context ctx, String assetName) {
        try (InputStream is = ctx.getAssets().open(assetName);
             BufferedReader bf = new BufferedReader(new InputStreamReader(is))) {
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = bf.readLine()) != null) {
                // Each line gets '\n' appended, so the result always ends with a newline and any
                // line terminators become '\n'.
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            Log.w(TAG, "loadPemFromAssetFile failed", e);
        }
        // Read failures yield "", which InitCert receives as the certificate.
        return "";
    }

    /**
     * 获取内部文件文件夹的方法
     */
    public static String loadPemFromInnerFile(String filePath) {
        // Reads by absolute path; used for the certificate cached by httpLoadCert and returns ""
        // when that file is absent.
        try (FileInputStream is = new FileInputStream(filePath);
             BufferedReader bf = new BufferedReader(new InputStreamReader(is))) {
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = bf.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            Log.w(TAG, "loadPemFromInnerFile failed", e);
        }
        return "";
    }


    /**
     * Receives a map with "state" and, only for state 0, "oaId".
     */
    public interface AppIdsListener {
        void onListener(HashMap<String, String> params);
    }
}
