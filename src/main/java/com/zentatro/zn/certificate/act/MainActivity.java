/*
 * Adds scanning to the welcome screen. Input comes either from a camera scan fragment opened on
 * request or from keystrokes of a keyboard-style scanner, and both reach the page as SCAN messages
 * through the single JS method. Closing a scanner, or a back press the web view consumes, sends a
 * BACK message. mIsFull records whether the QR scanner took over the screen, so closing can bring
 * the web container back. A back press with nothing left to close needs a second press within two
 * seconds to exit.
 */
package com.zentatro.zn.certificate.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zentatro.zn.baselibrary.bluetooth.BtManager;
import com.zentatro.zn.baselibrary.utils.ActivityUtils;
import com.zentatro.zn.baselibrary.utils.AppUtils;
import com.zentatro.zn.baselibrary.utils.JsonUtils;
import com.zentatro.zn.baselibrary.utils.ResourcesUtils;
import com.zentatro.zn.certificate.R;
import com.zentatro.zn.certificate.common.Constants;
import com.zentatro.zn.certificate.common.JSFlagEnum;
import com.zentatro.zn.certificate.entity.JSMethodParam;
import com.zentatro.zn.certificate.fragment.BarScanFragment;
import com.zentatro.zn.certificate.fragment.BaseScanFragment;
import com.zentatro.zn.certificate.fragment.QrScanFragment;
import com.zentatro.zn.certificate.fragment.ScanResultCallback;

public class MainActivity extends AbstractsWelcomeActivity {

    private BaseScanFragment mScanFragment;

    /**
     * Characters typed since the last Enter.
     */
    StringBuilder mKeyboardScanCode = new StringBuilder();

    /**
     * True while a full-screen QR scanner hides the web container.
     */
    private boolean mIsFull;

    /**
     * Full mode swaps the web container for a QR fragment; otherwise a bar fragment shares the
     * screen with the page. Any earlier fragment in the container is replaced.
     */
    public void initScanFrag(boolean isFull, String title){
        mScanFlContainer.setVisibility(View.VISIBLE);
        mIsFull = isFull;
        if(isFull){
            mScanFragment = new QrScanFragment();
            mWebContainer.setVisibility(View.GONE);
        } else {
            mScanFragment = new BarScanFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(BaseScanFragment.IS_FULL,isFull);
        bundle.putString(BaseScanFragment.TITLE,title);
        mScanFragment.setArguments(bundle);

        // commitAllowingStateLoss lets this run even after the activity state was saved, though
        // the change may then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_scan_container, mScanFragment).commitAllowingStateLoss();
        mScanFragment.setResultCallback(new ScanResultCallback() {
            @Override
            public void scanResult(String s) {
                getAgentWebManager().addJavaToJs(Constants.JS_METHOD_NAME,JsonUtils.objToJson(new JSMethodParam<>(JSFlagEnum.SCAN.getKey(),s)));
                // The full-screen scanner closes after its first result; the bar scanner stays
                // open for further scans.
                if(mIsFull){
                    destroyScanFrag();
                }
            }

            @Override
            public void back(String s) {
                // Closes the scanner first, then tells the page it was left.
                destroyScanFrag();
                getAgentWebManager().addJavaToJs(Constants.JS_METHOD_NAME,JsonUtils.objToJson(new JSMethodParam<>(JSFlagEnum.BACK.getKey(),JSFlagEnum.BACK.getValue())));
            }
        });
    }

    /**
     * Does nothing when no scanner is open.
     */
    public void updateScanCount(int count){
        if(mScanFragment != null) {
            mScanFragment.updateScanCount(count);
        }
    }

    public void destroyScanFrag(){
        mScanFlContainer.setVisibility(View.GONE);
        // Checked before the reset below, since mIsFull decides whether the web container was
        // hidden.
        if(mIsFull){
            mWebContainer.setVisibility(View.VISIBLE);
        }

        if(mScanFragment != null) {
            mScanFragment.onDestroyScan();
            mScanFragment = null;
        }
        mIsFull = false;
    }

    /**
     * Returns from the Bluetooth settings are handled by the superclass; this only reports a
     * refused Bluetooth enable request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == BtManager.REQUEST_ENABLE_BT){
            if(resultCode != Activity.RESULT_OK){
                showToast("打开蓝牙失败！");
            }
        }
    }

    @Override
    protected void onResume() {
        // The web view resumes before the activity; it also pauses, and is destroyed, before the
        // base handling, which cancels the timer.
        if(getAgentWebManager() != null){
            getAgentWebManager().onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(getAgentWebManager() != null){
            getAgentWebManager().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(getAgentWebManager() != null){
            getAgentWebManager().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //只记录可打印字符，回车和shift等按键不计入扫码结果
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() != KeyEvent.KEYCODE_ENTER && event.getUnicodeChar() != 0) {
            // Only printable characters count: Shift and other keys with no Unicode value give 0
            // and are skipped.
            mKeyboardScanCode.append((char) event.getUnicodeChar());
        }
        // Enter sends the buffer and empties it, so keys A, B, 1, Enter send AB1. Enter with
        // nothing typed sends an empty string.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            getAgentWebManager().addJavaToJs(Constants.JS_METHOD_NAME,JsonUtils.objToJson(new JSMethodParam<>(JSFlagEnum.SCAN.getKey(),mKeyboardScanCode.toString())));
            mKeyboardScanCode.setLength(0);
        }
        // Every key, Enter included, still goes through normal dispatch.
        return super.dispatchKeyEvent(event);
    }

    private long mLastBackPressTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat from a held back key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Order matters: an open scanner is closed first, then the web view may go back, and
            // only then does exit handling run. All three branches consume the key.
            if(mScanFlContainer.getVisibility() == View.VISIBLE){
                destroyScanFrag();
                getAgentWebManager().addJavaToJs(Constants.JS_METHOD_NAME,JsonUtils.objToJson(new JSMethodParam<>(JSFlagEnum.BACK.getKey(),JSFlagEnum.BACK.getValue())));
                return true;
            } else if (mAgentWebManager.getHandleKeyEvent(keyCode, event)) {
                getAgentWebManager().addJavaToJs(Constants.JS_METHOD_NAME,JsonUtils.objToJson(new JSMethodParam<>(JSFlagEnum.BACK.getKey(),JSFlagEnum.BACK.getValue())));
                return true;
            } else {
                exitApp();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitApp() {
        // mLastBackPressTime starts at 0, so the first press always shows the hint. Presses at 0
        // ms and 1500 ms exit; a press at 2500 ms shows the hint again and restarts the window.
        if ((System.currentTimeMillis() - mLastBackPressTime) > 2000) {
            showToast(ResourcesUtils.getStrByResIdWithFormat(R.string.back_twice_logout_app, AppUtils.getAppName(this)));
            mLastBackPressTime = System.currentTimeMillis();
        } else {
            ActivityUtils.finishAllActivities();
        }
    }

}
