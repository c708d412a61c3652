/*
 * Follows the result screen through back handling and then a new photo. Back first closes an open
 * panel instead of the screen, and the back key is swallowed while a filter task runs. Choosing to
 * take a new photo asks about the unsaved picture first. Ticking the dialog's checkbox and
 * confirming stores the choice both in preferences and in a static flag. It then finishes the
 * screen and opens the crop screen for the camera.
 */
package com.alreno.fisheyelens;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.alreno.fisheyelens.Crop.CropActivity;
import com.alreno.fisheyelens.Share.ShareImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MorePopupTest {

    @Test
    public void backAndKeysThenANewPhotoAfterTheDontAskAgainDialog() throws Exception {
        ShareImageActivity result = Phone.openResultScreen();

        // back first closes an open panel
        result.findViewById(R.id.tune_btn).performClick();
        Phone.idle(300);
        result.findViewById(R.id.back_btn).performClick();
        Phone.idle(300);
        assertEquals(View.INVISIBLE, result.findViewById(R.id.filter_settings_layout).getVisibility());
        assertFalse(result.isFinishing());

        // keys are ignored while a task runs
        result.findViewById(R.id.to_next).performClick();
        // onKeyDown returns true, so the key counts as handled, yet nothing happens while the task
        // started by to_next is still running.
        assertTrue(result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(result.isFinishing());
        Phone.awaitTasks();

        result.findViewById(R.id.more_btn).performClick();
        Phone.choose(R.id.take_the_photo);
        AlertDialog dont_ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(result.getString(R.string.unsaved_picture_title), shadowOf(dont_ask).getTitle().toString());
        ((CheckBox) ((ViewGroup) dont_ask.findViewById(android.R.id.custom)).getChildAt(0)).setChecked(true);
        dont_ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle(0);

        // The default passed is true, so this holds only if the key was written as false, not
        // merely left absent.
        assertFalse(result.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getBoolean("show again message", true));
        assertFalse(ShareImageActivity.can_show_the_message);
        assertTrue(result.isFinishing());
        assertEquals(CropActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CropActivity.CameFrom.CAME_FROM_SHARE_ACTIVITY_FOR_OPEN_CAMERA, CropActivity.cameFrom);
    }
}
