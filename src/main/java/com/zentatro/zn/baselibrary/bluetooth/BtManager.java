/*
 * Wraps the default Bluetooth adapter for a single printer link over the serial-port UUID. init
 * must run first: it stores the context used for toasts and receiver registration, and it fetches
 * the adapter. connectBt switches the adapter on if needed, keeps or replaces the one client
 * socket, and opens an RFCOMM socket. The socket's streams are kept in fields that readData and
 * writeData use, and disConnectBt closes them. Pairing calls BluetoothDevice's createBond and
 * removeBond by reflection, and outcomes arrive as broadcasts to the receiver set up by
 * registerSearchReceiver.
 */
package com.zentatro.zn.baselibrary.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙管理类
 */

public enum BtManager {
    /**
     * The only instance, so every caller shares one adapter, one socket and one pair of streams.
     */
    INSTANCE;

    private static final String TAG = "===" + BtManager.class.getSimpleName() + "::";

    public static final int REQUEST_ENABLE_BT = 1;
    //等待蓝牙开启的最长时间
    private static final long ENABLE_TIMEOUT_MILLIS = 10000L;
    private Context mContext;
    private BluetoothAdapter mAdapter;

    /**
     * 作为客户端连接时使用的串口服务(SPP) UUID
     */
    private static final UUID SPP_UUID = UUID.fromString(BtConstants.UUID_SERIAL_PORT);
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private BluetoothSocket mClientSocket = null; //充当客户端时使用的Socket
    private String mBtAddress; //Socket所连打印机的地址

    /**
     * mAdapter is null on devices without Bluetooth. Only checkBluetooth, closeBt, connectBt,
     * isBluetoothEnabled and getBoundDevices test for that.
     */
    public void init(Context context) {
        this.mContext = context;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    //检查蓝牙是否支持
    public boolean isBluetoothSupported() {
        return null != mAdapter;
    }

    //检查是否开启蓝牙
    public boolean isBluetoothEnabled() {
        // false when isBluetoothSupported() is false.
        return null != mAdapter && mAdapter.isEnabled();
    }

    public void checkBluetooth() {
        if (!isBluetoothSupported()) {
            Toast.makeText(mContext, "此设备不支持蓝牙...", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isBluetoothEnabled()) {
            Log.e(TAG, "蓝牙没有开启，正在强制开启...");
            // enable only asks for the adapter to turn on; that happens asynchronously, so
            // isBluetoothEnabled can still be false right after this call.
            mAdapter.enable();
        }
    }


    //开始扫描设备
    public boolean startDiscovery() {
        return mAdapter.startDiscovery();
    }


    //关闭扫描
    public boolean cancelDiscovery() {
        return mAdapter.cancelDiscovery();
    }

    //强制关闭蓝牙
    public void closeBt() {
        if (!isBluetoothSupported()) {
            Toast.makeText(mContext, "此设备不支持蓝牙...", Toast.LENGTH_SHORT).show();
            return;
        }
        mAdapter.disable();
    }

    /*
    注册广播接收器：发现设备、扫描结束、蓝牙状态变化、配对状态变化
    */
    public void registerSearchReceiver(BroadcastReceiver broadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // With the maximum priority, this receiver comes first among receivers of ordered
        // broadcasts. It is registered on mContext, so unregistering has to use the same context.
        intentFilter.setPriority(Integer.MAX_VALUE); //优先级最大
        mContext.registerReceiver(broadcastReceiver, intentFilter);
    }

    //蓝牙配对
    public void btBond(String address) {

        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        BluetoothDevice btDev = mAdapter.getRemoteDevice(address);
        btBond(btDev);
    }

    public void btBond(BluetoothDevice btDev) {
        try {
            // Any reflection or invocation failure is caught and logged, so the caller gets no
            // result. Whether pairing succeeded arrives later as ACTION_BOND_STATE_CHANGED.
            Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
            Log.e(TAG, "开始配对");
            createBondMethod.invoke(btDev);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "蓝牙配对失败");
        }
    }


    //取消蓝牙配对
    public void cancelBtBond(String address) {
        BluetoothDevice btDev = mAdapter.getRemoteDevice(address);
        cancelBtBond(btDev);
    }

    public void cancelBtBond(BluetoothDevice btDev) {
        try {
            // Same reflective pattern as btBond, using removeBond.
            Method cancelBondMethod = BluetoothDevice.class.getMethod("removeBond");
            Log.e(TAG, "开始配对");
            cancelBondMethod.invoke(btDev);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "蓝牙配对失败");
        }
    }

    //获取已配对的打印类蓝牙设备，每次返回新的列表
    public List<BtDeviceInfo> getBoundDevices() {
        // The result is null when there is no adapter. In that case, and when nothing is paired,
        // the method returns the immutable Collections.emptyList. Only the non-empty path returns
        // a new, modifiable ArrayList.
        Set<BluetoothDevice> deviceSet = isBluetoothSupported() ? mAdapter.getBondedDevices() : null;
        if (null == deviceSet || deviceSet.isEmpty())  return Collections.emptyList();
        List<BtDeviceInfo> btDeviceList = new ArrayList<>();
        for (BluetoothDevice device : deviceSet) {
            // Keeps only printers.
            if (BtConstants.BT_PRINT_TYPE == device.getBluetoothClass().getDeviceClass())
                btDeviceList.add(new BtDeviceInfo(device));
        }
        return btDeviceList;
    }


