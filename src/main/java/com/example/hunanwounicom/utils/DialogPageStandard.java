/*
 * Builds custom Dialog popups from layout resources and reports button clicks through IDialog_CB.
 * Each show method stores the callback and tag in the shared m_cb and m_tag fields, inflates a
 * layout, gives the window a transparent background and shows it. The listeners read those fields
 * at click time, so they report to whatever the latest show call on this instance stored. show and
 * showProgress behave the same with two buttons, show_infor has one button, and showProgress2 has
 * none and can close itself after a delay.
 */
package com.example.hunanwounicom.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.hunanwounicom.R;

public class DialogPageStandard {

    /**
     * is_ok is true for the positive button and false for the negative one; tag is the object
     * given to the show call.
     */
    public interface IDialog_CB {
        public void onok(boolean is_ok, Object tag);
    }

    IDialog_CB m_cb = null;
    Object m_tag = null;

    /**
     * Optional label for the positive button; null keeps the layout's text. Only show and
     * showProgress read it.
     */
    private String btn_ok_text;

    /**
     * The same for the negative button.
     */
    private String btn_cancle_text;

    public String getBtn_ok_text() {
        return btn_ok_text;
    }

    public void setBtn_ok_text(String btn_ok_text) {
        this.btn_ok_text = btn_ok_text;
    }

    public String getBtn_cancle_text() {
        return btn_cancle_text;
    }

    public void setBtn_cancle_text(String btn_cancle_text) {
        this.btn_cancle_text = btn_cancle_text;
    }

    /**
     * Single-button dialog on the onebuttons layout, narrowed to fit the Activity's screen; the
     * callback only ever receives true.
     */
    public void show_infor(String infor,
                           Activity owner,
                           Object tag,
                           final DialogPageStandard.IDialog_CB cb,
                           String title
    ) {
        m_cb = cb;
        m_tag = tag;
        View v = owner.getLayoutInflater().inflate(R.layout.onebuttons, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(infor);

        TextView tv_title = (TextView) v.findViewById(R.id.title);
        // A null title keeps whatever text the layout defines.
        if (title != null) {
            tv_title.setText(title);
        }

        Dialog dlg = new Dialog(owner, R.style.Dialog);
        // Taps outside do not close it; Back still can, and then the callback is not called.
        dlg.setCanceledOnTouchOutside(false);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The next call sets a ColorDrawable of 0xFFFFFF, whose alpha byte is 0, so the window
        // background is fully transparent and only the layout's own drawing shows.
        dlg.setContentView(v);
        //去除黑色边框
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFF));

        // Measures the content so its natural width can be compared with the screen width.
        v.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int mWidth = v.getMeasuredWidth();

        int width = owner.getWindowManager().getDefaultDisplay().getWidth();

        // Example: screen width 1080 and content 1050 wide; 1050 >= 1020, so the window is clamped
        // to 1020 px. Narrower content keeps the default width.
        if (mWidth >= width - 60) {
            final WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
            lp.width = width - 60; // 宽度为屏幕宽度减60
            dlg.getWindow().setAttributes(lp);
        }

        dlg.show();

        View ok = v.findViewById(R.id.positiveButton);

