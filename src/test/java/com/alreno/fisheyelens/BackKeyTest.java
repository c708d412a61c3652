/*
 * Checks the back key on the camera screen: a press first closes the open filter settings panel,
 * and leaving then takes a second press within three seconds of the first.
 */
package com.alreno.fisheyelens;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

    /**
     * Sends a full press, key down then key up, through the Activity's normal key dispatch.
     */
    private static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backClosesThePanelThenNeedsTwoPressesWithin3s() throws Exception {
        MainActivity main = Phone.startCameraScreen();
        main.findViewById(R.id.tune_btn).performClick();
        Phone.idle(300);

        // With the panel open, back only hides the panel and the Activity stays.
        pressBack(main);
        Phone.idle(300);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.filter_settings_layout).getVisibility());
        assertFalse(main.isFinishing());

        // The first back press with nothing open only warns with a toast.
        pressBack(main);
        assertEquals(main.getString(R.string.press_again_to_exit), Phone.latestToast());
        // Waiting 3.1 s lets the warning lapse, so the next press counts as a first press again,
        // and only the press after it finishes the Activity.
        Thread.sleep(3100);
        pressBack(main);
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }
}
