/*
 * Checks what happens when the camera never opens: the app tries twice on its own, then shows an
 * error dialog whose positive button makes one more attempt. A shadow of Camera replaces open(int)
 * with a version that always throws and counts the calls, so the test can count the attempts.
 */
package com.alreno.fisheyelens;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.alreno.fisheyelens.stubs.ShadowCameraWithPicture;
import com.alreno.fisheyelens.stubs.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraOpenErrorTest {

    /**
     * Shadow for Camera whose open(int) always throws, as a camera service that cannot be reached
     * would; opens counts every attempt.
     */
    @Implements(Camera.class)
    public static class CameraThatFailsToOpen extends ShadowCameraWithPicture {
        /**
         * Static, so the count covers every attempt made during the test, whichever code made it.
         */
        static int opens;

        @Implementation
        protected static Camera open(int cameraId) {
            opens++;
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /**
     * Runs the app from its splash screen and opens whatever the splash screen started, so the
     * camera is opened on the app's normal start path.
     */
    @Test
    @Config(shadows = CameraThatFailsToOpen.class)
    public void cameraThatFailsTwiceOffersTryAgain() throws Exception {
        StartApp.addCameras();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Phone.idle(4200);
        Phone.openStarted(splash);
        Phone.awaitTasks();

        // Two failed opens come before the dialog: the first try and one automatic retry.
        assertEquals(2, CameraThatFailsToOpen.opens);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.camera_open_error_title), shadowOf(dialog).getTitle().toString());
        // The positive button retries once; idle(0) runs what the click posted, and opens reaches
        // 3.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle(0);
        assertEquals(3, CameraThatFailsToOpen.opens);
    }
}