        // The dialog is stored in the button's tag so the listener can fetch and cancel it without
        // capturing a local.
        ok.setTag(dlg);
        ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Dialog dlg = (Dialog) v.getTag();
                // Cancelled before the callback, so the dialog is already closing when the caller
                // reacts.
                dlg.cancel();
                if (m_cb != null)
                    m_cb.onok(true, m_tag);
            }
        });
    }

    /**
     * Two-button confirm dialog on custom_dialog_layout; positive reports true, negative reports
     * false, and both close it.
     */
    public void show(String infor,
                     Context owner,
                     Object tag,
                     final DialogPageStandard.IDialog_CB cb,
                     String title

    ) {
        m_cb = cb;
        m_tag = tag;
        View v = LayoutInflater.from(owner).inflate(R.layout.custom_dialog_layout, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(infor);

        Dialog dlg = new Dialog(owner, R.style.Dialog);
        dlg.setCanceledOnTouchOutside(false);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(v);
        // TYPE_SYSTEM_ALERT puts the dialog in a system-level window, which lets it appear from a
        // non-Activity Context such as a Service; Android requires the overlay permission for this
        // window type.
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        //去除黑色边框
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFF));

        dlg.show();

        View ok = v.findViewById(R.id.positiveButton);

        // The cast assumes positiveButton is a Button in the layout; the text is set after show,
        // which still updates the visible view.
        if (btn_ok_text != null) {
            Button btn_ok = (Button) ok;
            btn_ok.setText(btn_ok_text);
        }

        View cancel = v.findViewById(R.id.negativeButton);
        if (btn_cancle_text != null) {
            Button btn_cancel = (Button) cancel;
            btn_cancel.setText(btn_cancle_text);
        }


        // Unlike show_infor, the title view is only looked up when a title is given.
        if (title != null) {
            TextView tv_title = (TextView) v.findViewById(R.id.title);
            tv_title.setText(title);
        }

        ok.setTag(dlg);
        cancel.setTag(dlg);

        ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Dialog dlg = (Dialog) v.getTag();
                dlg.cancel();
                if (m_cb != null)
                    m_cb.onok(true, m_tag);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Dialog dlg = (Dialog) v.getTag();
                dlg.cancel();
                if (m_cb != null)
                    m_cb.onok(false, m_tag);
            }
        });
    }


    /**
     * Behaves exactly as show: same layout, window type and button handling.
     */
    public void showProgress(String infor,
                             Context owner,
                             Object tag,
                             final DialogPageStandard.IDialog_CB cb,
                             String title

    ) {
        m_cb = cb;
        m_tag = tag;
        View v = LayoutInflater.from(owner).inflate(R.layout.custom_dialog_layout, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(infor);

        Dialog dlg = new Dialog(owner, R.style.Dialog);
        dlg.setCanceledOnTouchOutside(false);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(v);
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        //去除黑色边框
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFF));

        dlg.show();

        View ok = v.findViewById(R.id.positiveButton);

        if (btn_ok_text != null) {
            Button btn_ok = (Button) ok;
            btn_ok.setText(btn_ok_text);
        }

        View cancel = v.findViewById(R.id.negativeButton);
        if (btn_cancle_text != null) {
            Button btn_cancel = (Button) cancel;
            btn_cancel.setText(btn_cancle_text);
        }

        if (title != null) {
            TextView tv_title = (TextView) v.findViewById(R.id.title);
            tv_title.setText(title);
        }

        ok.setTag(dlg);
        cancel.setTag(dlg);

        ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Dialog dlg = (Dialog) v.getTag();
                dlg.cancel();
                if (m_cb != null)
                    m_cb.onok(true, m_tag);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Dialog dlg = (Dialog) v.getTag();
                dlg.cancel();
                if (m_cb != null)
                    m_cb.onok(false, m_tag);
            }
        });
    }

    /**
     * Button-less dialog on dialog_progress; it stores cb and tag but never calls the callback,
     * and it closes only by Back or by the timer.
     */
    public void showProgress2(
            Context owner,
            Object tag,
            final DialogPageStandard.IDialog_CB cb,
            int timer
    ) {
        m_cb = cb;
        m_tag = tag;
        View v = LayoutInflater.from(owner).inflate(R.layout.dialog_progress, null);

        Dialog dlg = new Dialog(owner, R.style.Dialog);
        dlg.setCanceledOnTouchOutside(false);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(v);

        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        //去除黑色边框
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFF));

        dlg.show();

        // timer is a delay in milliseconds, and 0 or less leaves the dialog open; for example,
        // 3000 closes it after three seconds.
        if (timer > 0) {
            // A no-argument Handler binds to the calling thread's Looper, so the delayed cancel
            // runs on the thread that showed the dialog.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Dialog dlg = (Dialog) msg.obj;
                    dlg.cancel();
                }
            };
            Message msg = new Message();
            // The dialog travels in msg.obj, and the handler cancels whichever dialog the message
            // carries.
            msg.obj = dlg;
            handler.sendMessageDelayed(msg, timer);
        }
    }
}
