/*
 * Works the result screen on a taken picture: switching filters with next and previous, moving a
 * tune bar, then pinching and panning the zoomed picture. Filter changes and bar releases rebuild
 * the picture, so each is followed by Phone.awaitTasks before the checks. The zoom state is read
 * through reflection from ZoomedView's private _zoomer.
 */
package com.alreno.fisheyelens;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alreno.fisheyelens.Share.ShareImageActivity;
import com.alreno.fisheyelens.Share.ShareView;
import com.alreno.fisheyelens.Share.Zoomer;
import com.alreno.fisheyelens.UI.ZoomedView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    @Test
    public void filtersAndPanelsReRenderThePicture() throws Exception {
        ShareImageActivity result = Phone.openResultScreen();
        TextView name = result.findViewById(R.id.filter_name_tv);
        ShareView picture = result.findViewById(R.id.share_view);
        assertEquals("Classical fisheye", name.getText().toString());
        Phone.drawScreen(result);

        result.findViewById(R.id.to_next).performClick();
        Phone.awaitTasks();
        assertEquals("Monochrome", name.getText().toString());
        // The filter index is the static FilterManager.id_current_filter, and next moves it to 1
        // here.
        assertEquals(1, FilterManager.id_current_filter);
        result.findViewById(R.id.to_prev).performClick();
        Phone.awaitTasks();
        assertEquals("Classical fisheye", name.getText().toString());

        // while a bar is dragged the small preview is shown; on release the picture is rebuilt
        result.findViewById(R.id.tune_btn).performClick();
        Phone.idle(300);
        SeekBar vignette = result.findViewById(R.id.vignette_sb);
        float y = vignette.getHeight() / 2f;
        Phone.touch(vignette, MotionEvent.ACTION_DOWN, vignette.getWidth() / 2f, y);
        Phone.touch(vignette, MotionEvent.ACTION_MOVE, vignette.getWidth() * 0.7f, y);
        // is_extends_draw is set while the thumb is moving and cleared once the release has been
        // handled.
        assertTrue(picture.is_extends_draw);
        Phone.touch(vignette, MotionEvent.ACTION_UP, vignette.getWidth() * 0.7f, y);
        Phone.awaitTasks();
        assertFalse(picture.is_extends_draw);
        Phone.drawScreen(result);

        // pinched to the zoom cap, the picture can be pinched out again, and panned slowly
        Field field = ZoomedView.class.getDeclaredField("_zoomer");
        field.setAccessible(true);
        // The rect is read once and kept, so the checks below hold only while the zoomer changes
        // this same RectF in place.
        RectF zoom = ((Zoomer) field.get(picture)).currZoomRect;
        float middle = picture.getWidth() / 2f, at = picture.getHeight() / 2f;
        Phone.touches(picture, MotionEvent.ACTION_DOWN, at, middle - 5);
        // The pointer index shifted into the action marks finger 1 as the one going down, while
        // finger 0 stays at middle - 5.
        Phone.touches(picture, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at, middle - 5, middle + 5);
        Phone.touches(picture, MotionEvent.ACTION_MOVE, at, middle - 100, middle + 100);
        // Spreading the fingers from 10 px apart to 200 px, a 20-fold pinch, reaches the zoom cap,
        // and the width there is kept.
        float capped = zoom.width();
        Phone.touches(picture, MotionEvent.ACTION_MOVE, at, middle - 90, middle + 90);
        // Bringing the fingers back to 180 px apart zooms out, so the visible rect widens past the
        // capped width.
        assertTrue(zoom.width() > capped);
        Phone.touches(picture, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at, middle - 90, middle + 90);
        Phone.touches(picture, MotionEvent.ACTION_UP, at, middle - 90);
        Phone.idle(500);
        float left = zoom.left;
        Phone.touches(picture, MotionEvent.ACTION_DOWN, at, middle);
        for (int step = 1; step <= 5; step++) Phone.touches(picture, MotionEvent.ACTION_MOVE, at, middle + step);
        Phone.touches(picture, MotionEvent.ACTION_UP, at, middle + 5);
        // Moving the finger right in 1 px steps shifts the visible rect left.
        assertTrue(zoom.left < left);
    }
}
