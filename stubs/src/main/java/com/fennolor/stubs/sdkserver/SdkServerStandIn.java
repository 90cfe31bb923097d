package com.fennolor.stubs.sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's sign-in and billing server (the host behind the zl_sdk_server_* URLs): an HTTPS server on the
 * loopback address that answers the SDK's form POSTs with flat JSON ("retcode" "0" on success; /service/code/verify
 * answers "rescode" and "messige") and serves the plain cashier and user-centre pages its WebViews load.
 * All state lives in memory; every sig, token, rand, code, openid and bill id is random.
 *
 * App table: app 100001. Its app key is the RSA public key whose private half is the resource
 * sdkserver/appkey-private.pem; /api/sig compares the key sent with it, and passwd / rand_sign are decrypted with it.
 * Its WeChat pay app is wx0000000000100001 (merchant 1900100001), its QQ wallet app 1100100001 (merchant 1900200001,
 * so callbackScheme qwallet1100100001), its Alipay partner 2088000000100001. The merchant keys are made at start.
 *
 * Accounts: the first captcha login of a cellphone creates one (usertype 2, showtype 2), the first TapTap login of a
 * third_authcode/third_token identity another (usertype 0x10, showtype 13). New accounts lack the real-name bit 0x20
 * (the SDK then shows its real-name dialog) except the cellphones 1390000000x and the sandbox ones.
 * Sandbox accounts (usertype 0x2000, the only ones /api/sandboxAccountNotifyAuanyDelivery delivers to) are the
 * cellphones 1380000000x (13800000000 to 13800000009). A password exists after a reset (findpasswd_by_*), an e-mail
 * after binding it in the user-centre page, a pending deletion (cancelApply) after asking for it there.
 * Captcha, password and TapTap logins and the user-centre "refresh" issue a fresh token (the old one then gets 10004);
 * a token login keeps it. The user-centre pages act through GET forms on their own path (act=bindemail, refresh,
 * delete, bindrealname) and hand the result to the app through the "usercenter" bridge (updateTokenToClient,
 * KoreaHTLogoutAccount, close, closeUsercenter); the cashier page calls payment.callPaymentType(alipay|wechatpay|tenpay).
 */
