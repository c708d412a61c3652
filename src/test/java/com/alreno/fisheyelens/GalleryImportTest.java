/*
 * Follows a picture from the gallery through the crop screen. The picked picture is loaded and
 * shrunk under the large-images limit, and the crop frame's touch handling is exercised. Applying
 * the crop opens the share screen. Returning from sharing and cancelling later picks each either
 * restore the picture or close the screen. FilterManager's static bitmaps carry the picture
 * between these steps.
 */
package com.alreno.fisheyelens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import com.alreno.fisheyelens.Crop.CropActivity;
import com.alreno.fisheyelens.Crop.CropView;
import com.alreno.fisheyelens.Share.ShareImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryImportTest {

    /**
     * Takes the user's route, the more menu and then the gallery item, and returns the crop screen
     * that the camera screen started.
     */
    private static CropActivity importFromGallery(MainActivity main) throws Exception {
        main.findViewById(R.id.more_btn).performClick();
        Phone.choose(R.id.import_from_gallery);
        return Phone.openStarted(main);
    }

    @Test
    public void pickedPictureIsShrunkCroppedFilteredAndRestored() throws Exception {
        Phone.installChooserAndCameraApp();
        MainActivity main = Phone.startCameraScreen();
        CropActivity crop = importFromGallery(main);

        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        // The crop screen starts a chooser whose EXTRA_INTENT wraps the GET_CONTENT pick.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // 4100x4000 is over 16 Mpx, so with the large-images switch on it is shrunk
        File picture = Phone.writePicture(File.createTempFile("gallery", ".jpg"), 4100, 4000);
        // Uri.fromFile gives a file: Uri, whose path FileUtils.getPath returns without a query.
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Phone.awaitTasks();
        int width = FilterManager.filteredImage.getWidth(), height = FilterManager.filteredImage.getHeight();
        // 4100x4000 is 16,400,000 px; the result must fit within 16,000,000 while keeping the
        // 1.025 ratio.
        assertTrue((long) width * height <= 16000000L);
        assertEquals(4100.f / 4000.f, (float) width / height, 0.01f);

        // Drawn once so the crop frame has a size to drag across.
        Phone.drawScreen(crop);
        // a corner dragged across the frame makes a bad contour; dragged back, the contour is good
        // again without a second warning
        CropView frame = crop.findViewById(R.id.crop_view);
        int toasts = ShadowToast.shownToastCount();
        Phone.touch(frame, MotionEvent.ACTION_DOWN, 0, 0);
        Phone.touch(frame, MotionEvent.ACTION_MOVE, frame.getWidth(), 0);
        Phone.touch(frame, MotionEvent.ACTION_MOVE, 0, 0);
        Phone.touch(frame, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // a gesture cancelled with two fingers down leaves no finger behind for the next one
        float y = frame.getHeight() / 2f, x = frame.getWidth() / 2f;
        Phone.touches(frame, MotionEvent.ACTION_DOWN, y, x);
        // A second finger goes down at pointer index 1; after the cancel, a fresh down and move
        // must be handled as a one-finger gesture.
        Phone.touches(frame, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, x, x + 50);
        Phone.touches(frame, MotionEvent.ACTION_CANCEL, y, x, x + 50);
        Phone.touches(frame, MotionEvent.ACTION_DOWN, y, x);
        // touches reports whether the view handled the move.
        assertTrue(Phone.touches(frame, MotionEvent.ACTION_MOVE, y, x + 1));
        Phone.touches(frame, MotionEvent.ACTION_UP, y, x + 1);

        // Apply crops the picture and opens the share screen, so the kept original is narrower
        // than the full picture.
        crop.findViewById(R.id.apply_btn).performClick();
        Phone.awaitTasks();
        ShareImageActivity share = Phone.openStarted(crop);
        assertTrue(FilterManager.original_bmp.getWidth() < width);

        // back from sharing without a result, the picture is loaded again for new markers
        shadowOf(crop).receiveResult(share.getIntent(), Activity.RESULT_CANCELED, null);
        Phone.awaitTasks();
        assertEquals(width, FilterManager.filteredImage.getWidth());

        // a pick from the import popup that is cancelled keeps the picture being edited
        crop.findViewById(R.id.import_btn).performClick();
        // The gallery pick from the crop screen's own import popup is cancelled, and the screen
        // stays open with its picture.
        Phone.choose(R.id.import_from_gallery);
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(crop.isFinishing());
        assertEquals(width, FilterManager.filteredImage.getWidth());

        // a cancelled pick closes the screen
        CropActivity second = importFromGallery(main);
        // Cancelling the pick on a freshly opened crop screen, which has no picture yet, finishes
        // that screen.
        shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(second.isFinishing());
    }
}
