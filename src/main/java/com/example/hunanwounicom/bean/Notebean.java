/*
 * One entry in a problem ticket's log: who handled it, when, a description and a type, all kept as
 * strings.
 */
package com.example.hunanwounicom.bean;

/**
 * 问题单的流转日志
 */
public class Notebean {
    private String handleName;
    private String handleTime;
    private String logDesc;
    private String type;

    public String getHandleName() {
        return handleName;
    }

    public String getHandleTime() {
        return handleTime;
    }

    public String getLogDesc() {
        return logDesc;
    }

    public String getType() {
        return type;
    }
}
