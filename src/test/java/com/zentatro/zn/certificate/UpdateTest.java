package com.zentatro.zn.certificate;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.zentatro.zn.certificate.common.AndroidInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check against a local server standing in for BuildConfig.HOST, reached as its proxy. */
public class UpdateTest extends AppTestBase {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String answer;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private static String release(int versionCode, boolean forced) {
        return "{\"status\":\"OK\",\"data\":{\"versionCode\":" + versionCode + ",\"versionName\":\"1.0." + versionCode
                + "\",\"path\":\"cert.apk\",\"announcement\":\"修复打印\",\"forced\":" + forced + "}}";
    }

    private void launchGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        launch();
    }

    @Test
    public void grantedPermissionsRunTheCheck() throws Exception {
        answer = release(25, false);
        launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        activity.onRequestPermissionsResult(101, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("获取权限成功！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> requests.size() == 1);
        assertEquals("http://app-publisher.example/b-plats/api/app/native/check?os=android&pkg=com.zentatro.zn.certificate&code=25", requests.get(0));
    }

    @Test
    public void newerReleaseOffersTheDownload() throws Exception {
        answer = release(26, false);
        launchGranted();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否升级到1.0.26版本？", shadowOf(dialog).getTitle().toString());
        assertEquals("修复打印", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://app-publisher.example/b-plats/api/app/download?path=cert.apk", download.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedReleaseLeavesNoWayOut() throws Exception {
        answer = release(30, true);
        launchGranted();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("升级到1.0.30版本!", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void currentVersionShowsNoDialogAndWelcomeGoesAfterCountdown() throws Exception {
        answer = release(25, false);
        launchGranted();
        View welcome = activity.findViewById(R.id.rL_welcome);
        // the answer is parsed, and the countdown started, on the main thread
        waitFor(() -> ShadowLog.getLogsForTag("===BaseActivity").stream().anyMatch(log -> log.msg.startsWith("请求json:")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, welcome.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, welcome.getVisibility());
    }

    @Test
    public void pageCheckSaysWhenAlreadyLatest() throws Exception {
        answer = "{\"status\":\"NONE\"}";
        launch();
        ((AndroidInterface) bridge()).checkAppUpdate();
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void answerThatIsNotJsonFails() throws Exception {
        answer = "<html>busy</html>";
        launch();
        ((AndroidInterface) bridge()).checkAppUpdate();
        waitFor(() -> "app更新失败!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
