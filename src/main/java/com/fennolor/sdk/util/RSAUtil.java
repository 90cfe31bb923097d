/*
 * Encrypts key/value data or plain text with RSA under a Base64-encoded public key and returns
 * Base64, decodes short Base64 payloads with a public key, and creates or checks RSA signatures.
 * Each RSAEncode overload builds UTF-8 bytes, hands them to a fresh RSAEncrypt after
 * loadPublicKey, and Base64-encodes the block result; the JSON overloads first pass every key and
 * value through StringUtil.formatString. No state is shared between calls. Most methods catch
 * every exception, log it to both Log and ZLLog, and return null or false, while verify and
 * getPublicKey let exceptions reach the caller.
 */
package com.fennolor.sdk.util;

import android.util.Log;

import com.fennolor.log.ZLLog;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/*******************************************************************************
 * DESCRIPTION：<p>描述：RSA算法工具类</p>
 ******************************************************************************/
public class RSAUtil {

    private static final String TAG = "RSAUtil";

    /**
     * 描述：RSA加密.
     * @param pubKey 公钥串
     * @param params 待加密的key,value格式数据(deviceID,ios_xxx, password,abc)
     * @return 返回加密后的字符串
     */
    public static String RSAEncode(String pubKey, String...params) {
    	// A null key or an empty array returns null before any encryption; a single param passes
    	// this check but gives len 0, so an empty JSON object is encrypted.
    	if(null == pubKey || null == params || params.length == 0) {
    		ZLLog.getInstance().d(TAG + "RSAEncode pubKey is null or params size = 0!");
    		return null;
    	}
    	
        try {
            JSONObject jObject = new JSONObject();
            
            int i = 0;
            // Params are read as key, value pairs: with five params len is 2, so indices 0/1 and
            // 2/3 become entries and index 4 is not used.
            int len = params.length/2;
            while(i < len) {
            	// JSONObject.put replaces an earlier value, so a repeated key keeps only its last
            	// value.
            	jObject.put(StringUtil.formatString(params[i * 2]), StringUtil.formatString(params[i * 2 + 1]));
                i++;
            }

            RSAEncrypt rsaEncrypt = new RSAEncrypt();
            rsaEncrypt.loadPublicKey(pubKey);

            // The JSON text is encrypted as UTF-8 bytes, so non-ASCII keys and values reach the
            // other side in UTF-8.
            byte[] bRes = rsaEncrypt.encryptBlockByPublicKey(jObject.toString().getBytes("utf-8"));
            return Base64.encode(bRes);
        } catch (Exception ex) {
        	Log.w(TAG, "", ex);
        	ZLLog.getInstance().e(TAG + "RSAEncode Exception ", ex);
        }
        return null;
    }
    
	public static String RSAEncode(String pubKey, Map<String, String> params) {
    	if(null == pubKey || null == params || params.isEmpty()) {
    		ZLLog.getInstance().d(TAG + "RSAEncode pubKey is null or params isEmpty!");
    		return null;
    	}

        try {
            JSONObject jObject = new JSONObject();
            
            // Entries go in the map's iteration order; the empty map was rejected above, so at
            // least one entry is encrypted.
            for (Map.Entry<String, String> entry : params.entrySet()) {
            	jObject.put(StringUtil.formatString(entry.getKey()), StringUtil.formatString(entry.getValue()));
            }
            
            RSAEncrypt rsaEncrypt = new RSAEncrypt();
            rsaEncrypt.loadPublicKey(pubKey);

            byte[] bRes = rsaEncrypt.encryptBlockByPublicKey(jObject.toString().getBytes("utf-8"));
            return Base64.encode(bRes);
        } catch (Exception ex) {
        	Log.w(TAG, "", ex);
        	ZLLog.getInstance().e(TAG + "RSAEncode Exception ", ex);
        }
        return null;
    }

