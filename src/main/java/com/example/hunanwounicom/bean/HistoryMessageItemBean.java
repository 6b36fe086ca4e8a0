/*
 * One chat history message with the sender's name and nickname, a url, a numeric createTime and
 * the raw msgContent string, which callers must parse a second time to reach the message text.
 */
package com.example.hunanwounicom.bean;

/**
 * 聊天历史记录的一条消息
 */
public class HistoryMessageItemBean {
    private String userName;
    private String userNick;
    private String url;
    private long createTime;
    //JSON文字: {"data":[{"content":...}]}
    private String msgContent;

    public String getUserName() {
        return userName;
    }

    public String getUserNick() {
        return userNick;
    }

    public String getUrl() {
        return url;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getMsgContent() {
        return msgContent;
    }
}
