/*
 * One group or discussion entry as parsed from the server; the fields are private and have getters
 * only, so only code that writes private fields directly, such as a reflection-based JSON parser,
 * can fill them.
 */
package com.example.hunanwounicom.bean;

/**
 * 我的群组/讨论组
 */
public class GroupAndDiscussListBean {
    private String id;
    private String groupName;
    private int makeType;
    private String adminName;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getMakeType() {
        return makeType;
    }

    public String getAdminName() {
        return adminName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
