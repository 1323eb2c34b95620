/*
 * Lets the JavaScript in the app's WebView page drive native features: Bluetooth printing,
 * Bluetooth state and bonded devices, opening and closing the scanner, refreshing or clearing the
 * web view, and update checks. Each method either answers directly or forwards to the hosting
 * MainActivity, its web manager, or the shared BtManager singleton. Work that touches views is
 * posted with runOnUiThread, because WebView calls bridge methods on a background thread.
 */
package com.zentatro.zn.certificate.common;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.zentatro.zn.baselibrary.bluetooth.BtManager;
import com.zentatro.zn.baselibrary.utils.AppUtils;
import com.zentatro.zn.baselibrary.utils.JsonUtils;
import com.zentatro.zn.certificate.PrintAsyncTask;
import com.zentatro.zn.certificate.act.MainActivity;

/**
 * description 供JS调用的Java代码
 * <p>
 */

public class AndroidInterface {

    private static final String TAG = "===" + AndroidInterface.class.getSimpleName() + "::";
    private final MainActivity mActivity;

    /**
     * Only a MainActivity works here; any other Activity makes this cast throw ClassCastException.
     */
    public AndroidInterface(Activity activity) {
        this.mActivity = (MainActivity) activity;
    }

    private BtManager getBtManager() {
        return BtManager.INSTANCE;
    }

    @JavascriptInterface
    public void sendPrint(String printContent) {
        // A new task is built for every call because an AsyncTask can execute only once; it
        // receives the Bluetooth manager, the web manager and the raw print content.
        new PrintAsyncTask(getBtManager(), mActivity.getAgentWebManager()).execute(printContent);
    }

    @JavascriptInterface
    public boolean checkBtStatus() {
        return getBtManager().isBluetoothEnabled();
    }

    @JavascriptInterface
    public void sendScanCode(boolean isFull, String title) {
        Log.i(TAG, "==发送扫码==" + isFull + "::" + title);
        mActivity.runOnUiThread(() -> mActivity.initScanFrag(isFull, title));
    }

    @JavascriptInterface
    public void updateScanCount(int scanCount) {
        Log.i(TAG, "==扫码数量==" + scanCount);
        mActivity.runOnUiThread(() -> mActivity.updateScanCount(scanCount));
    }

    @JavascriptInterface
    public void destroyScan() {
        Log.i(TAG, "==销毁扫码==");
        mActivity.runOnUiThread(() -> mActivity.destroyScanFrag());
    }

    @JavascriptInterface
    public void sendRefreshPage(String pagePath) {
        Log.i(TAG, "==刷新地址==" + pagePath);
        // A null or empty path reloads the default page from Constants.PAGE_PATH.
        mActivity.runOnUiThread(() -> mActivity.getAgentWebManager().setLoader( TextUtils.isEmpty(pagePath) ? Constants.PAGE_PATH : pagePath));
    }

    @JavascriptInterface
    public String getAppVersionName() {
        return AppUtils.getAppVersionName();
    }

    @JavascriptInterface
    public void checkAppUpdate() {
        mActivity.checkAppUpdate(true);
    }

    @JavascriptInterface
    public String getBondedBt() {
        // The device list is returned as a JSON string because the bridge passes only simple types
        // back to JavaScript.
        return JsonUtils.objToJson(getBtManager().getBoundDevices());
    }

    @JavascriptInterface
    public void cleanCache() {
        mActivity.getAgentWebManager().cleanCache();
    }

    @JavascriptInterface
    public void clearHistory() {
        mActivity.getAgentWebManager().setClearHistory(true);
    }

    @JavascriptInterface
    public void openSysBtSetting() {
        mActivity.openSysBtSetting();
    }
}
