/*
 * Checks that the camera screen's tune panel writes straight into the static
 * FisheyeFilter.parameters, which all the filters share. Opening the panel hides the lens editor.
 * The switches flip their flags, and full frame dims the circle-mode options. Transparent
 * background hides the colour row, and the radius bar feeds fisheye_radius. Confirming the colour
 * that is already set only shows a toast.
 */
package com.alreno.fisheyelens;

import android.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest {

    @Test
    public void tunePanelChangesTheSharedParameters() throws Exception {
        MainActivity main = Phone.startCameraScreen();
        View panel = main.findViewById(R.id.filter_settings_layout);
        View lens_editor = main.findViewById(R.id.fisheye_lens_editor);

        main.findViewById(R.id.fisheye_editor_btn).performClick();
        Phone.idle(300);
        assertEquals(View.VISIBLE, lens_editor.getVisibility());
        main.findViewById(R.id.tune_btn).performClick();
        Phone.idle(300);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, lens_editor.getVisibility());

        // The flag is read first and the test expects its opposite, so the check holds whichever
        // value it starts with.
        boolean square = FisheyeFilter.parameters.is_square_area;
        main.findViewById(R.id.square_mode_switch).performClick();
        assertEquals(!square, FisheyeFilter.parameters.is_square_area);

        main.findViewById(R.id.full_frame_switch).performClick();
        assertTrue(FisheyeFilter.parameters.is_full_frame);
        // Full frame on sets the circle-mode options to alpha 0.3, and switching it off restores
        // 1. The zero tolerance demands these exact values.
        assertEquals(0.3f, main.findViewById(R.id.circle_mode_additional_pars_rl).getAlpha(), 0.f);
        main.findViewById(R.id.full_frame_switch).performClick();
        assertEquals(1.f, main.findViewById(R.id.circle_mode_additional_pars_rl).getAlpha(), 0.f);

        ((Spinner) main.findViewById(R.id.background_mode_sp)).setSelection(2);
        Phone.idle(100);
        assertEquals(FisheyeFilter.pars_struct.BCG_MODE.TRANSPARENT, FisheyeFilter.parameters.bcg_mode);
        assertEquals(View.GONE, main.findViewById(R.id.color_mode_rl).getVisibility());

        SeekBar radius = main.findViewById(R.id.radius_sb);
        // The drag runs from the middle of the bar to the right end of its track (width minus
        // right padding), which must reach the maximum progress of 100 and a radius of 0.975.
        Phone.drag(radius, radius.getWidth() / 2f, radius.getHeight() / 2f, radius.getWidth() - radius.getPaddingRight(), radius.getHeight() / 2f);
        assertEquals(100, radius.getProgress());
        assertEquals(0.975f, FisheyeFilter.parameters.fisheye_radius, 0.0001f);

        main.findViewById(R.id.bcg_color_select_view).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // OK is pressed without moving a bar, so the picker returns the colour it opened with, and
        // the app treats that colour as already selected.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle(0);
        assertEquals(main.getString(R.string.color_already_selected), Phone.latestToast());
    }
}
