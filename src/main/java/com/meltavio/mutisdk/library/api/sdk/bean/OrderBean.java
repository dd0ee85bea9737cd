/*
 * Holds one order's fields as immutable strings: all eleven are set in the constructor and the
 * class has no setters. Amounts and levels are strings too, so any number must already be text
 * when the object is built.
 */
package com.meltavio.mutisdk.library.api.sdk.bean;

/**
 * A vivo order as VivoSdk.getOrderBean builds it.
 */
public class OrderBean {

    private String cpOrderNumber;
    private String extInfo;
    private String notifyUrl;
    /**
     * Kept as text exactly as given; the amount is neither parsed nor checked here.
     */
    private String orderAmount;
    private String productName;
    private String productDesc;
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String cpSname;
    private String balance;

    /**
     * Eleven String parameters in a row, so the compiler cannot catch two swapped arguments;
     * callers must follow this order exactly.
     */
    public OrderBean(String cpOrderNumber, String extInfo, String notifyUrl, String orderAmount, String productName, String productDesc,
                     String roleId, String roleLevel, String roleName, String cpSname, String balance) {
        this.cpOrderNumber = cpOrderNumber;
        this.extInfo = extInfo;
        this.notifyUrl = notifyUrl;
        this.orderAmount = orderAmount;
        this.productName = productName;
        this.productDesc = productDesc;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.cpSname = cpSname;
        this.balance = balance;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getCpSname() {
        return cpSname;
    }
}
