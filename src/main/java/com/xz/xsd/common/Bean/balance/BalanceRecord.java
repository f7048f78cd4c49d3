/*
 * One balance-history entry made of a display time, an amount and an int reason code, with no
 * logic.
 */
package com.xz.xsd.common.Bean.balance;

/**
 * A balance change: amount in fen (negative when spent), referType 0-5.
 */
public class BalanceRecord {
    private String updateTimeStr;
    /**
     * Boxed, so a missing amount is null; unboxing it without a check throws NullPointerException.
     */
    private Long amount;
    /**
     * A primitive, so a record without a code reads 0 rather than null.
     */
    private int referType;

    public String getUpdateTimeStr() {
        return updateTimeStr;
    }

    public void setUpdateTimeStr(String updateTimeStr) {
        this.updateTimeStr = updateTimeStr;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public int getReferType() {
        return referType;
    }

    public void setReferType(int referType) {
        this.referType = referType;
    }
}
