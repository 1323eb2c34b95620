/*
 * Runs the app's update check end to end against a loopback HTTPS server that answers every
 * request with the JSON in answer and records each request's full URL. The app reaches that server
 * through a CONNECT tunnel on a second loopback socket, which is set as the HTTPS proxy before
 * each test. The server's own PKCS12 store serves as the JVM trust store for the whole class. Each
 * test sets answer and launches, with or without the three permissions granted. It then waits for
 * the request, dialog or toast and checks what the app showed or started.
 */
package com.zentatro.zn.certificate;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zentatro.zn.certificate.common.AndroidInterface;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check against a local TLS server standing in for BuildConfig.HOST, with the stand-in
 * update server's certificate, reached through a CONNECT tunnel set as the HTTPS proxy.
 */
public class UpdateTest extends AppTestBase {

    /**
     * Order matters: the app's permission request is compared with this array element by element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Relative to the working directory; the one PKCS12 file gives the server its key and the
     * client its trust.
     */
    private static final String KEY_STORE = "stubs/update-server/update-server.p12";
    private static final String KEY_STORE_PASSWORD = "changeit";

    private HttpsServer server;
    private ServerSocket proxy;
    /**
     * Added to on the server's handler threads and read on the test thread, hence a copy-on-write
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * The handler reads this anew for each request, so each test sets it before launching;
     * volatile makes that write visible to the handler thread.
     */
    private volatile String answer;

    /** Before the app is created, as its HTTP client takes the trust store when it is built. */
    @BeforeClass
    public static void trustTheServer() {
        System.setProperty("javax.net.ssl.trustStore", KEY_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", KEY_STORE_PASSWORD);
    }

    @AfterClass
    public static void forgetTheServer() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    @Before
    public void startServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which the proxy reads back through getAddress.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            // The Host header plus the path and query rebuild the URL the app aimed at, even
            // though the connection reached loopback.
            requests.add("https://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Connection", "close");
            // The length is in UTF-8 bytes, not characters: the four-character announcement in
            // release() adds 12 bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!proxy.isClosed()) {
                // The loop ends when stopServer closes this socket and accept throws, which daemon
                // swallows.
                Socket client = proxy.accept();
                // skips the CONNECT head up to its blank line, then joins the client to the server
                InputStream head = client.getInputStream();
                // Counts consecutive CR and LF bytes, and any other byte resets the count; the
                // fourth in a row ends the blank line after the last header, and end of stream
                // also stops the loop.
                for (int c, ends = 0; ends < 4 && (c = head.read()) != -1; ) ends = c == '\r' || c == '\n' ? ends + 1 : 0;
                // The client starts TLS only after this reply, so it goes out before any bytes are
                // relayed.
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // The CONNECT target is never read: every tunnel goes to the HTTPS server,
                // whatever host the app named.
                Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                daemon(() -> copy(client, target));
                daemon(() -> copy(target, client));
            }
        });
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    @After
    public void stopServer() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        // Closing the proxy first ends its accept loop.
        proxy.close();
        server.stop(0);
    }

    private interface IoWork {
        void run() throws IOException;
    }

    private static void daemon(IoWork work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (IOException ignored) {
                // the tunnel ends with its sockets
            }
        });
        // Daemon threads, so an accept loop or pump still blocked on a socket cannot keep the JVM
        // alive.
        thread.setDaemon(true);
        thread.start();
    }

    private static void copy(Socket from, Socket to) throws IOException {
        byte[] buf = new byte[8192];
        InputStream in = from.getInputStream();
        for (int n; (n = in.read(buf)) != -1; ) to.getOutputStream().write(buf, 0, n);
        // Half-closes the other side at end of stream, so the peer sees the end while the opposite
        // pump keeps running.
        to.shutdownOutput();
    }

    /**
     * For example, release(26, false) gives versionCode 26 and versionName "1.0.26", the version
     * the dialog title shows.
     */
    private static String release(int versionCode, boolean forced) {
        return "{\"status\":\"OK\",\"data\":{\"versionCode\":" + versionCode + ",\"versionName\":\"1.0." + versionCode
                + "\",\"path\":\"cert.apk\",\"announcement\":\"修复打印\",\"forced\":" + forced + "}}";
    }

    /**
     * Granting the permissions up front lets launch skip the request round trip that
     * grantedPermissionsRunTheCheck walks through.
     */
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
        assertEquals("https://app-publisher.example/b-plats/api/app/native/check?os=android&pkg=com.zentatro.zn.certificate&code=25", requests.get(0));
    }

    @Test
    public void newerReleaseOffersTheDownload() throws Exception {
        answer = release(26, false);
        launchGranted();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // 26 is above the code 25 the check sends, so a cancelable offer appears.
        assertEquals("是否升级到1.0.26版本？", shadowOf(dialog).getTitle().toString());
        assertEquals("修复打印", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The non-forced dialog closes after starting the download.
        assertEquals("https://app-publisher.example/b-plats/api/app/download?path=cert.apk", download.getDataString());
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
        // A forced release adds no negative button, so it stays gone and only confirm remains.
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
        // The two idle steps bracket the welcome view's removal between 2.9 s and 3.1 s of
        // main-looper time.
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
