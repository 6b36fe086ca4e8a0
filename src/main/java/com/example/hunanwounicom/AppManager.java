/*
 * A lazily created, synchronized singleton holding every activity registered with it so all can be
 * finished at once; entries are only removed when KillAllActivity clears the whole stack.
 */
package com.example.hunanwounicom;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Activity栈管理: 记录打开的界面, 退出账号或退出应用时一起关闭
 */
public class AppManager {

    private static AppManager instance;
    private Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束所有Activity
     */
    public synchronized void KillAllActivity() {
        // Activities already finishing are skipped, then the stack is emptied so finished
        // activities are no longer held.
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 退出应用
     */
    public void exit(Context context) {
        KillAllActivity();
    }
}
