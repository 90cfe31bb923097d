/*
 * Immutable copy of a pay request: the constructor reads each field once from the map, parsing
 * price and serverId to int, and the getters return those values, so later changes to the map do
 * not show.
 */
package com.fennolor.sdk.core.param;

import java.util.Map;

/**
 * The game's order: built by SDKBase.pay from the fields the game gives.
 */
public class OrderParams {
    private final String productId;
    private final String productName;
    private final String orderNum;
    private final int price;
    private final int serverId;
    private final String callbackUrl;
    private final String roleId;
    private final String ext;

    /**
     * Keys: productId, productName, orderNum, price, serverId, callbackUrl, roleId, ext. A missing or
     * non-numeric price or serverId is 0.
     */
    public OrderParams(Map<String, String> order) {
        // A missing string key leaves its field null; order itself must not be null.
        productId = order.get("productId");
        productName = order.get("productName");
        orderNum = order.get("orderNum");
        price = toInt(order.get("price"));
        serverId = toInt(order.get("serverId"));
        callbackUrl = order.get("callbackUrl");
        roleId = order.get("roleId");
        ext = order.get("ext");
    }

    /**
     * Integer.parseInt throws NumberFormatException for null too, so every failure becomes 0: "99"
     * gives 99, while "9.99", " 5" and "3000000000" (past the int range) give 0.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public int getPrice() {
        return price;
    }

    public int getServerId() {
        return serverId;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getExt() {
        return ext;
    }
}
