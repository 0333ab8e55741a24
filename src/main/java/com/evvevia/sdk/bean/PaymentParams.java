/*
 * Carries one payment through its stages. The game builds it with a goods id and its own order id
 * and sets the role, server and info fields. ApiClient.paymentFields turns those into form fields
 * for the pay and order requests. PayTask then writes the server's order id, price and unit and
 * the Google Play purchase data and code into the same object, before saving it and handing it on.
 */
package com.evvevia.sdk.bean;

/**
 * One payment: what the game gives, and the order and purchase that PayTask adds.
 */
public class PaymentParams {

    /**
     * Not among the fields paymentFields sends; every request gets app_id from AppInfo instead.
     */
    private String appId;
    private String uid;
    private String userName;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String gameGoodsId;
    /**
     * Has no setter, so it stays as given to the constructor.
     */
    private String cpOrderId;
    private String priceInfo;
    private String commodityInfo;
    private String extData;
    private String channelId;
    /**
     * Set from the order answer's "price", narrowed from double to float.
     */
    private float goodsPrice;
    private String goodsPriceUnit;
    /**
     * Set by PayTask from the order answer's "order_id" and then passed to the Play purchase.
     */
    private String orderId;
    /**
     * These two are set only when the Play purchase returns a result; after a cancel they stay
     * null.
     */
    private String purchaseData;
    private String purchaseCode;

    /**
     * Every other field starts null, and goodsPrice starts at 0, until set.
     */
    public PaymentParams(String gameGoodsId, String cpOrderId) {
        this.gameGoodsId = gameGoodsId;
        this.cpOrderId = cpOrderId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public void setGameGoodsId(String gameGoodsId) {
        this.gameGoodsId = gameGoodsId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(String priceInfo) {
        this.priceInfo = priceInfo;
    }

    public String getCommodityInfo() {
        return commodityInfo;
    }

    public void setCommodityInfo(String commodityInfo) {
        this.commodityInfo = commodityInfo;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public float getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(float goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsPriceUnit() {
        return goodsPriceUnit;
    }

    public void setGoodsPriceUnit(String goodsPriceUnit) {
        this.goodsPriceUnit = goodsPriceUnit;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public void setPurchaseCode(String purchaseCode) {
        this.purchaseCode = purchaseCode;
    }
}
