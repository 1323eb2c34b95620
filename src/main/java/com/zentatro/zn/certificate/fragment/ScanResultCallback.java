/*
 * Receives scanner output: back for the back button, and scanResult for each decoded code.
 */
package com.zentatro.zn.certificate.fragment;

/**
 * Description 扫码结果回调
 */

public interface ScanResultCallback {
    void back(String result);

    void scanResult(String result);
}
