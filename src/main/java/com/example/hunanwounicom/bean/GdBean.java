/*
 * Holds one page of results: a total count, a page number and a list of rows, each a RowsBean
 * carrying identifiers, titles, creator, status, priority, process and task fields. Both classes
 * are mutable holders with a getter and setter per field and no other logic, so whatever fills
 * them decides every value. Fields that are never set keep Java defaults: 0 for the int fields and
 * null for the String and List fields.
 */
package com.example.hunanwounicom.bean;

import java.util.List;

public class GdBean {

    /**
     * A plain int, so a total that was never set and a total set to 0 both read as 0 and cannot be
     * told apart.
     */
    private int total;
    private int page;
    /**
     * Null until setRows is called. getRows returns this same list object, so changes made to the
     * returned list also change the list held here.
     */
    private List<RowsBean> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    /**
     * A static nested class, so a row can be created without a GdBean instance. The fields keep
     * their upper-case, underscored names, and each getter and setter repeats the name exactly
     * (getPROCESS_ID, setROW_NUM), so renaming a field without its accessors changes the property
     * name that JavaBeans-style tools derive from the accessor.
     */
    public static class RowsBean {

        private String CREATE_DATE;
        private String CREATOR;
        private int ID;
        private String KEY;
        private String URL;
        private String PROCESS_EXECUTOR;
        private int PROCESS_ID;
        /**
         * ID_, KEY_ and TITLE_ are separate fields from ID, KEY and TITLE, each with its own
         * accessors; nothing here copies one into the other.
         */
        private int ID_;
        private String KEY_;
        private String LAST_ACTOR;
        private String TITLE;
        private String TITLE_;
        private int PRIORITY;
        private int STATUS;
        private int ROW_NUM;
        private String PD_NAME;

        public int getPROCESS_ID() {
            return PROCESS_ID;
        }

        public void setPROCESS_ID(int PROCESS_ID) {
            this.PROCESS_ID = PROCESS_ID;
        }

        public int getPRIORITY() {
            return PRIORITY;
        }

        public void setPRIORITY(int PRIORITY) {
            this.PRIORITY = PRIORITY;
        }

        public String getCREATOR() {
            return CREATOR;
        }

        public void setCREATOR(String CREATOR) {
            this.CREATOR = CREATOR;
        }

        public int getID_() {
            return ID_;
        }

        public void setID_(int ID_) {
            this.ID_ = ID_;
        }

        public String getKEY() {
            return KEY;
        }

        public void setKEY(String KEY) {
            this.KEY = KEY;
        }

        public int getSTATUS() {
            return STATUS;
        }

        public void setSTATUS(int STATUS) {
            this.STATUS = STATUS;
        }

        public String getPD_NAME() {
            return PD_NAME;
        }

        public void setPD_NAME(String PD_NAME) {
            this.PD_NAME = PD_NAME;
        }

        public String getLAST_ACTOR() {
            return LAST_ACTOR;
        }

        public void setLAST_ACTOR(String LAST_ACTOR) {
            this.LAST_ACTOR = LAST_ACTOR;
        }

        /**
         * Declared among the methods but an ordinary instance field like the rest, with its
         * accessors at the end of the class.
         */
        private String TASKNAME;

        public String getTITLE_() {
            return TITLE_;
        }

        public void setTITLE_(String TITLE_) {
            this.TITLE_ = TITLE_;
        }

        public String getCREATE_DATE() {
            return CREATE_DATE;
        }

        public void setCREATE_DATE(String CREATE_DATE) {
            this.CREATE_DATE = CREATE_DATE;
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getKEY_() {
            return KEY_;
        }

        public void setKEY_(String KEY_) {
            this.KEY_ = KEY_;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public String getPROCESS_EXECUTOR() {
            return PROCESS_EXECUTOR;
        }

        public void setPROCESS_EXECUTOR(String PROCESS_EXECUTOR) {
            this.PROCESS_EXECUTOR = PROCESS_EXECUTOR;
        }

        public String getTITLE() {
            return TITLE;
        }

        public void setTITLE(String TITLE) {
            this.TITLE = TITLE;
        }

        public int getROW_NUM() {
            return ROW_NUM;
        }

        public void setROW_NUM(int ROW_NUM) {
            this.ROW_NUM = ROW_NUM;
        }

        public String getTASKNAME() {
            return TASKNAME;
        }

        public void setTASKNAME(String TASKNAME) {
            this.TASKNAME = TASKNAME;
        }
    }
}
