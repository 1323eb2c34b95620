/*
 * Opens the scanner through the page bridge and feeds it a synthetic camera frame, then checks
 * what reaches the page and which containers show. A full-screen QR scan sends one code, beeps and
 * vibrates, then closes. A bar scan stays open, keeps a count and takes several codes. The back
 * control and the back key both close the scanner.
 */
package com.zentatro.zn.certificate;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zentatro.zn.certificate.common.AndroidInterface;
import com.zentatro.zn.certificate.fragment.BarScanFragment;
import com.zentatro.zn.certificate.fragment.BaseScanFragment;
import com.zentatro.zn.certificate.fragment.QrScanFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestBase {

    @Before
    public void addCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera at id 0 and a media provider let the scanner and the beep's MediaPlayer
        // start.
        ShadowCamera.addCameraInfo(0, info);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void qrScanSendsOneCodeAndCloses() throws Exception {
        QrScanFragment fragment = (QrScanFragment) openScan(true, "");
        // With isFull true and an empty title, the default trace title shows and the web container
        // is hidden while scanning.
        assertEquals(activity.getString(R.string.scan_code_trace), text(fragment, R.id.tv_title));
        assertEquals(View.GONE, visibility(R.id.fl_wb_container));
        showCode(fragment, BarcodeFormat.QR_CODE, "TRACE-001");
        assertEquals("callJsByApp('{\"key\":\"1\",\"value\":\"TRACE-001\"}')", lastJs());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(View.GONE, visibility(R.id.fl_scan_container));
        assertEquals(View.VISIBLE, visibility(R.id.fl_wb_container));
    }

    @Test
    public void barScanGoesOnAndCounts() throws Exception {
        BarScanFragment fragment = (BarScanFragment) openScan(false, "合并打印");
        assertEquals("合并打印", text(fragment, R.id.tv_title));
        assertEquals(View.VISIBLE, visibility(R.id.fl_wb_container));
        showCode(fragment, BarcodeFormat.CODE_128, "6901234567892");
        showCode(fragment, BarcodeFormat.CODE_128, "6909876543210");
        assertEquals("callJsByApp('{\"key\":\"1\",\"value\":\"6909876543210\"}')", lastJs());
        ((AndroidInterface) bridge()).updateScanCount(3);
        assertEquals("已扫描3个", text(fragment, R.id.tv_bar_count));
        ((AndroidInterface) bridge()).destroyScan();
        // After destroyScan the scanner is gone, and the count update that follows must still not
        // throw.
        assertEquals(View.GONE, visibility(R.id.fl_scan_container));
        ((AndroidInterface) bridge()).updateScanCount(4);
    }

    @Test
    public void backControlAndBackKeyLeaveTheScanner() throws Exception {
        BaseScanFragment fragment = openScan(false, "");
        fragment.getView().findViewById(R.id.iv_back).performClick();
        assertEquals("callJsByApp('{\"key\":\"4\",\"value\":\"返回\"}')", lastJs());
        assertEquals(View.GONE, visibility(R.id.fl_scan_container));
        ((AndroidInterface) bridge()).sendScanCode(true, "");
        idle();
        // An empty script clears the last recorded JavaScript, so the back-key check below cannot
        // pass because of the earlier back-control call.
        webView().evaluateJavascript("", null);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("callJsByApp('{\"key\":\"4\",\"value\":\"返回\"}')", lastJs());
        assertEquals(View.GONE, visibility(R.id.fl_scan_container));
        assertEquals(View.VISIBLE, visibility(R.id.fl_wb_container));
        // A bar scanner placed directly rather than through the bridge; its back control must not
        // throw.
        BarScanFragment unattended = new BarScanFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_scan_container, unattended).commitNow();
        unattended.onWidgetClick(unattended.getView().findViewById(R.id.iv_back));
    }

    private BaseScanFragment openScan(boolean isFull, String title) throws Exception {
        launch();
        ((AndroidInterface) bridge()).sendScanCode(isFull, title);
        idle();
        // The work sendScanCode starts runs on the main looper, hence the idle() before this
        // check.
        assertEquals(View.VISIBLE, visibility(R.id.fl_scan_container));
        return (BaseScanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_scan_container);
    }

    /**
     * Gives the camera a 640x480 NV21 preview frame of the code, once the scanner waits for one. The
     * code lies turned by a quarter, as a portrait screen's camera sees it.
     */
    private void showCode(BaseScanFragment fragment, BarcodeFormat format, String code) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BitMatrix matrix = new MultiFormatWriter().encode(code, format, 400, 300);
        // NV21 holds a full 640x480 luminance plane plus half as many bytes of interleaved chroma.
        // The 0x80 fill gives the chroma neutral values, and the loop overwrites the luminance.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 0x80);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The transposed mapping centres the 400x300 code in rows 40 to 439 and columns
                // 170 to 469 of the frame; for example, frame pixel (170, 40) is module (0, 0).
                int mx = y - 40, my = x - 170;
                boolean black = mx >= 0 && my >= 0 && mx < 400 && my < 300 && matrix.get(mx, my);
                // Black modules become luminance 0, and everything else becomes 255.
                frame[y * 640 + x] = black ? 0 : (byte) 0xFF;
            }
        }
        // The camera is reached through the scanner view's private fields.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "mQRCodeView"), "mCamera");
        // Clearing the last JavaScript first lets waitFor detect the decode result as a new,
        // non-empty call.
        webView().evaluateJavascript("", null);
        shadowOf(camera).invokePreviewCallback(frame);
        waitFor(() -> !lastJs().isEmpty());
    }

    private String text(BaseScanFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }
}
