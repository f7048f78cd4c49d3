/*
 * Order record with seventeen fields, each with a getter and setter. The fields cover star and
 * service names, a status and a pay-type code, three amounts, two trade numbers, a category,
 * free-text info and three preformatted time strings. Nothing here computes or cross-checks
 * values.
 */
package com.xz.xsd.common.Bean.order;

/**
 * An order as listed for the buyer or the star, and its detail. payStatus: 1 unpaid, 2 producing, 8 complete.
 */
public class Order {
    private Long id;
    private String starName;
    private String starServiceName;
    /**
     * An Integer, not an int, so a missing status is null. Compare it with equals or unbox after a
     * null check, because == between Integer objects compares identity outside the cached range of
     * -128 to 127.
     */
    private Integer payStatus;
    /**
     * paymentAmount, starServiceFee and commissionAmount are separate boxed Longs; nothing here
     * checks that they add up.
     */
    private Long paymentAmount;
    private Long starServiceFee;
    private Long commissionAmount;
    private String starTags;
    private String starAvatar;
    /**
     * Two distinct trade numbers, both kept as strings.
     */
    private String outTradeNo;
    private String tradeNo;
    private String categoryName;
    /**
     * Free text stored as given.
     */
    private String info;
    /**
     * Boxed like payStatus, with the same null and equals rules.
     */
    private Integer payType;
    /**
     * The three times arrive as preformatted strings; none is parsed or ordered here.
     */
    private String createOrderTimeStr;
    private String payTimeStr;
    private String completeTimeStr;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStarName() {
        return starName;
    }

    public void setStarName(String starName) {
        this.starName = starName;
    }

    public String getStarServiceName() {
        return starServiceName;
    }

    public void setStarServiceName(String starServiceName) {
        this.starServiceName = starServiceName;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public Long getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(Long paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public Long getStarServiceFee() {
        return starServiceFee;
    }

    public void setStarServiceFee(Long starServiceFee) {
        this.starServiceFee = starServiceFee;
    }

    public Long getCommissionAmount() {
        return commissionAmount;
    }

    public void setCommissionAmount(Long commissionAmount) {
        this.commissionAmount = commissionAmount;
    }

    public String getStarTags() {
        return starTags;
    }

    public void setStarTags(String starTags) {
        this.starTags = starTags;
    }

    public String getStarAvatar() {
        return starAvatar;
    }

    public void setStarAvatar(String starAvatar) {
        this.starAvatar = starAvatar;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public String getCreateOrderTimeStr() {
        return createOrderTimeStr;
    }

    public void setCreateOrderTimeStr(String createOrderTimeStr) {
        this.createOrderTimeStr = createOrderTimeStr;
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
