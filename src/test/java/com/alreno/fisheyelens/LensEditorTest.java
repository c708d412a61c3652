/*
 * Drives the fisheye lens editor through its real views and reads each result straight from the
 * static FisheyeFilter.parameters. The editor is opened from the tune panel, and each distortion
 * type is then picked with its radio button. Sinusoidal shows a convexity switch that inverts the
 * convex flag when clicked. Spherical takes that switch out of layout. Arbitrary lets a drag on
 * the lens plot change parameter a. Each click is followed by Phone.idle(300), so the work the
 * click posted runs before the checks.
 */
package com.alreno.fisheyelens;

import android.view.View;

import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter.pars_struct.FisheyeType;
import com.alreno.fisheyelens.UI.LensView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class LensEditorTest {

    @Test
    public void lensTypeConvexitySwitchAndCurveDrag() throws Exception {
        MainActivity main = Phone.startCameraScreen();
        main.findViewById(R.id.tune_btn).performClick();
        Phone.idle(300);
        main.findViewById(R.id.fisheye_editor_btn).performClick();
        Phone.idle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fisheye_lens_editor).getVisibility());
        // The editor takes the place of the filter settings, which become INVISIBLE rather than
        // gone.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.filter_settings_layout).getVisibility());

        View convexity = main.findViewById(R.id.concave_switch);
        main.findViewById(R.id.radio_sinusoidal).performClick();
        Phone.idle(300);
        assertEquals(FisheyeType.SINUSOIDAL, FisheyeFilter.parameters.distortion_mode);
        assertEquals(View.VISIBLE, convexity.getVisibility());
        boolean convex = FisheyeFilter.parameters.is_sinusoidal_convex;
        convexity.performClick();
        assertEquals(!convex, FisheyeFilter.parameters.is_sinusoidal_convex);

        main.findViewById(R.id.radio_spherical).performClick();
        Phone.idle(300);
        assertEquals(FisheyeType.SPHERICAL, FisheyeFilter.parameters.distortion_mode);
        // GONE rather than INVISIBLE, so the switch takes no room while spherical is chosen.
        assertEquals(View.GONE, convexity.getVisibility());

        // the arbitrary curve's first node starts at (0.3, 0.4) of the plot; dragging it reshapes the curve
        main.findViewById(R.id.radio_arbitrary).performClick();
        Phone.idle(300);
        assertEquals(FisheyeType.ARBITRARY, FisheyeFilter.parameters.distortion_mode);
        LensView lens = main.findViewById(R.id.lens_view);
        Phone.drawScreen(main);
        float a = FisheyeFilter.parameters.a;
        // The node is grabbed at its start point in view pixels and moved straight down by 0.4 of
        // the height, to (0.3, 0.8), in five move steps. Parameter a must then differ by more than
        // 0.001.
        Phone.drag(lens, 0.3f * lens.getWidth(), 0.4f * lens.getHeight(), 0.3f * lens.getWidth(), 0.8f * lens.getHeight());
        assertNotEquals(a, FisheyeFilter.parameters.a, 0.001f);
    }
}
