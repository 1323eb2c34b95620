/*
 * Exercises printing end to end over Robolectric's Bluetooth. Before each test a printer and a
 * phone are bonded, and after each test the shared BtManager is disconnected. Print jobs go
 * through the page bridge and are checked by the reply the page receives and by the bytes written
 * to the printer socket. Other tests call BtManager and PrinterHelper directly for raster data,
 * replies, timed reads and reconnection.
 */
package com.zentatro.zn.certificate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.zentatro.zn.baselibrary.bluetooth.BtManager;
import com.zentatro.zn.baselibrary.print.PrinterHelper;
import com.zentatro.zn.certificate.common.AndroidInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrintTest extends AppTestBase {

    private static final String PRINTER = "00:11:22:33:44:55";
    /**
     * Only the printer's class is expected to pass the bonded-printer filter, not the phone's.
     */
    private static final int PRINTER_CLASS = 1664;
    private static final int PHONE_CLASS = 524;
    private static final String DATA = "{\"name\":\"苹果\",\"weight\":\"5kg\",\"producer\":\"张三农场\",\"phone\":\"13800000000\","
            + "\"origin\":\"山东烟台\",\"date\":\"2026-12-17\",\"code\":\"TRACE-001\"}";

    @Before
    public void bondPrinterAndPhone() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = bonded(adapter, PRINTER, "QR-386A", PRINTER_CLASS);
        BluetoothDevice phone = bonded(adapter, "66:77:88:99:AA:BB", "Phone", PHONE_CLASS);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(printer, phone)));
    }

    /**
     * BtManager.INSTANCE outlives each test, so its connection is closed here to keep the tests
     * apart.
     */
    @After
    public void disconnect() {
        BtManager.INSTANCE.disConnectBt();
    }

    @Test
    public void tsplLabelGoesToThePrinterInGbk() throws Exception {
        String sent = print("CERT_TSPL_60_A", PRINTER);
        assertEquals("callJsByApp('{\"key\":\"2\",\"value\":\"打印成功\"}')", lastJs());
        // The socket bytes are decoded as GBK, and the job's count of 2 is expected in the final
        // PRINT 1,2.
        assertTrue(sent, sent.startsWith("SIZE 60 mm,40 mm\r\n"));
        assertTrue(sent, sent.contains("\"品名：苹果\"") && sent.contains("\"产地：山东烟台\"") && sent.contains(",\"TRACE-001\"\r\n"));
        assertTrue(sent, sent.endsWith("PRINT 1,2\r\n"));
    }

    @Test
    public void cpclLabelEndsWithFormAndPrint() throws Exception {
        String sent = print("CERT_CPCL_80_B", PRINTER);
        assertEquals("callJsByApp('{\"key\":\"2\",\"value\":\"打印成功\"}')", lastJs());
        assertTrue(sent, sent.startsWith("! 0 200 200 400 2\r\nPAGE-WIDTH 640\r\n"));
        assertTrue(sent, sent.contains("生产者：张三农场\r\n") && sent.contains("MA,TRACE-001\r\n"));
        // The expected ending shows FORM and PRINT appended after the template text.
        assertTrue(sent, sent.endsWith("ENDQR\r\nFORM\r\nPRINT\r\n"));
    }

    @Test
    public void failuresAreReportedToThePage() throws Exception {
        // An unknown address fails at connect; an unknown template connects, then fails while the
        // text is being built.
        print("CERT_TSPL_60_A", "no-such-device");
        assertEquals("callJsByApp('{\"key\":\"2\",\"value\":\"连接失败\"}')", lastJs());
        print("CERT_UNKNOWN", PRINTER);
        assertEquals("callJsByApp('{\"key\":\"2\",\"value\":\"打印失败\"}')", lastJs());
    }

    @Test
    public void bondedPrintersOnlyAreListed() throws Exception {
        launch();
        // The phone is bonded too, but only the printer is listed.
        assertEquals("[{\"address\":\"00:11:22:33:44:55\",\"name\":\"QR-386A\"}]", ((AndroidInterface) bridge()).getBondedBt());
    }

    @Test
    public void expandedGraphicsSendsRowsOfDots() throws Exception {
        assertTrue(BtManager.INSTANCE.connectBt(PRINTER));
        Bitmap bmp = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        for (int x = 0; x < 8; x++) bmp.setPixel(x, 0, Color.BLACK);
        bmp.setPixel(9, 1, Color.rgb(100, 100, 100));
        PrinterHelper.expanded("5", "6", bmp, 0);
        // The header "2 2 5 6 " is the width in bytes and the height (both 2), then the two
        // arguments. In row 0, the black pixels 0 to 7 give 0xFF and the white pixels 8 and 9 give
        // 0x00. In row 1, gray 100 has luminance 100, which is at most 128, so pixel 9 sets bit
        // 0x40 of the row's second byte.
        byte[] expected = {'2', ' ', '2', ' ', '5', ' ', '6', ' ', (byte) 0xFF, 0x00, 0x00, 0x40, '\r', '\n'};
        assertArrayEquals(expected, readSocket());
    }

    @Test
    public void printerAnswersItsModel() throws Exception {
        assertTrue(BtManager.INSTANCE.connectBt(PRINTER));
        BluetoothSocket socket = ReflectionHelpers.getField(BtManager.INSTANCE, "mClientSocket");
        // The reply has zero bytes mixed in with the characters; the expected model is those
        // characters with the zeros dropped.
        shadowOf(socket).getInputStreamFeeder().write(new byte[]{'Q', 'R', '3', '8', 0, '6', 0, 0});
        assertEquals("QR386", PrinterHelper.queryPrintModel());
    }

    @Test
    public void timedReadReturnsTheReplyWhileTheLinkStaysOpen() throws Exception {
        assertTrue(BtManager.INSTANCE.connectBt(PRINTER));
        BluetoothSocket socket = ReflectionHelpers.getField(BtManager.INSTANCE, "mClientSocket");
        shadowOf(socket).getInputStreamFeeder().write("OK".getBytes());
        // readData can block, so it runs on a worker thread, and the 5-second get keeps the test
        // from hanging.
        Future<String> reply = Executors.newSingleThreadExecutor().submit(() -> BtManager.INSTANCE.readData(500));
        assertEquals("OK", reply.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void noBluetoothMeansNoConnection() {
        // Unsupported Bluetooth takes effect on re-init: no connection, Bluetooth not enabled, and
        // an empty device list rather than null.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BtManager.INSTANCE.init(RuntimeEnvironment.getApplication());
        assertFalse(BtManager.INSTANCE.connectBt(PRINTER));
        assertFalse(BtManager.INSTANCE.isBluetoothEnabled());
        assertTrue(BtManager.INSTANCE.getBoundDevices().isEmpty());
    }

    @Test
    public void anotherPrinterGetsItsOwnConnection() {
        assertTrue(BtManager.INSTANCE.connectBt(PRINTER));
        // A second connect to the same address succeeds and leaves the first socket connected.
        assertTrue(BtManager.INSTANCE.connectBt(PRINTER));
        BluetoothSocket first = ReflectionHelpers.getField(BtManager.INSTANCE, "mClientSocket");
        assertTrue(first.isConnected());
        // Robolectric hands every device one socket, where Android makes one for each
        ShadowBluetoothDevice.reset();
        assertTrue(BtManager.INSTANCE.connectBt("00:11:22:33:44:66"));
        // Connecting to a different address closes the earlier socket.
        assertFalse(first.isConnected());
    }

    /**
     * Launches, sends a job with count 2 through the bridge and waits for the page's reply to
     * change. Returns the socket bytes as GBK text on success, otherwise null.
     */
    private String print(String temp, String address) throws Exception {
        launch();
        String before = lastJs();
        ((AndroidInterface) bridge()).sendPrint("{\"address\":\"" + address + "\",\"temp\":\"" + temp + "\",\"count\":2,\"data\":" + DATA + "}");
        waitFor(() -> lastJs() != null && !lastJs().equals(before));
        return lastJs().contains("打印成功") ? new String(readSocket(), "GBK") : null;
    }

    private static byte[] readSocket() throws Exception {
        BluetoothSocket socket = ReflectionHelpers.getField(BtManager.INSTANCE, "mClientSocket");
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // available() covers everything written so far, and a short read fails the assertion.
        byte[] data = new byte[sink.available()];
        assertEquals(data.length, sink.read(data));
        return data;
    }

    private static BluetoothDevice bonded(BluetoothAdapter adapter, String address, String name, int deviceClass) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // BluetoothClass is built through its int constructor by reflection, as it has no public
        // constructor.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, deviceClass)));
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }
}
