/*
 * Barcode variant of the scanner: it binds the layout's barcode view and a count label, and it
 * keeps recognition running after each result so several codes can be read in a row.
 */
package com.zentatro.zn.certificate.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zentatro.zn.baselibrary.utils.ResourcesUtils;
import com.zentatro.zn.certificate.R;

/**
 * description 条形码展示fragment
 * <p>
 */

public class BarScanFragment extends BaseScanFragment {

    private TextView mTvBarCount;

    @Override
    public int setLayoutId() {
        return R.layout.fragment_bar_scan;
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        super.initView(savedInstanceState, rootView);
        // Assign this here, after super.initView, because the base class uses mQRCodeView from
        // doBusiness and the lifecycle callbacks onward.
        this.mQRCodeView = rootView.findViewById(R.id.zbar_view);
        this.mTvBarCount = rootView.findViewById(R.id.tv_bar_count);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void handleScannerResult(String result) {
        super.handleScannerResult(result);
        //扫码后二维码会暂停，这里调用此方法二维码会继续
        mQRCodeView.startSpot();
    }

    /**
     * Takes counts pushed from the page; the label stays hidden until the first update and then
     * shows the formatted count.
     */
    @Override
    public void updateScanCount(int scanCount) {
        if (mTvBarCount.getVisibility() == View.GONE)
            mTvBarCount.setVisibility(View.VISIBLE);
        this.mTvBarCount.setText(ResourcesUtils.getStrByResIdWithFormat(R.string.scan_bar_count, scanCount));
    }
}
