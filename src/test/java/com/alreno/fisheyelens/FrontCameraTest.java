/*
 * Checks that a front-camera choice stored in the settings makes the camera screen open camera 1
 * instead of camera 0.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrontCameraTest {

    @Test
    public void frontCameraSavedInTheSettingsIsOpened() throws Exception {
        // The key is written exactly as the app reads it, cammera front; commit writes
        // synchronously, so the value is there before the screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE)
                .edit().putBoolean("cammera front", true).commit();
        Phone.startCameraScreen();
        // Robolectric's ShadowCamera keeps the id of the last open call.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }
}
