/*
 * Pairs an int flag, which is set through the constructor, with a String that is set separately
 * through its setter.
 */
package com.example.hunanwounicom.bean;

public class RongStatusStringBean {
    /**
     * Stays null until setRongStatusString is called, because the constructor only sets the flag.
     */
    private String RongStatusString;
    private int RongStatus_flag;

    public RongStatusStringBean(int rongStatus_flag) {
        RongStatus_flag = rongStatus_flag;
    }

    public String getRongStatusString() {
        return RongStatusString;
    }

    public void setRongStatusString(String rongStatusString) {
        RongStatusString = rongStatusString;
    }

    public int getRongStatus_flag() {
        return RongStatus_flag;
    }

    public void setRongStatus_flag(int rongStatus_flag) {
        RongStatus_flag = rongStatus_flag;
    }
}
