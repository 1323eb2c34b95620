/*
 * Covers the two ways the launch-time permission flow ends in a dialog. One is a denial without a
 * rationale, treated as permanent and answered with an offer of the app's settings page. The other
 * is a camera rationale the user refuses, which closes the app.
 */
package com.zentatro.zn.certificate;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionsTest extends AppTestBase {

    @Test
    public void permanentDenialOffersTheAppSettings() throws Exception {
        launch();
        String[] perms = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity).clearNextStartedActivities();
        // Request code 101 with three results, the first denied; the grant array assumes the
        // launch requested three permissions.
        activity.onRequestPermissionsResult(101, perms, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The idle() above lets the click's work run before the settings intent is read.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zentatro.zn.certificate", settings.getDataString());
    }

    @Test
    public void refusedRationaleLeavesTheApp() throws Exception {
        // Set before launch, so the app explains the camera need instead of requesting it, and no
        // request is recorded.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        launch();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.req_permission_msg), shadowOf(dialog).getMessage().toString());
        // The negative button is expected to show the refusal toast and finish the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("获取权限失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
