/*
 * Launches the app under Robolectric and grants whatever permissions the launch asked for. It then
 * advances the main looper until the welcome overlay leaves or a minute of looper time has passed.
 * Finally it prints the latest toast, any showing dialog, the loaded page, whether the bridge is
 * attached and which containers are visible.
 */
package com.zentatro.zn.certificate;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a phone would, and says what the screen shows. Not a
 * test: run it with the README's start command.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Null when the launch asked for no permissions.
        if (request != null) {
            System.out.println("permissions asked: " + Arrays.toString(request.requestedPermissions) + " -> allow");
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Robolectric records the request but does not answer it, so the result is fed back by
            // hand with every permission granted.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        View welcome = activity.findViewById(R.id.rL_welcome);
        // Up to 600 steps of 100 ms, which is 60 s of looper time; the short real sleep gives
        // background threads a chance to post their work.
        for (int i = 0; i < 600 && welcome.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Prints null if no toast was shown.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        System.out.println("page: " + shadowOf(webView()).getLastLoadedUrl());
        System.out.println("bridge: " + (bridge() != null ? "android" : "none"));
        System.out.println("web container: " + shown(R.id.fl_wb_container) + ", scan container: " + shown(R.id.fl_scan_container)
                + ", welcome overlay: " + shown(R.id.rL_welcome));
    }

    private String shown(int id) {
        // INVISIBLE and GONE both count as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
