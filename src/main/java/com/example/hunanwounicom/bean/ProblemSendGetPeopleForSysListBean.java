/*
 * Handler choice holding a username and the nickname that the list adapters display.
 */
package com.example.hunanwounicom.bean;

/**
 * 可选的处理人
 */
public class ProblemSendGetPeopleForSysListBean {
    private String userName;
    private String userNick;

    public String getUserName() {
        return userName;
    }

    public String getUserNick() {
        return userNick;
    }
}