    public static String RSAEncode(String pubKey, String params) {
    	if(null == pubKey || null == params || params.equals("")) {
    		ZLLog.getInstance().d(TAG + "RSAEncode pubKey is null or params isEmpty!");
    		return null;
    	}

        try {
            RSAEncrypt rsaEncrypt = new RSAEncrypt();
            rsaEncrypt.loadPublicKey(pubKey);

            // Unlike the other overloads, the string is encrypted as it is, with no JSON wrapping
            // and no formatString step.
            byte[] bRes = rsaEncrypt.encryptBlockByPublicKey(params.getBytes("utf-8"));
            return Base64.encode(bRes);
        } catch (Exception ex) {
        	Log.w(TAG, "", ex);
        	ZLLog.getInstance().e(TAG + "RSAEncode Exception ", ex);
        }
        return null;
    }
    
	public static String RSAShortDecode(String pubKey, String params) {
    	if(null == pubKey || null == params || params.equals("")) {
    		ZLLog.getInstance().d(TAG + "RSADecode pubKey is null or params isEmpty!");
    		return null;
    	}

        try {
            RSAShortEncrypt rsaEncrypt = new RSAShortEncrypt();
            rsaEncrypt.loadPublicKey(pubKey);

            // The input is Base64 text; after decryption the bytes become a String in the platform
            // default charset, not an explicit UTF-8.
            byte[] tmpByte = Base64.decode(params);
            byte[] bRes = rsaEncrypt.decryptBlockByPublicKey(tmpByte);
            return new String(bRes);
        } catch (Exception ex) {
        	Log.w(TAG, "", ex);
        	ZLLog.getInstance().e(TAG + "RSADecode Exception ", ex);
        }
        return null;
    }

	public static String sign(String content, String privateKey, String charset) {
		// A null or empty charset falls back to UTF-8; an unsupported name throws inside the try
		// and the method returns null.
		if(null == charset || charset.equals("")) {
			charset = "utf-8";
		}

		try {
			// The private key must be Base64 of a PKCS#8 encoding; the SHA1WithRSA signature over
			// the content bytes is returned as Base64.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyFactory.generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes(charset));
			byte[] signed = signature.sign();
			return Base64.encode(signed);
		} catch (Exception ex) {
			Log.w(TAG, "", ex);
			ZLLog.getInstance().e(TAG + "sign Exception", ex);
		}
		return null;
	}


	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] encodedKey = Base64.decode(publicKey);
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(pubKey);
			// Content is always read as UTF-8 here, so it matches sign() output only when that
			// used UTF-8 or the default charset.
			signature.update(content.getBytes("utf-8"));
			// Bad Base64, a bad key or a null argument all land in the catch and give false, the
			// same result as a mismatch.
			boolean bverify = signature.verify(Base64.decode(sign));
			return bverify;
		} catch (Exception ex) {
			Log.w(TAG, "", ex);
			ZLLog.getInstance().e(TAG + "doCheck Exception", ex);
		}
		return false;
	}

	public static boolean verify(byte[] data, String publicKey, byte[] sign) throws Exception {
		// An empty signature returns false before the key is parsed; any other failure is thrown
		// to the caller.
		if (sign.length < 1) {
			return false;
		}
		PublicKey pubKey = getPublicKey(publicKey);
		// This check uses MD5withRSA, so it does not accept signatures made by sign(), which uses
		// SHA1WithRSA.
		Signature signature = Signature.getInstance("MD5withRSA");
		signature.initVerify(pubKey);
		signature.update(data);
		return signature.verify(sign);
	}

	public static PublicKey getPublicKey(String publicKey) throws Exception {
		// Expects Base64 of an X.509 encoded public key; decoding and key errors propagate as
		// exceptions.
		byte[] keyBytes = Base64.decode(publicKey);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pubKey = keyFactory.generatePublic(keySpec);
		return pubKey;
	}

	/**
	 * 密文+时间拼接 password+"|"+time 其中time单位为秒
	 */
	public static String getPasswordWithTime(String password) {
		if(password == null || password.equals("")){
			ZLLog.getInstance().d(TAG + " password isEmpty!");
			return "";
		}
		// Milliseconds are divided by 1000 and truncated: at 5,500 ms the password "abc" becomes
		// "abc|5".
		long nowTime = System.currentTimeMillis();
		Date date = new Date(nowTime);
		int time = (int) (date.getTime() / 1000);
		return password + "|" + time;
	}
}
