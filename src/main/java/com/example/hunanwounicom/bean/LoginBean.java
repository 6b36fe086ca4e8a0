/*
 * User profile returned at login, read through getters only: contact fields, organisation and
 * department names, the username, a url, a memo and a token string. There are no setters or
 * constructor, so values arrive only through something that writes private fields directly, such
 * as a reflection-based JSON parser.
 */
package com.example.hunanwounicom.bean;

/**
 * 登录返回的用户信息
 */
public class LoginBean {
    private String staffNick;
    private String staffEmail;
    private String mobilePhone;
    private String orgDname;
    private String userName;
    private String url;
    private String memo;
    private String depName;
    private String staffAddress;
    private String token;

    public String getStaffNick() {
        return staffNick;
    }

    public String getStaffEmail() {
        return staffEmail;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getOrgDname() {
        return orgDname;
    }

    public String getUserName() {
        return userName;
    }

    public String getUrl() {
        return url;
    }

    public String getMemo() {
        return memo;
    }

    public String getDepName() {
        return depName;
    }

    public String getStaffAddress() {
        return staffAddress;
    }

    public String getToken() {
        return token;
    }
}
