/*
 * Takes a picture of a known red and green scene and walks the edit screen through rotating,
 * flipping, cropping and applying. It then comes back and takes the next picture. Results are read
 * from FilterManager's static bitmaps after each background task. Results from the crop and share
 * screens reach the edit screen through receiveResult.
 */
package com.alreno.fisheyelens;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alreno.fisheyelens.Crop.SimplestCropActivity;
import com.alreno.fisheyelens.RotateFlip.RotateFlipActivity;
import com.alreno.fisheyelens.Settings.SettingsManager;
import com.alreno.fisheyelens.Share.ShareImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RotateFlipTest {

    @Test
    public void rotateFlipCropApplyAndComeBack() throws Exception {
        Phone.pointCameraAtRedAndGreen();
        MainActivity main = Phone.startCameraScreen();
        RotateFlipActivity edit = Phone.takePicture(main);
        int width = FilterManager.bmpForDisplaying.getWidth(), height = FilterManager.bmpForDisplaying.getHeight();

        edit.findViewById(R.id.rotate_right_iv).performClick();
        Phone.awaitTasks();
        // A right turn swaps the sides, so the new width is the old height.
        assertEquals(height, FilterManager.bmpForDisplaying.getWidth());
        edit.findViewById(R.id.rotate_left_iv).performClick();
        Phone.awaitTasks();
        assertEquals(width, FilterManager.bmpForDisplaying.getWidth());

        // the upright picture is red on top; turned once more, its red half is on the right
        edit.findViewById(R.id.rotate_right_iv).performClick();
        Phone.awaitTasks();
        int left = FilterManager.original_bmp.getPixel(2, 2);
        int right = FilterManager.original_bmp.getPixel(FilterManager.original_bmp.getWidth() - 3, 2);
        assertTrue(Color.red(right) > 200 && Color.green(right) < 60);
        edit.findViewById(R.id.flip_btn).performClick();
        Phone.awaitTasks();
        // The flip swaps the two sampled pixels exactly, mirroring left and right.
        assertEquals(right, FilterManager.original_bmp.getPixel(2, 2));
        assertEquals(left, FilterManager.original_bmp.getPixel(FilterManager.original_bmp.getWidth() - 3, 2));

        int before_crop = FilterManager.filteredImage.getWidth();
        edit.findViewById(R.id.crop_btn).performClick();
        SimplestCropActivity crop = Phone.openStarted(edit);
        Phone.drawScreen(crop);
        crop.findViewById(R.id.apply_btn).performClick();
        Phone.awaitTasks();
        assertTrue(crop.isFinishing());
        // receiveResult matches the crop screen's starting intent to the edit screen's request and
        // calls its onActivityResult with RESULT_CANCELED and no data. The picture must still be
        // narrower afterwards.
        shadowOf(edit).receiveResult(crop.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(FilterManager.filteredImage.getWidth() < before_crop);

        edit.findViewById(R.id.apply_btn).performClick();
        ShareImageActivity share = Phone.openStarted(edit);
        shadowOf(edit).receiveResult(share.getIntent(), Activity.RESULT_CANCELED, null);
        Phone.awaitTasks();
        Bitmap saved = BitmapFactory.decodeFile(SettingsManager.temp_path_for_camera_photo);
        // The file at the settings' temp camera photo path must have the same size as the filtered
        // image.
        assertEquals(saved.getWidth(), FilterManager.filteredImage.getWidth());
        assertEquals(saved.getHeight(), FilterManager.filteredImage.getHeight());

        // the next picture shows none of the edit screen's closed dialogs again
        Dialog closed = ShadowDialog.getLatestDialog();
        Phone.takePicture(main);
        // getShownDialogs keeps every dialog shown during the test, so a count of 1 means the
        // closed dialog was not shown a second time.
        assertEquals(1, Collections.frequency(ShadowDialog.getShownDialogs(), closed));
    }
}
