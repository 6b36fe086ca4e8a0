/*
 * Holds one selectable system entry: its id, name, parent id, validity, city and county, plus int
 * type, scence, create and assign status values and a scence name. Each field has a plain getter
 * and setter, and the class has no other logic. Unset String fields read as null and unset int
 * fields read as 0.
 */
package com.example.hunanwounicom.bean;

public class ProblemSendSysListBean {
    /**
     * The id and parentId are Strings, so comparing entries by id needs equals() rather than ==.
     */
    private String id;
    private String sysName;
    private String parentId;
    private String isValid;
    private String sysCity;
    private String sysCounty;
    /**
     * A plain int. Because of the 0 default, an entry whose type was never set cannot be told
     * apart from one set to 0; the same holds for scence, createStatus and assignStatus.
     */
    private int type;
    private int scence;
    private String scenceName;
    private int createStatus;
    private int assignStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getSysCity() {
        return sysCity;
    }

    public void setSysCity(String sysCity) {
        this.sysCity = sysCity;
    }

    public String getSysCounty() {
        return sysCounty;
    }

    public void setSysCounty(String sysCounty) {
        this.sysCounty = sysCounty;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getScence() {
        return scence;
    }

    public void setScence(int scence) {
        this.scence = scence;
    }

    public String getScenceName() {
        return scenceName;
    }

    public void setScenceName(String scenceName) {
        this.scenceName = scenceName;
    }

    public int getCreateStatus() {
        return createStatus;
    }

    public void setCreateStatus(int createStatus) {
        this.createStatus = createStatus;
    }

    public int getAssignStatus() {
        return assignStatus;
    }

    public void setAssignStatus(int assignStatus) {
        this.assignStatus = assignStatus;
    }
}
