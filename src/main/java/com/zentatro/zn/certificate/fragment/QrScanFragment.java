/*
 * QR code variant of the scanner: it binds the layout's QR view and stops recognition after each
 * result. One scan therefore gives one callback until recognition restarts, as onResume does.
 */
package com.zentatro.zn.certificate.fragment;

import android.os.Bundle;
import android.view.View;

import com.zentatro.zn.certificate.R;

/**
 * description 二维码扫码
 * <p>
 */

public class QrScanFragment extends BaseScanFragment {
    @Override
    public int setLayoutId() {
        return R.layout.fragment_rq_scan;
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        super.initView(savedInstanceState, rootView);
        this.mQRCodeView = rootView.findViewById(R.id.zxing_view);
    }

    @Override
    protected void handleScannerResult(String result) {
        super.handleScannerResult(result);
        //扫码成功后停止识别
        mQRCodeView.stopSpot();
    }


}
