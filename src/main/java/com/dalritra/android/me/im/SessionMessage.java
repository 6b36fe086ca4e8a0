/*
 * Holds one chat message: sender and receiver SIP ids and names, the text, the receive time,
 * attachment details and its send or receive state. The sign of msgType gives the direction: send
 * kinds are positive and receive kinds are their negatives. getJNIMsgType therefore uses the
 * absolute value to name the media kind. equals and hashCode rest on msgId alone, while compareTo
 * orders by the receiveTime text.
 */
package com.dalritra.android.me.im;

import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.util.DateUtil;

import dalrevo.tools.SessionUtil;
import dalrevo.tools.Tools;

public class SessionMessage implements Comparable<SessionMessage> {
    /**
     * A new message has msgState 0, which reads as MSG_STATE_COMPLETE until setMsgState is called.
     */
    public static final int MSG_STATE_SEADING = -1;//消息发送中
    public static final int MSG_STATE_COMPLETE = 0;// 消息处理完成 接收完成 发送成功
    public static final int MSG_STATE_RECEIVING = 1;// 消息正在接收/下载中
    public static final int MSG_STATE_SEAD_OR_RECEIVE_FAIL = 2;// 消息收发失败


    public static final int MSG_STATE_FAIL = 3;

    /**
     * Each receive kind is the negative of its send kind; for example, MSG_TYPE_RECEIVE_IMAGE is
     * -2 for MSG_TYPE_SEND_IMAGE 2.
     */
    public static final int MSG_TYPE_SEND_TEXT = 1;// 发送消息（文字类型）
    public static final int MSG_TYPE_SEND_IMAGE = 2;// 发送消息（图片类型）
    public static final int MSG_TYPE_SEND_AUDIO = 3;// 发送消息（声音类型）
    public static final int MSG_TYPE_SEND_VIDEO = 4;// 发送消息（视频类型）
    public static final int MSG_TYPE_RECEIVE_TEXT = -1;
    public static final int MSG_TYPE_RECEIVE_IMAGE = -2;
    public static final int MSG_TYPE_RECEIVE_AUDIO = -3;
    public static final int MSG_TYPE_RECEIVE_VIDEO = -4;


    private String fromSipId;
    private String fromName;
    private String toSipId;
    private String toName;
    private String msgId;
    private String receiveTime;
    private String message;
    private int msgType;// 消息类型 若小于零 则为接收消息
    private Session session;
    private int msgState;
    private String filePath; //附件文件路径
    private String fileType;
    private String fileTypeExt;
    private String fileTypeUri;
    private String progress;// 接收文件进度


    private boolean isPlaying = false;

    /**
     * Stores the given fields only. msgType stays 0, which matches no type constant, until
     * setMsgType is called.
     */
    public SessionMessage(String fromSipId, String toSipId,
                          String msgId, String receiveTime, String message,
                          String fromName, String toName, Session session) {
        this.fromSipId = fromSipId;
        this.toSipId = toSipId;
        this.msgId = msgId;
        this.receiveTime = receiveTime;
        this.message = message;
        this.fromName = fromName;
        this.toName = toName;
        this.session = session;
        switch (Math.abs(msgType)) {
            default:
                break;
        }
    }

    public String getFromSipId() {
        return fromSipId;
    }

    public void setFromSipId(String fromSipId) {
        this.fromSipId = fromSipId;
    }

    public String getToSipId() {
        return toSipId;
    }

    public void setToSipId(String toSipId) {
        this.toSipId = toSipId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    /**
     * Formats receiveTime through DateUtil against DateUtil.NOW_TIME.
     */
    public String getReceiveTimeStr() {
        return DateUtil.getImageDateStr(receiveTime, DateUtil.NOW_TIME);
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public int getMsgState() {
        return msgState;
    }

    /**
     * Logs the message id and the new state on every change.
     */
    public void setMsgState(int msgState) {
        DebugUtil.e("setMsgState " + msgId + "  " + msgState);

        this.msgState = msgState;
    }

    /**
     * Element 1 of the parsed body names the attachment kind. IMAGE, AUDIO and VIDEO become
     * bracketed placeholders, while null or any other kind keeps the raw message.
     */
    public String getFormatMessage() {
        String msg = message;
        String[] parse = Tools.parseReciImageBody(message);
        if (parse[1] == null)
            msg = message;
        else
            if (parse[1].equals("IMAGE")) {
                msg = "[图片]";
            } else if (parse[1].equals("AUDIO")) {
                msg = "[声音]";
            } else if (parse[1].equals("VIDEO")) {
                msg = "[视频]";
            }

        return msg;
    }

    /**
     * Works for both directions: -3 and 3 both give "AUDIO". Text (1 or -1) and an unset type of 0
     * give null.
     */
    public String getJNIMsgType() {
        switch (Math.abs(msgType)) {
            case MSG_TYPE_SEND_IMAGE:
                return "IMAGE";
            case MSG_TYPE_SEND_AUDIO:
                return "AUDIO";
            case MSG_TYPE_SEND_VIDEO:
                return "VIDEO";
        }
        return null;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileTypeExt() {
        return fileTypeExt;
    }

    public void setFileTypeExt(String fileTypeExt) {
        this.fileTypeExt = fileTypeExt;
    }

    public String getFileTypeUri() {
        return fileTypeUri;
    }

    public void setFileTypeUri(String fileTypeUri) {
        this.fileTypeUri = fileTypeUri;
    }

    /**
     * Passes this message to SessionUtil.checkAttachState.
     */
    public void reloadAttState() {
        SessionUtil.checkAttachState(this);
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getFromName() {
        return fromName;
    }

    public String getToName() {
        return toName;
    }

    @Override
    public int hashCode() {
        // Hashes msgId only, so a null id hashes to 31 (31 * 1 + 0), in line with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((msgId == null) ? 0 : msgId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        SessionMessage other = (SessionMessage) obj;
        // Two messages whose ids are both null count as equal.
        if (msgId == null) {
            if (other.msgId != null) return false;
        } else if (!msgId.equals(other.msgId)) return false;
        return true;
    }

    @Override
    public int compareTo(SessionMessage another) {
        if (another == null) {
            return -1;
        }
        // Equal receive times compare 0, so the order agrees both ways.
        int result = this.receiveTime.compareTo(another.getReceiveTime());
        return result;
    }

}
