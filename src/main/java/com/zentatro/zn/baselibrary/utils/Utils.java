/*
 * Keeps the Application in a static field set by init, which also registers lifecycle callbacks.
 * These callbacks track the activities that have been created but not destroyed, and hold a weak
 * reference to the latest created, started or resumed activity. getContext and getApp throw
 * NullPointerException until init has run. isFastClick is a separate debounce helper with its own
 * static timestamp.
 */
package com.zentatro.zn.baselibrary.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class Utils {

    private Utils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }


    /**
     * A weak reference, so the tracked activity can still be garbage collected once it is gone.
     */
    static WeakReference<Activity> sTopActivityWeakRef;

    /**
     * Activities are added in onActivityCreated and removed in onActivityDestroyed, and this
     * LinkedList is not synchronized.
     */
    static final List<Activity> ACTIVITY_LINKED_LIST = new LinkedList<>();
    private static Application sApplication;

    private static final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ACTIVITY_LINKED_LIST.add(activity);
            setTopActivityWeakRef(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            setTopActivityWeakRef(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setTopActivityWeakRef(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ACTIVITY_LINKED_LIST.remove(activity);
        }
    };

    /**
     * 初始化工具类
     *
     */
    public static void init(Application app) {
        sApplication = app;
        sApplication.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    /**
     * 获取 ApplicationContext
     *
     * @return ApplicationContext
     */
    public static Context getContext() {
        if (sApplication != null) return sApplication.getApplicationContext();
        throw new NullPointerException("u should init first");
    }

    public static Application getApp() {
        if (sApplication != null) return sApplication;
        throw new NullPointerException("u should init first");
    }

    /**
     * Replaces the reference only when the activity differs from the one held, which includes the
     * case where the old one was collected, since get() then returns null.
     */
    private static void setTopActivityWeakRef(Activity activity) {
        if (sTopActivityWeakRef == null || !activity.equals(sTopActivityWeakRef.get())) {
            sTopActivityWeakRef = new WeakReference<>(activity);
        }
    }

    private static long mLastClick = 0L;
    /**
     * Returns true within 200 ms of the last accepted call, and only a false result moves the
     * timestamp. With calls 150 ms apart starting at t, the results are false at t, true at t+150
     * and false at t+300.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - mLastClick < 200) {
            return true;
        }
        mLastClick = now;
        return false;
    }
}
