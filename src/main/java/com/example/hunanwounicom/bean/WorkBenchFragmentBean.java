/*
 * One workbench ticket: text fields, the creator's name, int status and scence values, and the
 * same TalkBean type that NewProBean uses.
 */
package com.example.hunanwounicom.bean;

/**
 * 工作台列表的工单
 */
public class WorkBenchFragmentBean {
    private String id;
    private String title;
    private String content;
    private String createName;
    /**
     * A string here, whereas NewProBean keeps createTime as a long, so the two cannot share
     * formatting code unchanged.
     */
    private String createTime;
    private int status;
    private int scence;
    private NewProBean.DataBean.TalkBean talk;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateName() {
        return createName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    public int getScence() {
        return scence;
    }

    public NewProBean.DataBean.TalkBean getTalk() {
        return talk;
    }
}
