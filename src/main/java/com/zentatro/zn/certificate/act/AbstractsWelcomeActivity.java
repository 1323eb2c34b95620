/*
 * Base screen that shows a welcome overlay over a web page loading beneath it. initView creates
 * the AgentWebManager on the web container, exposes an AndroidInterface to the page and checks
 * Bluetooth. doBusiness then either asks for camera and storage permissions or goes straight to
 * the startup update check. When that check ends, a countdown hides the overlay. Coming back from
 * the system Bluetooth settings notifies the page through its JS method, and subclasses reuse the
 * shared containers and manager.
 */
package com.zentatro.zn.certificate.act;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zentatro.zn.baselibrary.base.BaseActivity;
import com.zentatro.zn.baselibrary.bluetooth.BtManager;
import com.zentatro.zn.baselibrary.utils.AppUtils;
import com.zentatro.zn.baselibrary.utils.JsonUtils;
import com.zentatro.zn.baselibrary.utils.ResourcesUtils;
import com.zentatro.zn.baselibrary.webview.AgentWebManager;
import com.zentatro.zn.certificate.BuildConfig;
import com.zentatro.zn.certificate.R;
import com.zentatro.zn.certificate.common.AndroidInterface;
import com.zentatro.zn.certificate.common.Constants;
import com.zentatro.zn.certificate.common.JSFlagEnum;
import com.zentatro.zn.certificate.entity.JSMethodParam;
import com.zentatro.zn.certificate.entity.UpdateInfo;
import com.zentatro.zn.certificate.http.UpdateAppHttpUtil;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;