public class SdkServerStandIn {
    private static final String APP_ID = "100001";
    private static final String WECHAT_APP_ID = "wx0000000000100001";
    private static final String WECHAT_MERCHANT_ID = "1900100001";
    private static final String QQ_WALLET_APP_ID = "1100100001";
    private static final String QQ_WALLET_MERCHANT_ID = "1900200001";
    private static final String ALIPAY_PARTNER = "2088000000100001";
    private static final int SIG_LIFE_SECONDS = 7200;
    private static final int MAX_AUTH_COUNT = 3;
    private static final long CAPTCHA_LIFE_MILLIS = 10 * 60 * 1000L;
    private static final long CLOCK_SKEW_SECONDS = 600;
    private static final Pattern SANDBOX_CELLPHONE = Pattern.compile("^1380000000\\d$");
    private static final Pattern REAL_NAME_CELLPHONE = Pattern.compile("^13[89]0000000\\d$");
    private static final Pattern CELLPHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern TRUE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·]{0,18}[\\u4e00-\\u9fa5]$");
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

    private static final class Account {
        String openid, token, username, showname, cellphone = "", email = "", passwordMd5, thirdIdentity;
        int usertype, showtype, authCount;
        boolean cancelApply;
    }

    private static final class Bill {
        String billId, openid, orderId, productId, amount, currency, payType, state, cancelType;
    }

    private record Captcha(String code, long expiresAt) {
    }

    /** A refused request: its retcode, a text for errormsg and any extra fields. */
    private static final class Refusal extends RuntimeException {
        final String code;
        final Map<String, String> extra;

        Refusal(String code, String message, Map<String, String> extra) {
            super(message);
            this.code = code;
            this.extra = extra;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;
    private final RSAPrivateCrtKey appPrivateKey;
    /**
     * Alipay checks a merchant's sign with the public key that merchant registered with it, so
     * signs made with this key pair verify only against its own public half, never at Alipay.
     */
    private final KeyPair alipayMerchantKey;
    /**
     * WeChat Pay checks an app payment sign with the API key set on the merchant platform, so a
     * sign made with this random key is accepted only by a checker holding the same key.
     */
    private final String wechatApiKey = randomHex(16);
    /**
     * QQ wallet likewise keys its HMAC check with the merchant's registered key, and this random
     * key is kept only in this process.
     */
    private final String qqWalletApiKey = randomHex(16);
    private final Map<String, Long> sigExpiries = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> rands = new HashMap<>();
    private final Map<String, Captcha> captchas = new HashMap<>();
    private final Map<String, String> messages = new HashMap<>();
    private final Map<String, Bill> bills = new HashMap<>();
    private final Map<String, String> pcLogins = new HashMap<>();

    private SdkServerStandIn(int port) throws Exception {
        String pem = new String(SdkServerStandIn.class.getResourceAsStream("/sdkserver/appkey-private.pem").readAllBytes(),
                StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
        appPrivateKey = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024, random);
        alipayMerchantKey = generator.generateKeyPair();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream keyStoreFile = new FileInputStream(System.getProperty("sdkserver.keystore", "target/stub-server.p12"))) {
            keyStore.load(keyStoreFile, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, random);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
    }

    public static SdkServerStandIn start(int port) {
        try {
            return new SdkServerStandIn(port);
        } catch (Exception e) {
            throw new IllegalStateException("SDK server stand-in could not start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The last message "sent" to this cellphone or e-mail address, or null. */
    public synchronized String lastMessageTo(String cellphoneOrEmail) {
        return messages.get(cellphoneOrEmail);
    }

    /** A new code as a PC would show it in its QR code ("…uuid=" + this); /service/code/verify accepts it. */
    public synchronized String newPcLoginCode() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        pcLogins.put(uuid, "shown");
        return uuid;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3443;
        SdkServerStandIn standIn = start(port);
        System.out.println("[sdkserver] https://localhost:" + port + " up; PC login code: pclogin?uuid=" + standIn.newPcLoginCode());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            boolean page = path.equals("/get_new_payjsp_with_openid") || path.startsWith("/newusercenter/get");
            if (!exchange.getRequestMethod().equals(page ? "GET" : "POST")) {
                send(exchange, 405, "text/plain", "method not allowed");
                return;
            }
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String host = "https://" + exchange.getRequestHeaders().getFirst("Host");
            synchronized (this) {
                if (page) {
                    send(exchange, 200, "text/html", page(path, params));
                    return;
                }
                Map<String, String> reply;
                try {
                    reply = answer(path, params, host);
                } catch (Refusal refusal) {
                    boolean verify = path.equals("/service/code/verify");
                    reply = new LinkedHashMap<>();
                    reply.put(verify ? "rescode" : "retcode", refusal.code);
                    reply.put(verify ? "messige" : "errormsg", refusal.getMessage());
                    reply.putAll(refusal.extra);
                } catch (Exception e) {
                    reply = Map.of("retcode", "10006", "errormsg", String.valueOf(e));
                }
                if (reply == null) {
                    send(exchange, 404, "text/plain", "no such path");
                } else {
                    send(exchange, 200, "application/json", json(reply));
                }
            }
        }
    }

    private Map<String, String> answer(String path, Map<String, String> params, String host) throws Exception {
        switch (path) {
            case "/api/sig": return sig(params);
            case "/api/get_rand_for_captcha": return rand(params, "cellphone");
            case "/api/get_rand_for_emailcaptcha": return rand(params, "email");
            case "/api/get_sms_captcha": return captcha(params, "cellphone");
            case "/api/get_email_captcha": return captcha(params, "email");
            case "/api/loginwithcaptcha": return loginWithCaptcha(params);
            case "/api/loginwithpasswd": return loginWithPassword(params);
            case "/api/loginwithtoken": return loginWithToken(params);
            case "/api/thirdaccountlogin": return thirdAccountLogin(params);
            case "/api/findpasswd_by_cellphone": return findPassword(params, "cellphone", "smscaptcha");
            case "/api/findpasswd_by_email": return findPassword(params, "email", "emailcaptcha");
            case "/api/bindRealName":
            case "/newusercenter/bindrealname": return bindRealName(checkAccount(params), params.get("truename"), params.get("idcard"));
            case "/usercenter/deleteaccountcancel": return deleteAccountCancel(checkAccount(params));
            case "/api/get_alipay_billid_with_openid": return newBill(params, "alipay", host);
            case "/api/get_wxpay_billid_with_openid": return newBill(params, "wechatpay", host);
            case "/api/get_qqpay_billid_with_openid": return newBill(params, "tenpay", host);
            case "/api/cancel_billid_with_openid": return cancelBill(params);
            case "/api/sandboxAccountNotifyAuanyDelivery": return sandboxDelivery(params);
            case "/service/code/verify": return verifyPcLogin(params);
            default: return null;
        }
    }

    // ---- sig, captcha and login ----

    private Map<String, String> sig(Map<String, String> params) {
        if (!APP_ID.equals(params.get("appid"))) throw refuse("10001", "unknown appid");
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(params.getOrDefault("appkey", ""))));
            if (!key.getModulus().equals(appPrivateKey.getModulus()) || !key.getPublicExponent().equals(appPrivateKey.getPublicExponent())) {
                throw new IllegalArgumentException();
            }
        } catch (Exception e) {
            throw refuse("10040", "appkey invalid");
        }
        String sig = randomHex(16);
        sigExpiries.put(sig, System.currentTimeMillis() + SIG_LIFE_SECONDS * 1000L);
        return ok("sig", sig, "life", String.valueOf(SIG_LIFE_SECONDS));
    }

    private Map<String, String> rand(Map<String, String> params, String accountType) {
        checkSig(params, "appid");
        String destination = checkDestination(params, accountType);
        checkOperation(params);
        String rand = randomHex(8);
        rands.put(accountType + ":" + destination, rand);
        return ok("rand", rand);
    }

    private Map<String, String> captcha(Map<String, String> params, String accountType) {
        checkSig(params, "appid");
        String destination = checkDestination(params, accountType);
        String operation = checkOperation(params);
        String rand = rands.remove(accountType + ":" + destination);
        if (rand == null || !rand.equals(decryptWithTime(params.get("rand_sign")))) {
            throw refuse(accountType.equals("cellphone") ? "10077" : "10110", "rand_sign invalid");
        }
        if (operation.equals("getbackpasswd")) findAccount(accountType, destination);
        String code = String.format("%06d", random.nextInt(1_000_000));
        captchas.put(operation + ":" + destination, new Captcha(code, System.currentTimeMillis() + CAPTCHA_LIFE_MILLIS));
        String message = "Verification code " + code + " (" + operation + "), valid for 10 minutes.";
        messages.put(destination, message);
        System.out.println("[sdkserver] message to " + destination + ": " + message);
        return ok();
    }

    private Map<String, String> loginWithCaptcha(Map<String, String> params) {
        checkSig(params, "appid");
        String cellphone = checkDestination(params, "cellphone");
        takeCaptcha("login:" + cellphone, params.get("captcha"), "10008");
        Account account = accounts.values().stream().filter(candidate -> candidate.cellphone.equals(cellphone)).findFirst().orElse(null);
        if (account == null) {
            account = newAccount(cellphone, cellphone.substring(0, 3) + "****" + cellphone.substring(7), 2, 2);
            account.cellphone = cellphone;
            if (SANDBOX_CELLPHONE.matcher(cellphone).matches()) account.usertype |= 0x2000;
            if (REAL_NAME_CELLPHONE.matcher(cellphone).matches()) account.usertype |= 0x20;
        }
        account.token = randomHex(16);
        return accountReply(account);
    }

    private Map<String, String> loginWithPassword(Map<String, String> params) {
        checkSig(params, "appid");
        String username = params.getOrDefault("username", "");
        Account account = accounts.values().stream()
                .filter(candidate -> !username.isEmpty() && (candidate.cellphone.equals(username) || candidate.email.equals(username)))
                .findFirst().orElseThrow(() -> refuse("10011", "account does not exist"));
        String md5 = decryptWithTime(params.get("passwd"));
        if (md5 == null) throw refuse("10028", "passwd cannot be read");
        if (account.passwordMd5 == null || !account.passwordMd5.equalsIgnoreCase(md5)) throw refuse("10003", "wrong password");
        account.token = randomHex(16);
        return accountReply(account);
    }

    private Map<String, String> loginWithToken(Map<String, String> params) {
        checkSig(params, "appid");
        Account account = checkAccount(params);
        String uuid = params.get("uuid");
        if (uuid != null) {
            String state = pcLogins.get(uuid);
            if (state == null || state.equals("shown")) throw refuse("10179", "PC login code was not scanned");
            if (!state.equals("scanned")) throw refuse("10183", "PC login code already used");
            pcLogins.put(uuid, "signed in as " + account.openid);
            System.out.println("[sdkserver] PC login " + uuid + " signed in as " + account.openid);
        }
        return accountReply(account);
    }

    private Map<String, String> thirdAccountLogin(Map<String, String> params) {
        checkSig(params, "appid");
        if (!"taptap".equals(params.get("third_plat"))) throw refuse("10099", "third_plat not supported");
        String authCode = params.getOrDefault("third_authcode", "");
        String thirdToken = params.getOrDefault("third_token", "");
        if (authCode.isEmpty() || thirdToken.isEmpty()) throw refuse("11017", "taptap authorisation missing");
        String identity = "taptap:" + thirdToken + ":" + authCode;
        Account account = accounts.values().stream().filter(candidate -> identity.equals(candidate.thirdIdentity)).findFirst().orElse(null);
        if (account == null) {
            account = newAccount("", "", 0x10, 13);
            account.username = "taptap_" + account.openid;
            account.showname = "TapTap " + account.openid.substring(6);
            account.thirdIdentity = identity;
        }
        account.token = randomHex(16);
        return accountReply(account);
    }

    private Map<String, String> findPassword(Map<String, String> params, String accountType, String captchaKey) {
        checkSig(params, "appid");
        String destination = checkDestination(params, accountType);
        Account account = findAccount(accountType, destination);
        String md5 = decryptWithTime(params.get("passwd"));
        if (md5 == null || md5.isEmpty()) throw refuse("10028", "passwd cannot be read");
        takeCaptcha("getbackpasswd:" + destination, params.get(captchaKey), accountType.equals("cellphone") ? "10008" : "10031");
        account.passwordMd5 = md5;
        return ok();
    }

    // ---- account services ----

    private Map<String, String> bindRealName(Account account, String trueName, String idCard) {
        Map<String, String> counts = new LinkedHashMap<>();
        counts.put("authCount", String.valueOf(account.authCount));
        counts.put("maxAuthCount", String.valueOf(MAX_AUTH_COUNT));
        counts.put("realnameStatus", (account.usertype & 0x20) != 0 ? "1" : "0");
        if ((account.usertype & 0x20) != 0) throw new Refusal("10130", "already verified", counts);
        if (account.authCount >= MAX_AUTH_COUNT) throw new Refusal("10197", "no verification attempt left", counts);
        boolean nameOk = trueName != null && TRUE_NAME.matcher(trueName).matches();
        if (!nameOk || idCard == null || !ID_CARD.matcher(idCard).matches()) {
            account.authCount++;
            counts.put("authCount", String.valueOf(account.authCount));
            throw new Refusal(nameOk ? "10134" : "10135", nameOk ? "idcard invalid" : "truename invalid", counts);
        }
        account.usertype |= 0x20;
        return accountReply(account);
    }

    private Map<String, String> deleteAccountCancel(Account account) {
        if (!account.cancelApply) throw refuse("10021", "no deletion pending");
        account.cancelApply = false;
        return ok();
    }

    // ---- bills ----

    private Map<String, String> newBill(Map<String, String> params, String payType, String host) throws Exception {
        Account account = checkAccount(params);
        if (!payType.equals(params.get("pay_type"))) throw refuse("10028", "pay_type does not match");
        long amount;
        try {
            amount = Long.parseLong(params.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            amount = -1;
        }
        if (amount <= 0) throw refuse("10042", "amount must be a positive whole number of cents");
        Bill bill = openBill(params, account, payType, String.valueOf(amount));
        Map<String, String> reply = ok("bill_id", bill.billId, "order_id", bill.orderId, "product_id", bill.productId,
                "amount", bill.amount, "currency", bill.currency, "pay_type", payType);
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        if (payType.equals("alipay")) {
            String notifyInfo = "partner=\"" + ALIPAY_PARTNER + "\"&seller_id=\"" + ALIPAY_PARTNER + "\"&out_trade_no=\"" + bill.billId
                    + "\"&subject=\"" + bill.productId + "\"&body=\"" + bill.orderId + "\"&total_fee=\"" + (amount / 100) + "."
                    + String.format("%02d", amount % 100) + "\"&notify_url=\"" + host + "/api/alipay_notify"
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(alipayMerchantKey.getPrivate());
            signature.update(notifyInfo.getBytes(StandardCharsets.UTF_8));
            reply.putAll(Map.of("notifyinfo", notifyInfo, "sign_type", "RSA", "sign",
                    URLEncoder.encode(Base64.getEncoder().encodeToString(signature.sign()), StandardCharsets.UTF_8)));
        } else if (payType.equals("wechatpay")) {
            // WeChat Pay issues prepay ids only from its own unified order call, and the WeChat
            // app declines a payment whose prepay id it never issued, as with this locally made
            // one.
            String prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + randomHex(8);
            String nonce = randomHex(16);
            String signed = "appid=" + WECHAT_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WECHAT_MERCHANT_ID
                    + "&prepayid=" + prepayId + "&timestamp=" + timeStamp + "&key=" + wechatApiKey;
            String sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))));
            reply.putAll(Map.of("appid", WECHAT_APP_ID, "partnerId", WECHAT_MERCHANT_ID, "prepayId", prepayId,
                    "packageValue", "Sign=WXPay", "nonceStr", nonce, "timeStamp", timeStamp, "sign", sign));
        } else {
            String nonce = randomHex(16);
            // In QQ wallet the tokenId is the prepay id its own order call returns; this random
            // one was issued by no QQ wallet service.
            String tokenId = randomHex(16);
            String signed = "appId=" + QQ_WALLET_APP_ID + "&bargainorId=" + QQ_WALLET_MERCHANT_ID + "&nonce=" + nonce
                    + "&pubAcc=&tokenId=" + tokenId;
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((qqWalletApiKey + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            reply.putAll(Map.of("appId", QQ_WALLET_APP_ID, "bargainorId", QQ_WALLET_MERCHANT_ID, "tokenId", tokenId, "pubAcc", "",
                    "nonce", nonce, "timeStamp", timeStamp, "serialNumber", bill.billId, "callbackScheme", "qwallet" + QQ_WALLET_APP_ID,
                    "sigType", "HMAC-SHA1", "sig", Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)))));
        }
        return reply;
    }

    private Map<String, String> cancelBill(Map<String, String> params) {
        Account account = checkAccount(params);
        Bill bill = bills.get(params.getOrDefault("bill_id", ""));
        if (bill == null || !bill.openid.equals(account.openid)) throw refuse("10035", "bill does not exist");
        if (!bill.state.equals("open")) throw refuse("10021", "bill is " + bill.state);
        bill.state = "cancelled";
        bill.cancelType = params.getOrDefault("cancel_type", "");
        System.out.println("[sdkserver] bill " + bill.billId + " cancelled (" + bill.cancelType + ")");
        return ok();
    }

    private Map<String, String> sandboxDelivery(Map<String, String> params) {
        Account account = checkAccount(params);
        if ((account.usertype & 0x2000) == 0) throw refuse("10021", "not a sandbox account");
        if (params.getOrDefault("role_id", "").isEmpty()) throw refuse("10034", "role_id missing");
        Bill bill = openBill(params, account, "sandbox", "0");
        bill.state = "delivered";
        System.out.println("[sdkserver] sandbox delivery of order " + bill.orderId + " (" + bill.productId + ", role "
                + params.get("role_id") + ") to " + params.get("callback_url"));
        return ok("bill_id", bill.billId, "order_id", bill.orderId);
    }

    private Bill openBill(Map<String, String> params, Account account, String payType, String amount) {
        for (String field : new String[]{"order_id", "product_id", "server_id", "callback_url"}) {
            if (params.getOrDefault(field, "").isEmpty()) throw refuse("10034", field + " missing");
        }
        Bill bill = new Bill();
        bill.billId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", random.nextInt(1_000_000));
        bill.openid = account.openid;
        bill.orderId = params.get("order_id");
        bill.productId = params.get("product_id");
        bill.amount = amount;
        bill.currency = params.getOrDefault("currency", "CNY");
        bill.payType = payType;
        bill.state = "open";
        bills.put(bill.billId, bill);
        return bill;
    }

    private Map<String, String> verifyPcLogin(Map<String, String> params) {
        checkSig(params, "apple_id");
        String uuid = params.getOrDefault("res_id", "");
        String state = pcLogins.get(uuid);
        if (state == null) throw refuse("10182", "PC login code unknown or expired");
        if (!state.equals("shown") && !state.equals("scanned")) throw refuse("10183", "PC login code already used");
        pcLogins.put(uuid, "scanned");
        return Map.of("rescode", "0");
    }

    // ---- pages ----

    private String page(String path, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            Account account = checkAccount(params);
            if (path.equals("/get_new_payjsp_with_openid")) {
                int payFlag = params.getOrDefault("payflag", "0").matches("\\d+") ? Integer.parseInt(params.get("payflag")) : 0;
                body.append("<p>Order ").append(html(params.get("order_id"))).append(": ").append(html(params.get("product_id"))).append(", ")
                        .append(html(params.get("amount"))).append(" cents ").append(html(params.get("currency"))).append("</p>")
                        .append(button("payment.callPaymentType('alipay')", "Alipay"));
                if ((payFlag & 1) != 0) body.append(button("payment.callPaymentType('wechatpay')", "WeChat Pay"));
                if ((payFlag & 2) != 0) body.append(button("payment.callPaymentType('tenpay')", "QQ Wallet"));
                return document("Cashier", body.append(button("usercenter.close()", "Cancel")).toString());
            }
            String action = params.getOrDefault("act", "");
            if (action.equals("delete")) {
                account.cancelApply = true;
                return document("Account", "<p>Deletion requested.</p><script>usercenter.KoreaHTLogoutAccount();</script>"
                        + button("usercenter.close()", "Close"));
            }
            try {
                if (action.equals("bindrealname")) {
                    bindRealName(account, params.get("truename"), params.get("idcard"));
                } else if (action.equals("bindemail")) {
                    String email = params.getOrDefault("email", "");
                    if (!EMAIL.matcher(email).matches()) throw refuse("10029", "e-mail invalid");
                    if (accounts.values().stream().anyMatch(candidate -> candidate != account && candidate.email.equals(email))) {
                        throw refuse("10016", "e-mail in use");
                    }
                    account.email = email;
                    account.usertype |= 4;
                } else if (action.equals("refresh")) {
                    account.token = randomHex(16);
                }
                if (!action.isEmpty()) {
                    params.put("token", account.token);
                    body.append("<script>usercenter.updateTokenToClient(").append(String.join(",", js(account.openid),
                            js(account.showname), js(String.valueOf(account.showtype)), js(String.valueOf(account.usertype)),
                            js(account.token), js(account.cellphone), js(account.email), js(""))).append(");</script><p>Saved.</p>");
                }
            } catch (Refusal refusal) {
                body.append(error(refusal));
            }
            body.append("<p>").append(html(account.showname)).append(" (").append(html(account.openid)).append(")<br>Cellphone: ")
                    .append(html(account.cellphone)).append("<br>E-mail: ").append(html(account.email)).append("<br>Real name: ")
                    .append((account.usertype & 0x20) != 0 ? "verified" : "not verified").append("</p>");
            if (path.equals("/newusercenter/getbindrealnamejsp")) {
                body.append(form(path, params, "bindrealname", "truename", "idcard"));
            } else {
                body.append(form(path, params, "bindemail", "email")).append(form(path, params, "refresh")).append(form(path, params, "delete"));
            }
        } catch (Refusal refusal) {
            body.append(error(refusal));
        }
        return document(path.equals("/get_new_payjsp_with_openid") ? "Cashier" : "User centre", body.append(button("usercenter.closeUsercenter()", "Back to game"))
                .append(button("usercenter.close()", "Close")).toString());
    }

    private static String form(String path, Map<String, String> params, String action, String... inputs) {
        StringBuilder form = new StringBuilder("<form method=\"get\" action=\"").append(path).append("\">");
        params.forEach((key, value) -> {
            if (!key.equals("act") && !key.equals("truename") && !key.equals("idcard") && !key.equals("email")) {
                form.append("<input type=\"hidden\" name=\"").append(html(key)).append("\" value=\"").append(html(value)).append("\">");
            }
        });
        for (String input : inputs) form.append(input).append(" <input name=\"").append(input).append("\"> ");
        return form.append("<button name=\"act\" value=\"").append(action).append("\">").append(action).append("</button></form>").toString();
    }

    private static String error(Refusal refusal) {
        return "<p>Error " + refusal.code + ": " + html(refusal.getMessage()) + "</p>";
    }

    private static String button(String script, String label) {
        return "<button onclick=\"" + script + "\">" + label + "</button> ";
    }

    private static String document(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }

    // ---- checks and helpers ----

    private void checkSig(Map<String, String> params, String appIdKey) {
        if (!APP_ID.equals(params.get(appIdKey))) throw refuse("10001", "unknown appid");
        Long expiry = sigExpiries.get(params.getOrDefault("sig", ""));
        if (expiry == null || expiry < System.currentTimeMillis()) throw refuse("10038", "sig invalid or expired");
    }

    private Account checkAccount(Map<String, String> params) {
        checkSig(params, "appid");
        Account account = accounts.get(params.getOrDefault("openid", ""));
        if (account == null || !account.token.equals(params.get("token"))) throw refuse("10004", "token invalid");
        return account;
    }

    private String checkDestination(Map<String, String> params, String accountType) {
        String destination = params.getOrDefault(accountType, "");
        if (!(accountType.equals("cellphone") ? CELLPHONE : EMAIL).matcher(destination).matches()) {
            throw refuse(accountType.equals("cellphone") ? "10012" : "10029", accountType + " invalid");
        }
        return destination;
    }

    private static String checkOperation(Map<String, String> params) {
        String operation = params.getOrDefault("operation_name", "");
        if (!operation.equals("login") && !operation.equals("getbackpasswd")) throw refuse("10078", "operation_name invalid");
        return operation;
    }

    private Account findAccount(String accountType, String destination) {
        return accounts.values().stream().filter(candidate -> destination.equals(accountType.equals("cellphone") ? candidate.cellphone : candidate.email))
                .findFirst().orElseThrow(() -> refuse(accountType.equals("cellphone") ? "10019" : "10020", "no account bound to " + destination));
    }

    private void takeCaptcha(String key, String code, String errorCode) {
        Captcha captcha = captchas.get(key);
        if (captcha == null || captcha.expiresAt() < System.currentTimeMillis() || !captcha.code().equals(code)) {
            throw refuse(errorCode, "verification code wrong or expired");
        }
        captchas.remove(key);
    }

    private Account newAccount(String username, String showname, int usertype, int showtype) {
        Account account = new Account();
        account.openid = newOpenid();
        account.username = username;
        account.showname = showname;
        account.usertype = usertype;
        account.showtype = showtype;
        accounts.put(account.openid, account);
        return account;
    }

    private String newOpenid() {
        String openid;
        do {
            openid = String.valueOf(1_000_000_000L + Math.floorMod(random.nextLong(), 9_000_000_000L));
        } while (accounts.containsKey(openid));
        return openid;
    }

    private static Map<String, String> accountReply(Account account) {
        return ok("openid", account.openid, "token", account.token, "username", account.username, "showname", account.showname,
                "usertype", String.valueOf(account.usertype), "showtype", String.valueOf(account.showtype),
                "cancelApply", String.valueOf(account.cancelApply), "cellphone", account.cellphone, "email", account.email,
                "realnameStatus", (account.usertype & 0x20) != 0 ? "1" : "0", "authCount", String.valueOf(account.authCount),
                "maxAuthCount", String.valueOf(MAX_AUTH_COUNT));
    }

    /** The text before "|" of RSA(app key, text + "|" + unix seconds), or null when unreadable or not recent. */
    private String decryptWithTime(String base64) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, appPrivateKey);
            int block = (appPrivateKey.getModulus().bitLength() + 7) / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            String text = out.toString(StandardCharsets.UTF_8);
            int bar = text.lastIndexOf('|');
            long seconds = Long.parseLong(text.substring(bar + 1));
            return Math.abs(System.currentTimeMillis() / 1000 - seconds) <= CLOCK_SKEW_SECONDS ? text.substring(0, bar) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Refusal refuse(String code, String message) {
        return new Refusal(code, message, Map.of());
    }

    private static Map<String, String> ok(String... keyValues) {
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("retcode", "0");
        for (int i = 0; i + 1 < keyValues.length; i += 2) reply.put(keyValues[i], keyValues[i + 1]);
        return reply;
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, data));
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String json(Map<String, String> fields) {
        StringBuilder json = new StringBuilder("{");
        fields.forEach((key, value) -> json.append(json.length() > 1 ? "," : "").append(quote(key, '"')).append(':').append(quote(value, '"')));
        return json.append('}').toString();
    }

    private static String js(String value) {
        return quote(value, '\'');
    }

    /** A JSON (quote ") or JavaScript (quote ') string literal; in JavaScript also " < > & become \\u escapes. */
    private static String quote(String value, char quote) {
        StringBuilder out = new StringBuilder().append(quote);
        for (char c : (value == null ? "" : value).toCharArray()) {
            if (c == '\\' || c == quote) out.append('\\').append(c);
            else if (c < 0x20 || (quote == '\'' && "\"<>&".indexOf(c) >= 0)) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append(quote).toString();
    }

    private static String html(String text) {
        return (text == null ? "" : text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
