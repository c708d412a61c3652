/*
 * Drives the result screen's save button and checks what lands on disk. Each save writes the next
 * numbered file in SettingsManager.full_path, shows its path in a toast and sends a media-scan
 * broadcast. An open button appears after a delay and starts a viewer intent wrapped in
 * EXTRA_INTENT. With transparent background and square mode on, saves become square PNGs, and two
 * saves in a row give identical pixels.
 */
package com.alreno.fisheyelens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Spinner;

import com.alreno.fisheyelens.Settings.SettingsManager;
import com.alreno.fisheyelens.Share.ShareImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    @Test
    public void saveWritesUniqueFilesAndOffersToOpenThem() throws Exception {
        ShareImageActivity result = Phone.openResultScreen();
        String folder = SettingsManager.full_path;

        // The names asserted below assume the folder holds no images yet, so the first save must
        // be image_1.jpg and the next image_2.jpg.
        result.findViewById(R.id.save_btn).performClick();
        Phone.awaitTasks();
        File first = new File(folder, "image_1.jpg");
        assertTrue(first.exists());
        assertEquals("Saved to " + first.getPath(), Phone.latestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());

        View open = result.findViewById(R.id.open_rl);
        assertEquals(View.INVISIBLE, open.getVisibility());
        // The open button stays hidden right after the save, and the test allows 1500 + 800 ms for
        // it to become visible.
        Phone.idle(1500 + 800);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        // The viewer intent travels as the EXTRA_INTENT of the started intent, the way a chooser
        // wraps it, so its action, type and path are read from the wrapped intent.
        Intent viewer = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/jpeg", viewer.getType());
        assertEquals(first.getPath(), viewer.getData().getPath());

        result.findViewById(R.id.save_btn).performClick();
        Phone.awaitTasks();
        assertTrue(new File(folder, "image_2.jpg").exists());

        // a transparent background is saved as PNG, and square mode crops the picture first
        result.findViewById(R.id.tune_btn).performClick();
        Phone.idle(300);
        ((Spinner) result.findViewById(R.id.background_mode_sp)).setSelection(2);
        Phone.idle(100);
        result.findViewById(R.id.square_mode_switch).performClick();
        Phone.awaitTasks();
        result.findViewById(R.id.save_btn).performClick();
        Phone.awaitTasks();
        // Numbering counts per extension, so after image_1.jpg and image_2.jpg the first PNG is
        // image_1.png.
        Bitmap png = BitmapFactory.decodeFile(new File(folder, "image_1.png").getPath());
        assertEquals(png.getWidth(), png.getHeight());
        // saved again, the picture is still the filtered one
        result.findViewById(R.id.save_btn).performClick();
        Phone.awaitTasks();
        // sameAs compares size, config and every pixel, so the second PNG must match the first
        // exactly.
        assertTrue(png.sameAs(BitmapFactory.decodeFile(new File(folder, "image_2.png").getPath())));
    }
}
