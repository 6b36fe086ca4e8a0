/*
 * Downloads an APK from the URL in the start intent, saves it in an updateApk folder on external
 * storage, shows the progress in a notification and then opens the system installer.
 * onStartCommand posts the first notification and spawns a thread, which starts downThread on a
 * second thread. That thread streams the bytes to the file and reports to the handler with message
 * codes: 0 (done), 1 (progress), 2 (I/O error) and 4 (zero length). The handler makes every
 * notification and Toast change and stops the service. savePath and saveFileName are static; the
 * download thread sets them, and installApk and the handler read them later.
 */
package com.example.hunanwounicom.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.example.hunanwounicom.R;
import com.example.hunanwounicom.brocast.NotificationBroadcastReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 描述:服务层下载功能
 */
public class UpdateService extends Service {

    /**
     * Static and empty until downThread fills it in, so installApk and the completion intent only
     * see a real path once a download has begun.
     */
    private static String savePath = "";
    private static String saveFileName = "";
    /**
     * Set once in onCreate and never cleared, so every onStartCommand with a non-null intent
     * starts a new download.
     */
    private boolean isStart;
    private String update_apk_url = "";
    /**
     * Loop flag for downThread, written from worker threads: reset to false before each download
     * and set to true when the stream ends.
     */
    private boolean canceled; //是否取消下载
    private NotificationManager mNotificationManager;
    /**
     * One ID for every update, so each notify replaces the same notification and cancel removes
     * it.
     */
    private static final int NOTIFY_ID = 0;
    private NotificationCompat.Builder builder;
    private Notification notification;
    /**
     * The field initialiser runs during construction, so this always refers to the service itself;
     * it is used for startActivity and Toasts.
     */
    private Context mContext = this;
    private int rate;

    @Override
    public void onCreate() {
        super.onCreate();
        isStart = true;
    }

