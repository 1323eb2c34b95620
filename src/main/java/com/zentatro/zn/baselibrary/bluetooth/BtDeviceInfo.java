/*
 * Copies a paired Bluetooth device's name and address once, in the constructor; later changes on
 * the device are not seen here.
 */
package com.zentatro.zn.baselibrary.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 已配对蓝牙设备的名称和地址
 */

public class BtDeviceInfo {

    private String name;
    private String address;

    public BtDeviceInfo(BluetoothDevice device) {
        this.name = device.getName();
        this.address = device.getAddress();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
