/*
 * Turns an HTML string into styled text with images fetched over the network and puts it in a
 * TextView. Parsing and downloads run on a new thread, and only the final setText is posted to the
 * Activity's UI thread.
 */
package com.example.hunanwounicom.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.net.URL;

public class DrawUtils {
    public static void getDrawable(final String s, final TextView tv, final Activity ac) {
        new Thread() {
            Message msg = Message.obtain();

            public void run() {
                Html.ImageGetter imgGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        try {
                            URL url;
                            // Sources containing "http" are used as they are; any other source is
                            // appended to a fixed server base URL.
                            if (source.contains("http")) {
                                url = new URL(source);
                            } else {
                                url = new URL("http://203.0.113.10:56789/" + source);
                            }
                            drawable = Drawable.createFromStream(url.openStream(), null);
                            // Bounds stretch the image: a 100x50 image is drawn at 300x200. A
                            // failed load is swallowed and returns null.
                            drawable.setBounds(0, 0,
                                    drawable.getIntrinsicWidth() * 3,
                                    drawable.getIntrinsicHeight() * 4);
                        } catch (Exception e) {
                        }
                        return drawable;
                    }
                };
                CharSequence test = Html.fromHtml(
                        s, imgGetter, null);    // 网络图片的URL用src标记
                // toString drops the spans, so entity-escaped markup that the first pass decoded,
                // such as &lt;img src=...&gt;, is parsed as real tags here; images fetched in the
                // first pass are lost with the spans.
                CharSequence test2 = Html.fromHtml(test.toString(), imgGetter, null);    // 网络图片的URL用src标记

                // A TextView may only be changed on the UI thread, hence the post.
                ac.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("---------------", "" + test2);
                        tv.setText(test2);
                    }
                });
            }
        }.start();
    }


}
