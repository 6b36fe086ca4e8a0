/*
 * Server's description of an uploaded file, kept as four strings: the name, the type, the creator
 * and a url, read back through getters.
 */
package com.example.hunanwounicom.bean;

/**
 * 上传文件后服务器返回的文件信息
 */
public class UploadFileToServiceBean {
    //URL编码的文件名
    private String fileName;
    private String fileType;
    private String creator;
    private String url;

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getCreator() {
        return creator;
    }

    public String getUrl() {
        return url;
    }
}
