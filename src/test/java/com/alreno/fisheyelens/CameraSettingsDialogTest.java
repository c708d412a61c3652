/*
 * Walks the camera settings dialog from the camera screen's menu and checks that each control acts
 * at once and is stored in the mysettings preferences. It covers the large-images switch and its
 * info dialog, the save-folder browser, the rate and website links, and the preview and picture
 * quality spinners. The spinner choices must reach the open camera after the dialog is confirmed.
 */
package com.alreno.fisheyelens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.ViewGroup;

import com.alreno.fisheyelens.Settings.SettingsManager;
import com.alreno.fisheyelens.SimpleBrowser.FileChooser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsDialogTest {

    @Test
    public void settingsAreAppliedAndSaved() throws Exception {
        MainActivity main = Phone.startCameraScreen();
        main.findViewById(R.id.more_btn).performClick();
        Phone.choose(R.id.camera_settings_btn);
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The same preferences file the app writes; it is read after each change to see what was
        // stored.
        SharedPreferences saved = main.getSharedPreferences("mysettings", Context.MODE_PRIVATE);

        // The switch row's first child is its state label, which shows checked before the click
        // and unchecked after it.
        ViewGroup large_images = settings.findViewById(R.id.rl_large_images_switch);
        assertEquals(main.getString(R.string.checked), ((TextView) large_images.getChildAt(0)).getText().toString());
        large_images.performClick();
        assertEquals(main.getString(R.string.unchecked), ((TextView) large_images.getChildAt(0)).getText().toString());
        // The default of true means a false here was really written by the click.
        assertEquals(false, saved.getBoolean("large images check", true));
        // The info icon opens a dialog titled with the setting's name.
        settings.findViewById(R.id.info_iv).performClick();
        assertEquals(main.getString(R.string.large_images), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // the folder browser moves into a folder, and Select makes it the save folder
        settings.findViewById(R.id.media_folder_layout).performClick();
        // This first browser is opened only to learn FileChooser.currentDir. Trips is made there,
        // and the browser is reopened so its list shows the new folder.
        AlertDialog browser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        File trips = new File(FileChooser.currentDir, "Trips");
        assertTrue(trips.mkdir());
        browser.dismiss();
        settings.findViewById(R.id.media_folder_layout).performClick();
        browser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The folder ListView is the first child of the dialog's custom frame.
        ListView folders = (ListView) ((ViewGroup) browser.findViewById(android.R.id.custom)).getChildAt(0);
        int trips_row = -1;
        // Rows are found by their label; if Trips were missing, trips_row would stay -1.
        for (int i = 0; i < folders.getCount(); i++) if ("Trips".equals(folders.getItemAtPosition(i))) trips_row = i;
        shadowOf(folders).performItemClick(trips_row);
        // Select stores the folder with a trailing slash and derives the temporary JPEG path from
        // it, as the folder plus Temp/New_Image.jpg.
        browser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle(0);
        assertEquals(trips.getAbsolutePath() + "/", saved.getString("corner folder", null));
        assertEquals(trips.getAbsolutePath() + "/Temp/New_Image.jpg", SettingsManager.temp_path_jpg);

        settings.findViewById(R.id.rate_app).performClick();
        // Nothing on the test device handles market: links, so AppRating falls back to the https
        // details page.
        assertEquals("https://play.google.com/store/apps/details?id=com.alreno.fisheyelens", shadowOf(main).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.website).performClick();
        Intent website = shadowOf(main).getNextStartedActivity();
        // Only the action is checked here, not the address.
        assertEquals(Intent.ACTION_VIEW, website.getAction());

        ((Spinner) settings.findViewById(R.id.spinner_preview_quality)).setSelection(0);
        ((Spinner) settings.findViewById(R.id.spinner_picture_quality)).setSelection(1);
        // Preview quality 0 and picture quality 1 are chosen above; the idle lets the spinners'
        // selection callbacks run before OK is pressed.
        Phone.idle(100);
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK reconfigures the camera, and that work is awaited before anything is read back.
        Phone.idle(1000);
        Phone.awaitTasks();
        // Picture choice 1 stores a 640 capture width, and preview choice 0 stores a 320 preview
        // width; the camera then reports a 320x240 preview.
        assertEquals(640, saved.getInt("capture width", 0));
        assertEquals(320, saved.getInt("preview width", 0));
        Camera.Size preview = MainActivity.mCamera.getParameters().getPreviewSize();
        assertEquals("320x240", preview.width + "x" + preview.height);
    }
}
