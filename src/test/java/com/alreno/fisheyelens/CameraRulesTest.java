/*
 * Checks camera configuration rules without going through the screen's controls: which preview and
 * picture sizes CameraUtils picks from a camera's size lists, and how FlashModeManager steps
 * through flash modes and applies them.
 */
package com.alreno.fisheyelens;

import android.hardware.Camera;

import com.alreno.fisheyelens.Utils.CameraUtils;
import com.alreno.fisheyelens.Utils.FlashModeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

    /**
     * Formats a size as WIDTHxHEIGHT so the assertions read like the parameter strings.
     */
    private static String size(Camera.Size size) { return size.width + "x" + size.height; }

    @Test
    public void previewSizeNearestTheTargetAreaAndPictureSizeOfItsRatio() throws Exception {
        Phone.startCameraScreen();
        Camera.Parameters parameters = MainActivity.mCamera.getParameters();
        // Overwriting the size lists changes what configureCameraParams can choose from. Against
        // the 1440x540 target (777600 px), 960x720 (691200) is nearer than 1280x720 (921600).
        parameters.set("preview-size-values", "1920x1080,1280x720,960x720,640x480");
        parameters.set("picture-size-values", "4160x2340,3264x2448,4000x3000");
        CameraUtils.configureCameraParams(parameters);
        assertEquals("960x720", size(parameters.getPreviewSize()));
        // The pictures with the preview's 4:3 ratio are 3264x2448 and 4000x3000, and the larger
        // one is taken.
        assertEquals("4000x3000", size(parameters.getPictureSize()));

        // none of the preview's ratio: the picture whose width is nearest the preview's
        parameters.set("picture-size-values", "4160x2340,1280x720");
        CameraUtils.configureCameraParams(parameters);
        // No 4:3 picture is listed, so width decides: 1280 is 320 from the preview's 960, while
        // 4160 is 3200 away.
        assertEquals("1280x720", size(parameters.getPictureSize()));
    }

    @Test
    public void flashCyclesThroughTheModesItKnowsAndWraps() {
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode("auto");
        // red-eye is listed but never chosen: from auto the manager goes straight to on, and after
        // on it wraps to off.
        List<String> modes = Arrays.asList("off", "auto", "red-eye", "on");

        FlashModeManager.to_next_flash_mode(modes, camera, parameters, null, RuntimeEnvironment.getApplication());
        assertEquals("on", parameters.getFlashMode());
        FlashModeManager.to_next_flash_mode(modes, camera, parameters, null, RuntimeEnvironment.getApplication());
        assertEquals("off", parameters.getFlashMode());
        // The new mode is written to the Camera itself, not only to the Parameters object, and
        // announced in a toast.
        assertEquals("off", camera.getParameters().getFlashMode());
        assertEquals("Flash mode: off", Phone.latestToast());
    }
}
