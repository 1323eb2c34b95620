package com.zentatro.zn.baselibrary.bluetooth;

public class BtConstants {
    /**
     * The device class that BtManager.getBoundDevices keeps.
     */
    public static final int BT_PRINT_TYPE = 1664;
    public static final String CONNECT_FAIL = "连接失败";
    public static final String AUTH_FAIL = "认证失败";
    

    /**
     * 每种服务分别有不同的UUID
     */
    public final static String UUID_INFO_SYNC = "00001104-0000-1000-8000-00805F9B34FB"; //对象推送
    public final static String UUID_FILE_TRANSPORT = "00001106-0000-1000-8000-00805F9B34FB";//文件传输
    /**
     * BtManager connects to printers with this UUID.
     */
    public final static String UUID_SERIAL_PORT = "00001101-0000-1000-8000-00805F9B34FB";//串口
}