import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class AbstractsWelcomeActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * All three must be held for doBusiness to skip the prompt and run the startup update check.
     */
    private final static String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private RelativeLayout mRlWelcome;

    protected FrameLayout mScanFlContainer;
    protected FrameLayout mWebContainer;

    protected AgentWebManager mAgentWebManager;

    protected BtManager mBtManager;

    @Override
    public int setLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        mRlWelcome = findViewById(R.id.rL_welcome);
        mScanFlContainer = findViewById(R.id.fl_scan_container);
        mWebContainer = findViewById(R.id.fl_wb_container);
        // mAgentWebManager is only assigned here, so every use of it must come after initView.
        mAgentWebManager = new AgentWebManager(mActivity, mWebContainer, Constants.PAGE_PATH);
        getAgentWebManager().addJsInterface(new AndroidInterface(mActivity));

        mBtManager = BtManager.INSTANCE;
        mBtManager.checkBluetooth();
    }


    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void doBusiness() {
        if (EasyPermissions.hasPermissions(mContext, PERMISSIONS)) {
            checkAppUpdate(false);
        } else {
            // EasyPermissions reports the outcome through the callbacks below once
            // onRequestPermissionsResult forwards it.
            EasyPermissions.requestPermissions(mActivity, ResourcesUtils.getStrByResId(R.string.req_permission_msg), Constants.REQUEST_CODE_PERMISSION, PERMISSIONS);
        }

    }

    /**
     * isSetting is true for a user-started check: it enables the up-to-date toast and keeps the
     * welcome timer from starting.
     */
    public void checkAppUpdate(boolean isSetting) {
        // The query carries this app's package name and version code, for example ending
        // pkg=p&code=25 for version code 25. Locale.CHINA only fixes how %d is formatted.
        new UpdateAppManager.Builder()
                .setActivity(mActivity)
                .setUpdateUrl(String.format(Locale.CHINA, BuildConfig.HOST + "/b-plats/api/app/native/check?os=android&pkg=%s&code=%d", AppUtils.getPackageName(), AppUtils.getAppVersionCode()))
                .handleException(e -> {
                    Log.e(TAG, "==app升级失败==", e);
                    showToast("app更新失败!");
                })
                .setThemeColor(ResourcesUtils.getColor(R.color.color2))
                //顶部图片
                .setTopPic(R.mipmap.ic_update)
                //网络请求
                .setHttpManager(new UpdateAppHttpUtil())
                .build()
                .checkNewApp(new UpdateCallback() {
                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        // Returned as created when json is empty or status is not OK, so no update
                        // fields are set in those cases.
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        Log.e(TAG, "请求json:" + json);
                        if (!TextUtils.isEmpty(json)) {
                            //后台数据处理
                            UpdateInfo updateInfo = JsonUtils.jsonToObj(json, UpdateInfo.class);
                            if("OK".equals(updateInfo.getStatus())){
                                // The update flag is Yes only for a strictly newer server build:
                                // 26 against an installed 25 gives Yes, while 25 against 25 gives
                                // No. A forced update also gets the imperative dialog title and is
                                // marked as a constraint.
                                UpdateInfo.DataBean data = updateInfo.getData();
                                //（必须）是否更新Yes,No
                                updateAppBean.setUpdate(data.getVersionCode() > AppUtils.getAppVersionCode() ? "Yes" : "No");
                                //（必须）下载地址
                                updateAppBean.setApkFileUrl(String.format(BuildConfig.HOST+"/b-plats/api/app/download?path=%s", data.getPath()));
                                //（必须）新版本号
                                updateAppBean.setNewVersion(data.getVersionName());
                                //（必须）更新内容
                                updateAppBean.setUpdateLog(data.getAnnouncement());
                                //升级对话框标题
                                updateAppBean.setUpdateDefDialogTitle(String.format(data.isForced()?"升级到%s版本!":"是否升级到%s版本？", data.getVersionName()));
                                //强制更新
                                updateAppBean.setConstraint(data.isForced());
                            }

                        }
                        return updateAppBean;
                    }


                    @Override
                    protected void noNewApp(String error) {
                        Log.e(TAG, "请求json:" + error);
                        // Only a user-started check reports that nothing newer exists.
                        if (isSetting)
                            showToast("已经是最新版本");
                    }

                    @Override
                    protected void onAfter() {
                        // On the startup path the overlay countdown starts once the check ends;
                        // mTimer is null after onDestroy.
                        if (!isSetting) {
                            if (mTimer != null)
                                mTimer.start();
                        }
                    }
                });
    }


    /**
     * Counts down WA_TOTAL_MILLIS, ticking every WA_COUNT_DOWN_INTERVAL only to log, then hides
     * the welcome overlay.
     */
    private CountDownTimer mTimer = new CountDownTimer(Constants.WA_TOTAL_MILLIS, Constants.WA_COUNT_DOWN_INTERVAL) {
        @Override
        public void onTick(long millisUntilFinished) {
            Log.e(TAG, "倒计时: " + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            mRlWelcome.setVisibility(View.GONE);
        }
    };




    public AgentWebManager getAgentWebManager() {
        return mAgentWebManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
    }

    /**
     * Nulling the timer keeps a late onAfter from starting it again after destroy.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }



    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        showToast("获取权限成功！");
        // Continues the same startup path doBusiness takes when the permissions are already held.
        checkAppUpdate(false);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only when some permission was permanently refused is the system settings dialog offered.
        // Otherwise nothing more happens here, so neither the update check nor the welcome timer
        // starts on this path.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {
        showToast("获取权限失败！");
        // Refusing the rationale closes the activity.
        finish();
    }


    public void openSysBtSetting(){
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // REQUEST_CODE_SETTING routes the return to onActivityResult below.
        startActivityForResult(intent, Constants.REQUEST_CODE_SETTING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the result code, the page receives the BLUETOOTH flag key and value as JSON
        // through its JS method.
        if(requestCode == Constants.REQUEST_CODE_SETTING){
            mAgentWebManager.addJavaToJs(Constants.JS_METHOD_NAME,JsonUtils.objToJson(new JSMethodParam<>(JSFlagEnum.BLUETOOTH.getKey(),JSFlagEnum.BLUETOOTH.getValue())));
        }
    }
}
