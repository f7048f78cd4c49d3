/*
 * Agent application record with four fields; the two int fields read 0 when never set, and 0 is
 * none of the status codes listed above.
 */
package com.xz.xsd.common.Bean.agent;

/**
 * The user's agent application. status: 1 reviewing, 2 approved, 3 rejected.
 */
public class Agent {
    /**
     * Boxed and null until set.
     */
    private Long id;
    private int status;
    /**
     * A primitive with no meaning defined here; it is stored and returned unchanged.
     */
    private int readState;
    private String inviteCode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }
}
