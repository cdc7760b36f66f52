/*
 * Holds the values of one top-up package for a payment request: amount, extra attribute, charging
 * duration, partner account, package token, product name and charging name. The constructor sets
 * all seven, and each has a plain getter and setter.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

/**
 * 大麦支付对象
 */
public class DamaiPayItem {
    /**
     * 充值金额
     */
    private String cashAmt;
    /**
    * 附加字段
    */
    private String appendAttr;
    /**
     * 计费时长
     */  
    private int chargingDuration;
    /**
     * 大麦支付合作账号
     */
    private String partnerId;
    /**
     * 充值包的标识符
     */
    private String token;
    /**
     * 产品名
     */
    private String productName;
    /**
     * 计费名称
     */
    private String chargingName;
    
    
    public DamaiPayItem(String cashAmt, String appendAttr, int chargingDuration,
            String partnerId, String token, String productName, String chargingName) {
        // Explicit call to Object's constructor; it does nothing beyond the implicit one.
        super();
        // Every value is stored as given, with no null or format check. The amount stays a String,
        // so its text form passes on unchanged.
        this.cashAmt = cashAmt;
        this.appendAttr = appendAttr;
        // chargingDuration is the only numeric field; the rest are strings.
        this.chargingDuration = chargingDuration;
        this.partnerId = partnerId;
        this.token = token;
        this.productName = productName;
        this.chargingName = chargingName;
    }
    public String getCashAmt() {
        return cashAmt;
    }
    public void setCashAmt(String cashAmt) {
        this.cashAmt = cashAmt;
    }
    public String getAppendAttr() {
        return appendAttr;
    }
    public void setAppendAttr(String appendAttr) {
        this.appendAttr = appendAttr;
    }
    public int getChargingDuration() {
        return chargingDuration;
    }
    public void setChargingDuration(int chargingDuration) {
        this.chargingDuration = chargingDuration;
    }
    public String getPartnerId() {
        return partnerId;
    }
    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public String getProductName() {
        return productName;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }
    public String getChargingName() {
        return chargingName;
    }
    public void setChargingName(String chargingName) {
        this.chargingName = chargingName;
    }
    
}
