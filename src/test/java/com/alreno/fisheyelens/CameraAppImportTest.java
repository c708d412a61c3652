/*
 * Follows a photo imported through a camera app. The camera screen's menu opens the crop screen,
 * which asks for an image capture. The picture written at the requested output path must end up as
 * FilterManager's filtered image, at its own size.
 */
package com.alreno.fisheyelens;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import com.alreno.fisheyelens.Crop.CropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraAppImportTest {

    @Test
    public void photoFromTheCameraAppIsLoadedFromItsTempPath() throws Exception {
        Phone.installChooserAndCameraApp();
        MainActivity main = Phone.startCameraScreen();
        main.findViewById(R.id.more_btn).performClick();
        Phone.choose(R.id.import_from_camera);
        // openStarted returns the Activity the camera screen started; the crop screen itself then
        // starts the capture.
        CropActivity crop = Phone.openStarted(main);

        ShadowActivity.IntentForResult capture = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera app, writing a 640x480 picture to the file named in
        // EXTRA_OUTPUT.
        Phone.writePicture(new File(output.getPath()), 640, 480);
        // The result carries no data Intent, so the crop screen can only load the picture from the
        // path it chose itself.
        shadowOf(crop).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Phone.awaitTasks();
        // 640x480 is small, so its size comes through unchanged.
        assertEquals(640, FilterManager.filteredImage.getWidth());
        assertEquals(480, FilterManager.filteredImage.getHeight());
    }
}
