/*
 * Maps three payment methods to an integer code and a display label; getPayName turns a code back
 * into its label by testing each constant in turn.
 */
package com.xz.xsd.common.enums;

public enum PayType {
    BALANCE(1, "余额支付"),
    WeiXin(2, "微信支付"),
    Alipay(3, "支付宝");

    private String name;
    private Integer value;

    PayType(Integer value, String name) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }

    public static String getPayName(Integer payType){
        // Null, or a code that matches none of the three constants, yields an empty string.
        if(payType == BALANCE.getValue()){
            return BALANCE.getName();
        }else if(payType == WeiXin.getValue()){
            return WeiXin.getName();
        }else if(payType == Alipay.getValue()){
            return Alipay.getName();
        }else{
            return "";
        }
    }
}
