/*
 * Drags and taps on the camera preview, then reads the distortion parameter and its on-screen
 * indicator. A horizontal drag changes the distortion in proportion to its length measured against
 * the preview's shorter side, and the value is clamped at 1. A tap with no movement asks the
 * camera to focus and leaves the value as it was.
 */
package com.alreno.fisheyelens;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreviewDragTest {

    @Test
    public void dragChangesTheDistortionClampedAndTapFocuses() throws Exception {
        MainActivity main = Phone.startCameraScreen();
        FirstViewLayer preview = main.findViewById(R.id.first_view_layer);
        View indicator = main.findViewById(R.id.seek_bar_indicator);
        float start = FisheyeFilter.parameters.distortion_parameter;
        float side = Math.min(preview.getWidth(), preview.getHeight());

        // 0.35 of the shorter side changes the distortion by 1: a small drag to the left
        Phone.drag(preview, 200, 200, 200 - 0.35f * side * 0.25f, 200);
        // A drag of 0.35 × side × 0.25 px, e.g. 42 px on a 480 px side, lowers the value by 0.25.
        assertEquals(start - 0.25f, FisheyeFilter.parameters.distortion_parameter, 0.01f);
        String shown = ((TextView) ((ViewGroup) indicator).getChildAt(0)).getText().toString();
        assertEquals(String.valueOf(FisheyeFilter.parameters.distortion_parameter).substring(0, 4), shown);

        // a long drag to the right stops at 1
        Phone.drag(preview, 10, 200, preview.getWidth() - 10, 200);
        assertEquals(1.f, FisheyeFilter.parameters.distortion_parameter, 0.f);
        // At the clamp the text is "1.0", shorter than four characters, so it is compared whole.
        assertEquals("1.0", ((TextView) ((ViewGroup) indicator).getChildAt(0)).getText().toString());

        Phone.touch(preview, MotionEvent.ACTION_DOWN, 100, 100);
        Phone.touch(preview, MotionEvent.ACTION_UP, 100, 100);
        assertTrue(shadowOf(MainActivity.mCamera).hasRequestedAutoFocus());
        assertEquals(1.f, FisheyeFilter.parameters.distortion_parameter, 0.f);
    }
}
