/*
 * Pairs a notice title with its int id. Both fields have plain accessors, and an unset id reads as
 * 0.
 */
package com.example.hunanwounicom.bean;

public class ViewPagerNoticeListBean {
    private String announcementTitle;
    private int announcementId;

    public String getAnnouncementTitle() {
        return announcementTitle;
    }

    public void setAnnouncementTitle(String announcementTitle) {
        this.announcementTitle = announcementTitle;
    }

    public int getAnnouncementId() {
        return announcementId;
    }

    public void setAnnouncementId(int announcementId) {
        this.announcementId = announcementId;
    }
}
