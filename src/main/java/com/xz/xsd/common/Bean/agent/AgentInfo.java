/*
 * Row of an invited-user list: display name, avatar, a preformatted time string and two amounts,
 * with no logic.
 */
package com.xz.xsd.common.Bean.agent;

/**
 * A user invited by an agent or by the user, with the amounts traded.
 */
public class AgentInfo {
    private String userName;
    private String userAvatar;
    /**
     * Already a formatted string; nothing here parses or converts it.
     */
    private String updateTimeStr;
    /**
     * Both amounts are boxed Longs that may be null, so check them before unboxing for arithmetic
     * or formatting.
     */
    private Long orderAmount;
    /**
     * Kept separate from orderAmount; nothing here derives one amount from the other.
     */
    private Long inviteCommissionAmount;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUpdateTimeStr() {
        return updateTimeStr;
    }

    public void setUpdateTimeStr(String updateTimeStr) {
        this.updateTimeStr = updateTimeStr;
    }

    public Long getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(Long orderAmount) {
        this.orderAmount = orderAmount;
    }

    public Long getInviteCommissionAmount() {
        return inviteCommissionAmount;
    }

    public void setInviteCommissionAmount(Long inviteCommissionAmount) {
        this.inviteCommissionAmount = inviteCommissionAmount;
    }
}
