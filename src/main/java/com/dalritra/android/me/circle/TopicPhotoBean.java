/*
 * Holds one photo's source path plus the full-size and thumbnail URLs derived from it.
 */
package com.dalritra.android.me.circle;

import java.io.Serializable;

/**
 * 照片列表对象
 */
public class TopicPhotoBean  implements Serializable{

    private String photo_url;
    private String photo_thumbnail_url;
    private String photo_src;
    public String getPhoto_src() {
        return photo_src;
    }
    public void setPhoto_src(String photo_src) {
        this.photo_src = photo_src;
        // Setting the source builds the full URL by prefixing a fixed server base, then builds the
        // thumbnail by inserting "_compress" before the last dot, so "/a/b.jpg" yields a URL
        // ending "/a/b_compress.jpg".
        photo_url = "http://203.0.113.72:8088/circle" + this.photo_src;
        int indexPos = photo_url.lastIndexOf("."); 
        StringBuffer photo_url_thumbnail = new StringBuffer (photo_url);
        photo_url_thumbnail.insert(indexPos, "_compress");
        this.photo_thumbnail_url = photo_url_thumbnail.toString();
    }
    public String getPhoto_thumbnail_url() {
        return  photo_thumbnail_url;
    }
    /**
     * A later setPhoto_src overwrites whatever this setter and setPhoto_url stored.
     */
    public void setPhoto_thumbnail_url(String photo_thumbnail_url) {
        this.photo_thumbnail_url = photo_thumbnail_url;
    }
    public String getPhoto_url() {
        return photo_url;
    }
    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }
}
