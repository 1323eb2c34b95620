/*
 * Shared base for the QR and barcode scanner screens. A subclass supplies the layout and assigns
 * mQRCodeView in initView. doBusiness then makes this fragment the view's delegate and sets the
 * title from the arguments. The camera opens in onStart and closes in onStop. Each decoded result
 * beeps and passes through handleScannerResult to the ScanResultCallback, and the back button
 * calls back with an empty string.
 */
package com.zentatro.zn.certificate.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.zentatro.zn.baselibrary.base.BaseFragment;
import com.zentatro.zn.baselibrary.utils.BeepManager;
import com.zentatro.zn.baselibrary.utils.ResourcesUtils;
import com.zentatro.zn.certificate.R;

/**
 * description 二维码、条形码扫码基类fragment
 * <p>
 */

public abstract class BaseScanFragment extends BaseFragment implements QRCodeView.Delegate {

    public static final String IS_FULL = "isFull";
    public static final String TITLE = "title";

    /**
     * This is optional; while it is null, results and back presses are ignored.
     */
    protected ScanResultCallback mResultCallback;
    protected QRCodeView mQRCodeView;
    private TextView mTvTitle;
    private BeepManager mBeepManager;

    public void setResultCallback(ScanResultCallback resultCallback) {
        this.mResultCallback = resultCallback;
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        this.mTvTitle = rootView.findViewById(R.id.tv_title);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void doBusiness() {
        mQRCodeView.setDelegate(this);
        Bundle arguments = getArguments();
        if (null == arguments) return;
        String title = arguments.getString(TITLE);
        // isFull matters only when no title is given. With isFull true and an empty title, the
        // trace-scan string is shown; with isFull false, the merge-print string is shown.
        if (arguments.getBoolean(IS_FULL)) {
            mTvTitle.setText(TextUtils.isEmpty(title) ? ResourcesUtils.getStrByResId(R.string.scan_code_trace) : title);
        } else {
            mTvTitle.setText(TextUtils.isEmpty(title) ? ResourcesUtils.getStrByResId(R.string.scan_merge_print) : title);
        }
    }

    @Override
    public void onWidgetClick(View view) {
        super.onWidgetClick(view);
        if (null != mResultCallback)
            mResultCallback.back("");
    }

    @Override
    public void onStart() {
        mQRCodeView.startCamera();
        mQRCodeView.startSpotAndShowRect();
        super.onStart();
    }

    @Override
    public void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    public void onResume() {
        // Resuming restarts recognition, which the QR subclass stops after every result.
        mQRCodeView.startSpot();
        // The beep manager exists only after the first successful scan, so resumes before that
        // skip this step.
        if (null != mBeepManager) mBeepManager.updatePrefs();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    public void onDestroyScan() {
        mQRCodeView.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.e(TAG, "===扫码结果=" + result);
        // Created on the first result and set to play the bundled beep sound.
        if (null == mBeepManager) {
            mBeepManager = new BeepManager(mContext);
            mBeepManager.setMediaResId(R.raw.beep);
        }
        mBeepManager.playBeepSoundAndVibrate();
        handleScannerResult(result);
    }

    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        Log.d(TAG, "像头环境亮度发生变化," + "是否变暗" + isDark);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        showToast("扫码打开相机出错！");
    }

    protected void handleScannerResult(String result) {
        if (null != mResultCallback)
            mResultCallback.scanResult(result);
    }

    /**
     * This does nothing here; subclasses that show a count override it.
     */
    public void updateScanCount(int scanCount) {

    }
}
