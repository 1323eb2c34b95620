/*
 * Calls Utils.init with the application context when the process starts, before any activity.
 */
package com.zentatro.zn.baselibrary.base;

import android.app.Application;

import com.zentatro.zn.baselibrary.utils.Utils;

public class BaseApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
    }
}
