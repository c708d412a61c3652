/*
 * Clicking the quit button on the camera screen makes that activity finish, and nothing else is
 * checked.
 */
package com.alreno.fisheyelens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuitButtonTest {

    @Test
    public void quitButtonExits() throws Exception {
        MainActivity main = Phone.startCameraScreen();
        main.findViewById(R.id.quit_btn).performClick();
        assertTrue(main.isFinishing());
    }
}
