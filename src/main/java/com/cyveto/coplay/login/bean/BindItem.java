/*
 * Holds an integer identified value and a reason string behind plain getters and setters, with no
 * logic of its own.
 */
package com.cyveto.coplay.login.bean;

public class BindItem {

    private int identified;
    private String reason;

    public int getIdentified() {
        return identified;
    }

    public void setIdentified(int identified) {
        this.identified = identified;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
