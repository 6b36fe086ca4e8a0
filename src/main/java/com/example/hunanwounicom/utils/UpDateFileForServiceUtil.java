/*
 * Posts one file plus optional text fields as a multipart/form-data request on a new background
 * thread, reporting progress, the reply body or failure through the listener. Each text field
 * becomes its own part, then the file part is streamed in 4 KB chunks, then the closing boundary
 * is written and the status read. Listener calls happen on that worker thread, not the UI thread,
 * so receivers must switch threads before touching views.
 */
package com.example.hunanwounicom.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 用multipart/form-data在后台线程上传文件到服务器
 */
public class UpDateFileForServiceUtil {

    private static final String TAG = "UpDateFileForService";
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";
    /**
     * May stay null; every callback site checks it first.
     */
    private OnUploadProcessListener onUploadProcessListener;

    public interface OnUploadProcessListener {
        //已上传的字节数
        void UpdateProgress(long Count);

        //上传成功, 返回服务器的结果
        void SuccessForFile(String result);

        void FailForFile();
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    /**
     * 上传文件
     *
     * @param filePath 本地文件路径
     * @param fileName 服务器上显示的文件名
     * @param fileKey  文件的表单字段名
     * @param url      上传地址
     * @param params   其它表单字段
     */
    public void uploadFile(final String filePath, final String fileName, final String fileKey, final String url, final Map<String, String> params) {
        // Starts a new thread per call, so parallel uploads each get their own connection.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                // A missing path reports failure without opening a connection.
                if (!file.exists()) {
                    Log.i(TAG, "文件不存在: " + filePath);
                    fail();
                    return;
                }
                upload(file, fileName, fileKey, url, params);
            }
        }).start();
    }

    private void upload(File file, String fileName, String fileKey, String requestURL, Map<String, String> params) {
        // A random boundary makes a clash with file bytes or field text very unlikely.
        String boundary = UUID.randomUUID().toString();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            // Allows 10 seconds to connect and 30 seconds between reads; exceeding either throws
            // and ends in fail.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each part is the boundary line, a disposition header naming the field, a
                    // content type, a blank line, then the value and CRLF.
                    String part = PREFIX + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                            + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                            + entry.getValue() + LINE_END;
                    dos.write(part.getBytes("UTF-8"));
                }
            }
            // The file part uses the same layout with a filename added and a generic binary type;
            // fileKey is the form field name.
            String head = PREFIX + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + fileName + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END + LINE_END;
            dos.write(head.getBytes("UTF-8"));
            InputStream is = new FileInputStream(file);
            byte[] bytes = new byte[4096];
            long count = 0;
            int len;
            while ((len = is.read(bytes)) != -1) {
                dos.write(bytes, 0, len);
                count += len;
                if (onUploadProcessListener != null) {
                    // count is cumulative: a 10000-byte file reports 4096, 8192, then 10000.
                    onUploadProcessListener.UpdateProgress(count);
                }
            }
            is.close();
            // The CRLF ends the file data, and the boundary followed by two dashes marks the last
            // part.
            dos.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            dos.flush();
            dos.close();
            // Reading the status sends the body and waits for the reply.
            int code = conn.getResponseCode();
            // Any status other than 200, even 201, counts as failure.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "上传失败, 状态码: " + code);
                fail();
                return;
            }
            InputStream input = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reuses the upload buffer to collect the whole reply before decoding it as UTF-8.
            while ((len = input.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
            input.close();
            if (onUploadProcessListener != null) {
                onUploadProcessListener.SuccessForFile(out.toString("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    private void fail() {
        if (onUploadProcessListener != null) {
            onUploadProcessListener.FailForFile();
        }
    }
}
