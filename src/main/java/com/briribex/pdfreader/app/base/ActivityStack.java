/*
 * Keeps one process-wide stack of open activities, so code outside them can find one by class,
 * finish one, finish all, or finish all but the home screen, and can shut the app down. Activities
 * are pushed without duplicates. Removing an activity, or closing many at once, also calls
 * finish() on each one that is not already finishing. The mutating methods synchronize on the
 * single instance that getInstance() returns, which a holder class creates on first use.
 */
package com.briribex.pdfreader.app.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;

import java.util.Stack;

public class ActivityStack {
    /**
     * Activity栈
     */
    private static final Stack<Activity> activities = new Stack<>();

    /**
     * function：内部类静态创建对象
     *
     * @return 返回实例
     */
    public static ActivityStack getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * function：堆中加入Activity
     *
     * @param activity Activity实例
     */
    public synchronized void pushActivity(Activity activity) {
        // An activity already on the stack is skipped, so pushing the same one twice leaves a
        // single entry.
        if (!activities.contains(activity)) {
            activities.push(activity);
        }
    }

    /**
     * function：是否存在指定Java类界面
     *
     * @param clazz class
     * @return Activity实例 如果不存在返回null
     */
    public Activity findActivity(Class clazz) {
        // Iterates from bottom to top, so when two activities share a class the older one is
        // returned.
        for (Activity activity : activities) {
            if (activity != null && activity.getClass().equals(clazz)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * function：堆中删除Activity
     *
     * @param activity Activity实例
     */
    public synchronized void removeActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * function：关闭对应java class的界面
     *
     * @param cls Java类界面
     */
    public synchronized void finishActivityOfClass(Class<?> cls) {
        for (Activity activity : activities) {
            if (activity != null && activity.getClass().equals(cls)) {
                removeActivity(activity);
                // Returning right after the removal ends the loop before the changed stack is read
                // again, so only the first match is closed.
                return;
            }
        }
    }

    /**
     * function：关闭堆中所有Activity
     */
    public synchronized void finishAll() {
        while (!activities.isEmpty()) {
            Activity activity = activities.pop();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * function：关闭堆中除主界面外的所有Activity
     */
    public synchronized void finishAllExceptMain() {
        // Everything is popped, top first, and only a MainHomeActivity is pushed back. With
        // several on the stack, the deepest one, popped last, is kept, so afterwards the stack
        // holds at most one entry.
        Activity mainActivity = null;
        while (!activities.isEmpty()) {
            Activity activity = activities.pop();
            if (activity == null) {
                continue;
            }
            if (activity instanceof MainHomeActivity) {

                mainActivity = activity;
            } else if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }

        if (mainActivity != null) {
            activities.push(mainActivity);
        }
        com.orhanobut.logger.Logger.t("ActivityManager_17pdf").d((Object) String.format("activityStack size : %s", activities.size()));
    }

    /**
     * function：应用退出方法
     */
    public void exitApp(Context context) {
        // Any exception from these calls is printed and the method returns, but by then finishAll
        // has already closed the activities.
        try {
            finishAll();
            ActivityManager activityMgr = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.killBackgroundProcesses(context.getPackageName());
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 内部类静态创建对象
     */
    private static final class InstanceHolder {
        private static final ActivityStack instance = new ActivityStack();
    }
}