    // 点击可清除 Noticifice
    protected PendingIntent getDeleteIntent() {
        // Broadcast sent when the user swipes the notification away; FLAG_CANCEL_CURRENT replaces
        // any earlier pending intent with request code 0, so the newest one is delivered.
        Intent intent = new Intent(this, NotificationBroadcastReceiver.class);
        intent.setAction("notification_cancelled");
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    // 打开已下载的apk进行安装
    protected void installApk() {
        // Before any download saveFileName is empty, so the exists check below returns without
        // doing anything.
        File apkfile = new File(saveFileName);
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // A Service is not an Activity context, and starting an activity from it without NEW_TASK
        // throws.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isStart == true && intent != null) {
            initNotification();
            update_apk_url = intent.getStringExtra("updateUrl");
            // This outer thread only resets canceled and starts downLoadThread, so the actual
            // transfer runs on a second thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    canceled = false;
                    downLoadApk(); // 开启一个子线程，下载app
                }
            }).start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // 通知栏弹出时设置
    private void initNotification() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this);
        builder.setContentText("正在下载");
        builder.setSmallIcon(R.mipmap.ic_icon);
        builder.setDeleteIntent(getDeleteIntent());
        // The bar is indeterminate until the first progress message arrives.
        builder.setProgress(100, 0, true);
        builder.setOngoing(false);
        builder.setContentText("正在下载:0%");
        notification = builder.build();
        // Assigning flags replaces every flag the builder set, leaving only FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFY_ID, notification);
    }

    // 开始下载
    protected void downLoadApk() {
        downLoadThread = new Thread(downThread); // 下载更新Apk
        downLoadThread.start();
    }

    private Thread downLoadThread; //下载线程
    private int progress; //当前下载进度百分比
    /**
     * Base for throttling: a new progress message goes out only after progress is 5 points higher
     * than this.
     */
    private int lastRate = 0; //存储上一次更新进度条的百分进度

    /**
     * 线程，用于开启服务执行耗时操作（下载APK文件）
     */
    Runnable downThread = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(update_apk_url);//获取apk文件地址
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();//获取连接
                conn.connect();
                // getContentLength is -1 when the server sends no length; zero posts message 4,
                // which only shows a Toast, and execution carries on below.
                int length = conn.getContentLength();//获取文件长度
                if (length == 0) {
                    handler.sendEmptyMessage(4);
                }
                InputStream is = conn.getInputStream();
                // A fixed folder under the external storage root; mkdirs creates it on the first
                // run.
                savePath = Environment.getExternalStorageDirectory().getPath() + "/updateApk/";
                File dir = new File(savePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                saveFileName = savePath + "沃知道.apk"; // 新版本的apk文件名称
                Log.i("输出内容111----->", "" + dir);
                String apkFile = saveFileName;
                Log.i("输出内容----->", apkFile);

                File ApkFile = new File(apkFile);
                // Opening the stream overwrites any APK left by an earlier download.
                FileOutputStream fos = new FileOutputStream(ApkFile);
                int count = 0;
                byte buf[] = new byte[1024];
                do {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;

                    // End of stream (-1) is the normal way out: the check below sends message 0
                    // and breaks.
                    int numread = is.read(buf);
                    count += numread;
                    // Example: length 2,000,000 and count 100,000 give (100000/2000000)*100 = 5;
                    // the float cast keeps the fraction, since int division would give 0 until the
                    // end.
                    progress = (int) (((float) count / length) * 100); // 更新进度条
                    msg.arg1 = progress;
                    //每个5%更新一次进度条
                    if (progress >= lastRate + 5) {
                        handler.sendMessage(msg);
                        lastRate = progress;
                    }

                    // Checked after count and progress are updated but before the write, so the -1
                    // is never written to the file.
                    if (numread <= 0) {
                        handler.sendEmptyMessage(0);
                        canceled = true;
                        break;
                    }
                    fos.write(buf, 0, numread);// 写入文件保存
                } while (!canceled);// 点击取消或者returnr时就表示取消下载
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Only I/O failures reach the handler; a malformed URL is just printed.
                handler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * 消息处理接收区
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is built while the service is constructed on the main thread, so
            // messages from the download thread are handled there.
            switch (msg.what) {
                case 0:
                    // 下载完毕后跳转安装
                    mNotificationManager.cancel(NOTIFY_ID);
                    // stopSelf only schedules destruction, so installApk still runs within this
                    // call.
                    stopSelf();
                    installApk();
                    break;
                case 1:
                    rate = msg.arg1;
                    // rate reaches 100 only when count reaches length, and that message is sent
                    // only if progress is 5 points past the last one sent, e.g. 95 to 100.
                    if (rate < 100) {
                        // 正在下载情况下
                        builder.setContentTitle("正在下载")
                                .setContentText("开始下载")
                                .setOngoing(false)
                                .setSmallIcon(R.mipmap.ic_icon)
                                .setDeleteIntent(getDeleteIntent())
                                .setProgress(100, rate, false)
                                .setContentText("下载进度：" + rate + "%");
                        notification = builder.build();
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                    } else {

                        // 下载完毕后变换通知形式
                        builder.setContentText("下载完成，点击安装");
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);

                        // Uses the same static path as installApk; request code 123 with
                        // FLAG_ONE_SHOT lets the pending intent fire once.
                        installIntent.setDataAndType(Uri.fromFile(new File(saveFileName)), "application/vnd.android.package-archive");
                        PendingIntent contentIntent = PendingIntent.getActivity(UpdateService.this, 123, installIntent, PendingIntent.FLAG_ONE_SHOT);
                        builder.setContentIntent(contentIntent);
                        stopSelf();// 停掉服务自身
                    }
                    mNotificationManager.notify(NOTIFY_ID, notification);
                    break;

                case 2:
                    mNotificationManager.cancel(NOTIFY_ID);
                    Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
                    // A network error stops the service; case 4 below does not, since the download
                    // thread keeps running after sending it.
                    stopSelf();
                    break;

                case 4:
                    mNotificationManager.cancel(NOTIFY_ID);
                    Toast.makeText(mContext, "下载地址不存在....", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
}
