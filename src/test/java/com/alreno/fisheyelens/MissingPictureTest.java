/*
 * Starts the camera screen, then opens the result screen directly, without the picture flow before
 * it. That screen must finish itself at once and show the error string as a toast.
 */
package com.alreno.fisheyelens;

import com.alreno.fisheyelens.Share.ShareImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MissingPictureTest {

    @Test
    public void resultScreenWithoutAPictureShowsAnErrorAndCloses() throws Exception {
        Phone.startCameraScreen();
        ShareImageActivity result = Robolectric.buildActivity(ShareImageActivity.class).setup().get();
        assertTrue(result.isFinishing());
        assertEquals(result.getString(R.string.error), Phone.latestToast());
    }
}
