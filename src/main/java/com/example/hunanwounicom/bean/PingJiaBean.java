/*
 * Holds six public String fields, read and written directly without accessors.
 */
package com.example.hunanwounicom.bean;

public class PingJiaBean {
    public String level;
    public String creator;
    public String problemId;
    public String content;
    public String id;
    public String handle;
}
