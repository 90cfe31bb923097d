/*
 * Immutable, serializable description of one purchase order; the constructor sets every field
 * once. checkPayInfo validates an instance before payment and logs the first rule that fails under
 * a pay step code. toJson and fromJson convert the order to and from a flat JSON object using the
 * same key names, so toJson output can be read back by fromJson.
 */
package com.fennolor.sdk.plugin;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class ZLPayInfo
  implements Serializable
{
  private static final String TAG = ZLPayInfo.class.getSimpleName();
  private final String orderId;
  private final String openid;
  private final String roleId;
  private final String server_id;
  private final String product_id;
  private final String product_name;
  private final String amount;
  private final String currency;
  private final String gm_callback_url;
  private final String extInfo;
  
  public String getExtInfo()
  {
    return extInfo;
  }
  
  public String getGm_callback_url()
  {
    return gm_callback_url;
  }
  
  public String getRoleId()
  {
    return roleId;
  }
  
  public String getOpenid()
  {
    return openid;
  }
  
  public String getServer_id()
  {
    return server_id;
  }
  
  public String getProduct_id()
  {
    return product_id;
  }
  
  public String getProduct_name()
  {
    // Only the product name is null-safe here. Every other getter may return null, which
    // checkPayInfo tests for.
    return product_name == null ? "" : product_name;
  }
  
  public String getAmount()
  {
    return amount;
  }
  
  public String getCurrency()
  {
    return currency;
  }
  
  public String getOrderId()
  {
    return orderId;
  }
  
  /**
   * The argument order differs from the field order: product_id comes first, orderId third, and
   * openid and roleId near the end. fromJson passes its values in this order.
   */
  public ZLPayInfo(String product_id, String product_name, String orderId, String amount, String currency, String server_id, String gm_callback_url, String openid, String roleId, String extInfo)
  {
    this.orderId = orderId;
    this.openid = openid;
    this.roleId = roleId;
    this.server_id = server_id;
    this.product_id = product_id;
    this.product_name = product_name;
    this.amount = amount;
    this.currency = currency;
    this.gm_callback_url = gm_callback_url;
    this.extInfo = extInfo;
  }
  
  /**
   * Rules are checked in a fixed order, and the first failure logs one entry and returns false.
   * The order is: any required field null, any required field empty, amount or roleId not numeric
   * by StringUtil.isNumber, SDK not logged in, then an empty user id. product_name and extInfo are
   * never checked.
   */
  public boolean checkPayInfo()
  {
    if ((getOrderId() == null) || (getOpenid() == null) || (getRoleId() == null) || (getServer_id() == null) || (getProduct_id() == null) || (getAmount() == null) || (getCurrency() == null) || (getGm_callback_url() == null))
    {
      // Names every null field, each followed by a dash. With orderId and amount null, the result
      // is "orderid null-amount null-".
      String errorDesc = (getOrderId() == null ? "orderid null-" : "") + (getOpenid() == null ? "openid null-" : "") + (getRoleId() == null ? "roleid null-" : "") + (getServer_id() == null ? "serverid null-" : "") + (getProduct_id() == null ? "productid null-" : "") + (getAmount() == null ? "amount null-" : "") + (getCurrency() == null ? "currency null-" : "") + (getGm_callback_url() == null ? "gmcallbackurl null" : "");
      
      ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL, errorDesc);
      return false;
    }
    
    // Every checked field is known to be non-null here, so equals("") cannot throw.
    if ((getOrderId().equals("")) || (getOpenid().equals("")) || (getRoleId().equals("")) || (getServer_id().equals("")) || (getProduct_id().equals("")) || (getAmount().equals("")) || (getCurrency().equals("")) || (getGm_callback_url().equals("")))
    {
      // Empty fields are not named. The whole order is logged as JSON instead.
      ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL, toJson());
      return false;
    }
    
    if (!StringUtil.isNumber(getAmount()))
    {
      ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL, "{msg: amount is not number}");
      return false;
    }
    
    if (!StringUtil.isNumber(getRoleId()))
    {
      ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL, "{msg: roleId is not number}");
      return false;
    }
    
    // Login state is checked only after field validation, so a bad order logs a parameter error
    // even when nobody is logged in.
    if (!FennoLorSDK.isLogined())
    {
      ZLLog.getInstance().e(LogStep.STEPCODE_PAY_NOT_LOGIN, "");
      return false;
    }
    
    if (StringUtil.isEmpty(FennoLorSDK.getUserId()))
    {
      ZLLog.getInstance().e(LogStep.STEPCODE_PAY_PARAM_NULL, "{msg: userId is empty}");
      return false;
    }
    
    return true;
  }
  
  /**
   * Each field is written through StringUtil.formatString under its field name. Any exception is
   * logged and null is returned.
   */
  public String toJson()
  {
    try
    {
      JSONObject obj = new JSONObject();
      
      obj.put("orderId", StringUtil.formatString(orderId));
      obj.put("openid", StringUtil.formatString(openid));
      obj.put("roleId", StringUtil.formatString(roleId));
      obj.put("server_id", StringUtil.formatString(server_id));
      obj.put("product_id", StringUtil.formatString(product_id));
      obj.put("product_name", StringUtil.formatString(product_name));
      obj.put("amount", StringUtil.formatString(amount));
      obj.put("currency", StringUtil.formatString(currency));
      obj.put("gm_callback_url", StringUtil.formatString(gm_callback_url));
      obj.put("extInfo", StringUtil.formatString(extInfo));
      return obj.toString();
    }
    catch (Exception e)
    {
      ZLLog.getInstance().d(TAG + " toJson " + e.getMessage());
    }
    return null;
  }
  
  /**
   * Returns null for empty input. For parsed data, fields missing from the map stay null, which
   * checkPayInfo later rejects for every field except product_name and extInfo.
   */
  public static ZLPayInfo fromJson(String data)
  {
    if (StringUtil.isEmpty(data)) {
      return null;
    }
    Map<String, String> params = JSONUtil.getStringMap(data);
    
    String orderId = params.get("orderId");
    String openid = params.get("openid");
    String roleId = params.get("roleId");
    String server_id = params.get("server_id");
    String product_id = params.get("product_id");
    String product_name = params.get("product_name");
    String amount = params.get("amount");
    String currency = params.get("currency");
    String gm_callback_url = params.get("gm_callback_url");
    String extInfo = params.get("extInfo");
    // orderId only has to be present and may still be an empty string, while amount must be
    // non-empty.
    if ((orderId == null) || (StringUtil.isEmpty(amount)))
    {
      ZLLog.getInstance().d(TAG + " fromJson Exception " + data);
      return null;
    }
    return new ZLPayInfo(product_id, product_name, orderId, amount, currency, server_id, gm_callback_url, openid, roleId, extInfo);
  }
  
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("ZLPayInfo[");
    sb.append("orderId=").append(orderId);
    sb.append(",openid=").append(openid);
    sb.append(",roleId=").append(roleId);
    sb.append(",server_id=").append(server_id);
    sb.append(",product_id=").append(product_id);
    sb.append(",product_name=").append(product_name);
    sb.append(",amount=").append(amount);
    sb.append(",currency=").append(currency);
    sb.append(",gm_callback_url=").append(gm_callback_url);
    sb.append(",extInfo").append(extInfo);
    sb.append("']");
    return sb.toString();
  }
}
