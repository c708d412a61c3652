package com.alreno.fisheyelens;

import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alreno.fisheyelens.Share.ShareImageActivity;
import com.alreno.fisheyelens.Share.ShareView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertTrue(picture.is_extends_draw);
        Phone.touch(vignette, MotionEvent.ACTION_UP, vignette.getWidth() * 0.7f, y);
        Phone.awaitTasks();
        assertFalse(picture.is_extends_draw);
        Phone.drawScreen(result);
    }
}
