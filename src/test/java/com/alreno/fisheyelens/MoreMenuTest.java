/*
 * Walks through the camera screen's more menu, picking each item with Phone.choose. Each effect is
 * read from the camera parameters, shared preferences, the latest dialog or the started intents.
 * The menu is reopened before most picks, so the latest popup is the one on screen and its titles
 * reflect the current flash mode.
 */
package com.alreno.fisheyelens;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import com.alreno.fisheyelens.Crop.CropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

    /**
     * Clicks the more button and returns the menu of the popup that click opened, so titles come
     * from a freshly built menu each time.
     */
    private static Menu openMore(MainActivity main) {
        main.findViewById(R.id.more_btn).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    @Test
    public void flashCameraSwitchSettingsAndImports() throws Exception {
        MainActivity main = Phone.startCameraScreen();

        // The first item's title follows the flash mode: auto at the start, on after one pick.
        assertEquals(main.getString(R.string.flash_auto), openMore(main).getItem(0).getTitle().toString());
        Phone.choose(R.id.flash_btn);
        assertEquals("on", MainActivity.mCamera.getParameters().getFlashMode());
        assertEquals(main.getString(R.string.flash_mode) + ": on", Phone.latestToast());
        assertEquals(main.getString(R.string.flash_on), openMore(main).getItem(0).getTitle().toString());

        Phone.choose(R.id.change_camera_btn);
        Phone.awaitTasks();
        // The camera is checked only after background work has settled. Id 1 is the one opened
        // after the switch, and the choice is also kept under the preference key "cammera front".
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(main.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getBoolean("cammera front", false));

        openMore(main);
        Phone.choose(R.id.camera_settings_btn);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rl_large_images_switch));

        openMore(main);
        Phone.choose(R.id.import_from_gallery);
        // getNextStartedActivity takes the intent off Robolectric's queue, so the camera import
        // below reads its own intent and not this one.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), started.getComponent().getClassName());
        // The crop screen is told why it was opened through the static cameFrom, which each import
        // sets to its own value.
        assertEquals(CropActivity.CameFrom.CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_GALLERY, CropActivity.cameFrom);
        openMore(main);
        Phone.choose(R.id.import_from_camera);
        assertEquals(CropActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CropActivity.CameFrom.CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_CAMERA, CropActivity.cameFrom);

        // a camera without flash has no flash mode, and its menu no flash item
        MainActivity.parameters.remove("flash-mode");
        assertNull(openMore(main).findItem(R.id.flash_btn));
    }
}
