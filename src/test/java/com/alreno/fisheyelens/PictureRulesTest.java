/*
 * Checks the app's picture rules on bitmaps and files made in the test itself, with no screen
 * started. The rules are the 16 Mpx cap on large images and its switch, the centred square crop,
 * the front-camera flip, and the numbering of saved file names.
 */
package com.alreno.fisheyelens;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alreno.fisheyelens.Settings.SettingsManager;
import com.alreno.fisheyelens.Utils.CameraUtils;
import com.alreno.fisheyelens.Utils.ImageEditUtils;
import com.alreno.fisheyelens.Utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PictureRulesTest {

    @Test
    public void largeImagesAreShrunkTo16MpxOnlyWhenTheSwitchIsOn() {
        Bitmap large = Bitmap.createBitmap(5000, 4000, Bitmap.Config.ARGB_8888);
        Bitmap limit = Bitmap.createBitmap(4000, 4000, Bitmap.Config.ARGB_8888);
        SettingsManager.check_large_images = true;
        Bitmap shrunk = SettingsManager.checkLargeBitmap(large);
        long area = (long) shrunk.getWidth() * shrunk.getHeight();
        // 5000 by 4000 is 20 Mpx. Scaling each side by about 0.894, the square root of 16/20,
        // gives about 4472 by 3577, just under 16,000,000 and inside the accepted band, with the
        // 1.25 ratio kept.
        assertTrue(area <= 16000000L && area > 15990000L);
        assertEquals(1.25f, (float) shrunk.getWidth() / shrunk.getHeight(), 0.001f);
        // Exactly 16 Mpx is not over the cap, so the same bitmap comes back.
        assertSame(limit, SettingsManager.checkLargeBitmap(limit));

        SettingsManager.check_large_images = false;
        assertSame(large, SettingsManager.checkLargeBitmap(large));
    }

    @Test
    public void squareCropKeepsTheCentreAndFrontShotsAreFlipped() {
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        wide.setPixel(150, 10, Color.RED);
        Bitmap square = ImageEditUtils.cropRectBitmap(wide);
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        // A 300 by 200 picture loses 50 columns on each side, so the red pixel at x 150 lands at x
        // 100.
        assertEquals(Color.RED, square.getPixel(100, 10));

        Bitmap shot = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        shot.setPixel(0, 0, Color.RED);
        Bitmap front = CameraUtils.apply_front_camera_transform(shot);
        // The red corner moves from row 0 to row 1, the last row of the 2-pixel-high shot, in the
        // same column, and the old corner is left transparent.
        assertEquals(Color.RED, front.getPixel(0, 1));
        assertEquals(0, front.getPixel(0, 0));
    }

    @Test
    public void savedNamesSkipTakenFilesWhateverTheirCase() throws Exception {
        File folder = Files.createTempDirectory("saved").toFile();
        assertTrue(new File(folder, "image_1.jpg").createNewFile());
        assertTrue(new File(folder, "IMAGE_2.JPG").createNewFile());
        assertTrue(new File(folder, "image_3.jpg").mkdir());
        // image_1 is taken, and so is IMAGE_2 despite its case. image_3.jpg exists only as a
        // folder and is still returned.
        assertEquals("image_3.jpg", StorageUtils.get_uniqueness_filename("image", "_", ".jpg", folder.getPath()));
        // No .png name is taken, so numbering starts at 1.
        assertEquals("image_1.png", StorageUtils.get_uniqueness_filename("image", "_", ".png", folder.getPath()));
    }
}
