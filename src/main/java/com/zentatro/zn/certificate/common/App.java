/*
 * Sets up crash reporting, the shared Bluetooth manager and both HTTP client libraries at process
 * start, before any activity can use them.
 */
package com.zentatro.zn.certificate.common;

import com.zentatro.zn.baselibrary.base.BaseApp;
import com.zentatro.zn.baselibrary.bluetooth.BtManager;
import com.lzy.okgo.OkGo;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.http.okhttp.OkHttpUtils;

public class App extends BaseApp {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        BtManager.INSTANCE.init(this);
        // 20000 ms gives a 20 second timeout.
        OkHttpUtils.getInstance().init(this).debug(true, "okHttp").timeout(20000);
        OkGo.getInstance().init(this);
    }
}
