/*
 * Drives the camera screen's shutter against the shadow camera's generated picture and checks the
 * files it writes. The original is turned upright and cropped to the preview's shape, or to a
 * square in square mode. The filtered copy keeps the original's width, and the rotate/flip screen
 * is started. A nested shadow feeds bytes that cannot be decoded, to check that the failure path
 * closes the loading dialog, keeps the preview running and shows an error toast.
 */
package com.alreno.fisheyelens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.fisheyelens.RotateFlip.RotateFlipActivity;
import com.alreno.fisheyelens.Settings.SettingsManager;
import com.alreno.fisheyelens.stubs.ShadowCameraWithPicture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakePictureTest {

    @Test
    public void shutterTakesCropsFiltersAndOpensTheEditScreen() throws Exception {
        MainActivity main = Phone.startCameraScreen();
        main.findViewById(R.id.tune_btn).performClick();
        Phone.idle(300);
        View shutter = main.findViewById(R.id.take_picture_btn);
        // The shutter is pressed with raw down and up touches at the same point inside it, not
        // with performClick.
        Phone.touch(shutter, MotionEvent.ACTION_DOWN, 10, 10);
        Phone.touch(shutter, MotionEvent.ACTION_UP, 10, 10);
        Phone.idle(300);
        // Pressing the shutter must also close the open tune panel.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.filter_settings_layout).getVisibility());
        Phone.awaitTasks();

        // the 800x600 picture, turned upright, cropped to what the preview showed
        View preview = main.findViewById(R.id.first_view_layer);
        Bitmap original = BitmapFactory.decodeFile(SettingsManager.temp_original_path_for_camera_photo);
        Bitmap filtered = BitmapFactory.decodeFile(SettingsManager.temp_path_for_camera_photo);
        assertNotNull(original);
        // Turned upright, the 800x600 picture stands 800 high. Cropping to the preview's
        // width-to-height ratio then trims only the width, and the 1-pixel tolerance allows for
        // rounding.
        assertEquals(800, original.getHeight(), 1);
        assertEquals((float) preview.getWidth() / preview.getHeight(), (float) original.getWidth() / original.getHeight(), 0.01f);
        // Filtering keeps the cropped width.
        assertEquals(original.getWidth(), filtered.getWidth());
        assertEquals(RotateFlipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // in square mode the picture is cropped to the square the preview showed
        main.findViewById(R.id.tune_btn).performClick();
        Phone.idle(300);
        main.findViewById(R.id.square_mode_switch).performClick();
        Phone.takePicture(main);
        Bitmap square = BitmapFactory.decodeFile(SettingsManager.temp_original_path_for_camera_photo);
        // The square keeps the earlier crop's width as its side, so in square mode the crop comes
        // off the height.
        assertEquals(square.getWidth(), square.getHeight(), 1);
        assertEquals(original.getWidth(), square.getWidth(), 1);
    }

    @Implements(Camera.class)
    public static class CameraWithUnreadablePicture extends ShadowCameraWithPicture {
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(new byte[16], MainActivity.mCamera);
        }
    }

    @Test
    @Config(shadows = CameraWithUnreadablePicture.class)
    public void pictureThatFailsToDecodeGivesThePreviewBack() throws Exception {
        MainActivity main = Phone.startCameraScreen();
        View shutter = main.findViewById(R.id.take_picture_btn);
        Phone.touch(shutter, MotionEvent.ACTION_DOWN, 10, 10);
        Phone.touch(shutter, MotionEvent.ACTION_UP, 10, 10);
        Phone.idle(300);

        // After the failed decode, the loading dialog must be closed, the preview running and the
        // camera_first_error toast shown.
        assertFalse(MainActivity.progressDialogLoading.isShowing());
        assertTrue(shadowOf(MainActivity.mCamera).isPreviewing());
        assertEquals(main.getString(R.string.camera_first_error), Phone.latestToast());
    }
}
