/*
 * Recharge record with eight fields: a boxed status, a total amount, two reference numbers, a type
 * string and three preformatted times. It has no logic.
 */
package com.xz.xsd.common.Bean.recharge;

/**
 * A recharge record. status: 0 unpaid, 1 done, other failed.
 */
public class Recharge {
    /**
     * Boxed, so it can be null, which is neither 0 nor 1; unboxing a null status for a comparison
     * throws NullPointerException.
     */
    private Integer status;
    /**
     * Boxed and possibly null; check before unboxing.
     */
    private Long totalAmount;
    /**
     * tradeNo and orderNo are two separate references, both kept as strings.
     */
    private String tradeNo;
    private String orderNo;
    /**
     * A String rather than a code, stored as given.
     */
    private String rechargeType;
    /**
     * The times are display strings only; nothing here parses them.
     */
    private String createTimeStr;
    private String payTimeStr;
    private String completeTimeStr;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Long totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public String getPayTimeStr() {
        return payTimeStr;
    }

    public void setPayTimeStr(String payTimeStr) {
        this.payTimeStr = payTimeStr;
    }

    public String getCompleteTimeStr() {
        return completeTimeStr;
    }

    public void setCompleteTimeStr(String completeTimeStr) {
        this.completeTimeStr = completeTimeStr;
    }
}
