/*
 * Holds the fields of one announcement: author nickname, content, date-time, title, a system type
 * and an attachment path. Every field is a String, has a plain getter and setter, and stays null
 * until set. Nothing here parses, checks or formats any value.
 */
package com.example.hunanwounicom.bean;

public class NoticeDetailBean {

    private String userNick;
    private String announcementContent;
    /**
     * Kept as a raw String. Any date parsing or formatting happens outside this class.
     */
    private String announcementDatetime;
    private String announcementTitle;
    private String sysType;
    /**
     * A plain String with no check that the path exists or is well formed.
     */
    private String announcementAttachmentPath;

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getAnnouncementContent() {
        return announcementContent;
    }

    public void setAnnouncementContent(String announcementContent) {
        this.announcementContent = announcementContent;
    }

    public String getAnnouncementDatetime() {
        return announcementDatetime;
    }

    public void setAnnouncementDatetime(String announcementDatetime) {
        this.announcementDatetime = announcementDatetime;
    }

    public String getAnnouncementTitle() {
        return announcementTitle;
    }

    public void setAnnouncementTitle(String announcementTitle) {
        this.announcementTitle = announcementTitle;
    }

    public String getSysType() {
        return sysType;
    }

    public void setSysType(String sysType) {
        this.sysType = sysType;
    }

    public String getAnnouncementAttachmentPath() {
        return announcementAttachmentPath;
    }

    public void setAnnouncementAttachmentPath(String announcementAttachmentPath) {
        this.announcementAttachmentPath = announcementAttachmentPath;
    }
}
