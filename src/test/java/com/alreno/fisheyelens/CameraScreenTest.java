/*
 * Checks the camera screen right after it opens. The back camera must be running with an NV21
 * preview and with preview and picture sizes chosen for the target. The GL view must have the
 * preview's shape, and the current filter must be ready to draw.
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
public class CameraScreenTest {

    @Test
    public void backCameraPreviewIsSizedAndDrawnThroughTheFilter() throws Exception {
        MainActivity main = Phone.startCameraScreen();

        // The saved setting selects the camera; without it id 0 is opened, and FrontCameraTest
        // shows id 1 when the front camera is saved.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera.Parameters parameters = MainActivity.mCamera.getParameters();
        assertEquals(ImageFormat.NV21, parameters.getPreviewFormat());
        // 640x480 has the area nearest to 1440x540; 800x600 is the largest picture of its ratio
        assertEquals("640x480", parameters.getPreviewSize().width + "x" + parameters.getPreviewSize().height);
        assertEquals("800x600", parameters.getPictureSize().width + "x" + parameters.getPictureSize().height);
        assertTrue(shadowOf(MainActivity.mCamera).isPreviewing());

        MyGLSurfaceView gl_view = main.findViewById(R.id.OpenGL_filter_view);
        // The view is upright while the camera sizes are landscape, so the view's height over its
        // width must match the preview's 640/480, within 0.01.
        assertEquals(640.f / 480.f, (float) gl_view.getHeight() / gl_view.getWidth(), 0.01f);
        // By the time the screen is up, the current filter must already be initialized.
        assertTrue(FilterManager.mFilter.isInitialized());
    }

}
