/*
 * Holds app-wide constants: update URL formats, request codes, countdown timing, the JavaScript
 * callback name and the start page. The start page's t value is read from System.currentTimeMillis
 * once, at class initialization, so it stays fixed within a process.
 */
package com.zentatro.zn.certificate.common;

import com.zentatro.zn.baselibrary.base.BaseConstants;

public class Constants extends BaseConstants {
    //检查更新路径
    private static final String UPDATE_BASE = "https://app-publisher.example/b-plats/api/app";
    /**
     * This is a format string; fill it with String.format, passing a string for pkg and an integer
     * for code.
     */
    public static final String UPDATE_URL = UPDATE_BASE + "/native/check?os=android&pkg=%s&code=%d";
    public static final String DOWNLOAD_URL = UPDATE_BASE + "/download?path=%s";

    //请求码
    public static final int REQUEST_CODE_SETTING = 100;
    public static final int REQUEST_CODE_PERMISSION = 101;

    //倒计时
    public static final long WA_TOTAL_MILLIS = 3000L;
    public static final long WA_COUNT_DOWN_INTERVAL = 1000L;

    //JS交互方法名
    public static final String JS_METHOD_NAME = "callJsByApp";

    //加载页面
    public static final String PAGE_PATH = "file:///android_asset/web/index.html?t=" + System.currentTimeMillis();
}