    //验证蓝牙是否已配对
    public boolean isConnect(BluetoothDevice btDevice) {
        if (null == btDevice) {
            return false;
        }
        // Reports pairing only: a bonded device returns true even when no socket to it is open.
        return btDevice.getBondState() == BluetoothDevice.BOND_BONDED;
    }


    /**
     * 连接指定地址的蓝牙打印机，蓝牙未开启时先强制开启
     */

    public boolean connectBt(String btAddress) {
        if (!isBluetoothSupported()) return false;
        /**首先判断蓝牙是否打开，如果未打开，则开启蓝牙*/
        long deadline = SystemClock.elapsedRealtime() + ENABLE_TIMEOUT_MILLIS;
        while (!isBluetoothEnabled()) {
            // Polls in 10 ms steps until the adapter reports enabled, and gives up when it is still
            // off after ENABLE_TIMEOUT_MILLIS. This blocks the calling thread.
            if (SystemClock.elapsedRealtime() > deadline) return false;
            mAdapter.enable();
            SystemClock.sleep(10);
        }

        //如果已经连接上该打印机，则返回；连着别的打印机则先断开
        if (mClientSocket != null && mClientSocket.isConnected()) {
            if (btAddress.equals(mBtAddress)) return true;
            disConnectBt();
        }

        BluetoothDevice btPrinter = mAdapter.getRemoteDevice(btAddress); //通过设备的物理地址获取远端设备
        if (null == btPrinter) {
            Log.e(TAG, "==远程蓝牙设备为空==");
            return false;
        }

        //连接之前取消扫描
        if (mAdapter.isDiscovering())
            mAdapter.cancelDiscovery();

        //发送连接
        mBtAddress = btAddress;
        return handleSocket(btPrinter);
    }

    //断开蓝牙
    public void disConnectBt() {
        // The socket is closed first, so an IOException from a stream of a broken link can't leave
        // it open. The fields keep their references after closing.
        try {
            if (null != mClientSocket) mClientSocket.close();
            if (null != mOutputStream) mOutputStream.close();
            if (null != mInputStream) mInputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "==socket关闭失败==", e);
        }
    }

    /**
     * A bluetooth socket is also a RFCOMM(无线电频率通信) channel that provides a java streams abstraction
     */
    private boolean handleSocket(BluetoothDevice device) {
        try {
            mClientSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // connect blocks the calling thread until the link is up or an IOException is thrown.
            mClientSocket.connect(); //连接一个蓝牙设备了
            mOutputStream = mClientSocket.getOutputStream();
            mInputStream = mClientSocket.getInputStream();
        } catch (IOException e) {
            Log.e(TAG, "==socket连接失败==", e);
            // Closes the socket that failed to connect. The stream fields still point to whatever
            // streams they held before, and disConnectBt closes those too.
            disConnectBt();
            return false;
        }
        return true;
    }

    //读取蓝牙返回数据──以超时判断
    public String readData(int timeoutMillis) {
        String s = "";
        // Example: timeoutMillis 1000 gives 200 polls, each followed by a 5 ms sleep. A value
        // below 5 gives no polls and returns "". When there is no stream, each poll returns null,
        // which TextUtils.isEmpty treats as empty, so the final result is null.
        for (int i = 0; i < timeoutMillis / 5; i++) {
            s = readData();
            if (!TextUtils.isEmpty(s)) return s;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Log.e(TAG, "==读文件休眠异==", e);
            }
        }
        return s;
    }

    public String readData() {
        if (mInputStream == null) {
            Log.e(TAG, "==mInputStream为空==");
            return null;
        }
        int readLen = 0;
        byte[] buf = new byte[1024];
        try {
            StringBuilder sb = new StringBuilder();
            // Reads only what has already arrived, so it returns at once while the link stays open
            // and readData(int) can time out. Bytes are decoded with the platform default charset.
            while (mInputStream.available() > 0 && (readLen = mInputStream.read(buf)) != -1) {
                sb.append(new String(buf, 0, readLen));
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e(TAG, "==读文件失败==", e);
            return null;
        }
    }

    public boolean readData(byte[] buf) {
        if (mInputStream == null) {
            Log.e(TAG, "==mInputStream为空==");
            return false;
        }
        try {
            // read blocks until at least one byte arrives or the stream ends. Only a positive
            // count returns true, and the number of bytes read is not reported.
            int len = mInputStream.read(buf);
            if (len > 0) return true;
        } catch (IOException e) {
            Log.e(TAG, "==读文件失败==", e);
        }
        return false;
    }

    //写数据
    public boolean writeData(byte[] data) {
        if (null == data) {
            Log.e(TAG, "==字节数组data为空==");
            return false;
        }
        if (mOutputStream == null) {
            Log.e(TAG, "==mOutputStream为空==");
            return false;
        }
        try {
            mOutputStream.write(data);
            mOutputStream.flush();
            // Every successful write keeps the calling thread busy for at least 300 ms after the
            // flush.
            SystemClock.sleep(300);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "==写入文件失败==", e);
        }
        return false;
    }

}
