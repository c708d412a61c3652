/*
 * Checks that the result screen's share button, once its background work has run, starts an
 * ACTION_SEND for image/jpeg. The EXTRA_STREAM URI must point at SettingsManager.temp_path_jpg,
 * and that file must decode as a picture.
 */
package com.alreno.fisheyelens;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alreno.fisheyelens.Settings.SettingsManager;
import com.alreno.fisheyelens.Share.ShareImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareSendTest {

    @Test
    public void shareSendsTheTempPicture() throws Exception {
        ShareImageActivity result = Phone.openResultScreen();
        result.findViewById(R.id.share_btn).performClick();
        Phone.awaitTasks();

        // Unlike the open button in SaveTest, the send intent is the started intent itself, not
        // one wrapped in EXTRA_INTENT.
        Intent send = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(SettingsManager.temp_path_jpg, picture.getPath());
        assertNotNull(BitmapFactory.decodeFile(picture.getPath()));
    }
}
