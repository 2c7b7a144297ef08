/*
 * Builds QRCodeActivity on a device given one back camera, the camera feature and the camera
 * permission, then feeds it a scanned link directly through onQRCodeRead with no points. The
 * dialog that appears is the waiting dialog, and a pause and resume must leave it closed.
 */
package com.jalrolix.mocha.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Looper;

import com.natcom.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** A user's QR code scanned with the app's scanner. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    /** Leaving the scanner while a scanned link is being looked up takes the waiting dialog away. */
    @Test
    public void pauseDuringLookupTakesWaitingAway() throws Exception {
        StartApp.signIn("50934005203");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ActivityController<QRCodeActivity> scanner = Robolectric.buildActivity(QRCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)).setup();
        scanner.get().onQRCodeRead("https://messenger.example/user?msisdn=50934005204", new PointF[0]);
        // The latest dialog right after the read is taken as the waiting dialog, so the read must
        // show it at once, with no looper idle in between.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        scanner.pause();
        // Idling between pause and resume lets any work posted by the pause run before the dialog
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        scanner.resume();
        assertFalse(waiting.isShowing());
    }
}
