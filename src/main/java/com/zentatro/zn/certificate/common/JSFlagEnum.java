/*
 * Pairs each string flag code, "1" to "4", with a short label for the scan, print, Bluetooth
 * settings and back actions.
 */
package com.zentatro.zn.certificate.common;

public enum JSFlagEnum {
    SCAN("1", "扫码"),
    PRINT("2", "打印"),
    BLUETOOTH("3", "系统设置蓝牙"),
    BACK("4", "返回");

    private String key;
    private String value;

    JSFlagEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
