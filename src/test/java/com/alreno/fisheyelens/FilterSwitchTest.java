/*
 * Checks switching filters from the camera screen. The arrows and a tap on the name step through
 * the filters in a fixed order that wraps around. A parameter on screen is saved and loaded again
 * across the switch. The renderer moves from the old filter to the new one on the next frame.
 */
package com.alreno.fisheyelens;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.stubs.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterSwitchTest {

    @Test
    public void arrowsAndNameCycleTheFiltersKeepingTheirParameters() throws Exception {
        MainActivity main = Phone.startCameraScreen();
        TextView name = main.findViewById(R.id.filter_name_tv);
        // Kept so the test can check, once it is replaced, that it is no longer initialized.
        FisheyeFilter first = FilterManager.mFilter;

        // Going back from Classical fisheye wraps to Pencil; the order is Classical fisheye,
        // Monochrome, Sketch, Pencil.
        main.findViewById(R.id.to_prev_btn).performClick();
        assertEquals("Pencil", name.getText().toString());
        main.findViewById(R.id.to_next_btn).performClick();
        assertEquals("Classical fisheye", name.getText().toString());
        main.findViewById(R.id.to_next_btn).performClick();
        assertEquals("Monochrome", name.getText().toString());
        // A tap on the name steps forward, like the next arrow.
        name.performClick();
        assertEquals("Sketch", name.getText().toString());

        // the value on screen is saved before the switch and loaded again after it
        FisheyeFilter.parameters.is_square_area = true;
        // From Sketch, next gives Pencil.
        main.findViewById(R.id.to_next_btn).performClick();
        assertEquals("Pencil", name.getText().toString());
        SharedPreferences settings = main.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        // The value is found saved under the key square mode0.
        assertTrue(settings.getBoolean("square mode0", false));
        assertTrue(FisheyeFilter.parameters.is_square_area);

        // the renderer draws the next frames through the new filter
        StartApp.deliverPreviewFrames(1);
        // After one delivered frame, the new filter is current and initialized and the old one is
        // not.
        assertNotSame(first, FilterManager.mFilter);
        assertTrue(FilterManager.mFilter.isInitialized());
        assertTrue(!first.isInitialized());
    }
}
