/*
 * Lets the user rotate, mirror, crop or accept the image held in FilterManager's static fields.
 * Rotation and mirroring run as TasksUtils tasks that transform filteredImage and original_bmp the
 * same way, then rebuild the display bitmap. Buttons and key presses do nothing while
 * TasksUtils.is_in_process is set. Crop and apply open other activities for a result. On a non-OK
 * return, the crop request code only resets the zoomed view, while any other code is taken as a
 * filter id and both bitmaps are reloaded from temporary files.
 */
package com.alreno.fisheyelens.RotateFlip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alreno.fisheyelens.CameFromTrackingActivity;
import com.alreno.fisheyelens.Crop.SimplestCropActivity;
import com.alreno.fisheyelens.FilterManager;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.R;
import com.alreno.fisheyelens.Settings.SettingsManager;
import com.alreno.fisheyelens.Share.ShareImageActivity;
import com.alreno.fisheyelens.UI.ZoomedView;
import com.alreno.fisheyelens.Utils.ActivityUtils;
import com.alreno.fisheyelens.Utils.ImageEditUtils;
import com.alreno.fisheyelens.Utils.TasksUtils;

public class RotateFlipActivity extends AppCompatActivity {

    /**
     * onActivityResult treats this code as a crop return and every other code as a filter id.
     */
    private static final int CROP_RESULT = 1000;

    ZoomedView this_view;

    /**
     * Set in onCreate to the most recently created instance, so other code can reach it
     * statically.
     */
    public static RotateFlipActivity This;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rotate_flip_layout);
        This = this;
        this_view = findViewById(R.id.zoomed_view);

        findViewById(R.id.crop_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags the launch with this class's simple name under
                // CameFromTrackingActivity.CAME_FROM.
                ActivityUtils.startActivityForResultWithAnimation(RotateFlipActivity.this,
                                                    CameFromTrackingActivity.CAME_FROM,
                                                    RotateFlipActivity.class.getSimpleName(),
                                                    SimplestCropActivity.class,
                                                    CROP_RESULT);
            }
        });
        findViewById(R.id.apply_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button handler checks this flag, so a second edit cannot start while a task
                // is still changing the shared bitmaps.
                if (!TasksUtils.is_in_process)
                    apply();
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TasksUtils.is_in_process)
                    finish();
            }
        });
        findViewById(R.id.flip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TasksUtils.is_in_process)
                    flip();
            }
        });
        findViewById(R.id.rotate_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TasksUtils.is_in_process)
                    rotate(false);
            }
        });
        findViewById(R.id.rotate_right_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TasksUtils.is_in_process)
                    rotate(true);
            }
        });
    }

    private void rotate(final boolean to_right){
        TasksUtils.start_new_simply_task(this_view, new Runnable() {
            @Override
            public void run() {
                // Both bitmaps turn in the same direction so they keep the same orientation, and
                // the display bitmap is rebuilt only after both have changed.
                FilterManager.filteredImage = ImageEditUtils.rotate(FilterManager.filteredImage, to_right);
                FilterManager.original_bmp = ImageEditUtils.rotate(FilterManager.original_bmp, to_right);
                FilterManager.createBitmapForDisp();
            }
        }, null);
    }

    private void flip(){
        TasksUtils.start_new_simply_task(this_view, new Runnable() {
            @Override
            public void run() {
                // As with rotation, both bitmaps are mirrored before the display bitmap is
                // rebuilt.
                FilterManager.filteredImage = ImageEditUtils.mirror(FilterManager.filteredImage);
                FilterManager.original_bmp = ImageEditUtils.mirror(FilterManager.original_bmp);
                FilterManager.createBitmapForDisp();
            }
        }, null);
    }

    private void apply(){
        // The current filter id is the request code; when the share screen returns without
        // RESULT_OK, it comes back to loadImageFromPath.
        ActivityUtils.startActivityForResultWithAnimation(RotateFlipActivity.this,
                CameFromTrackingActivity.CAME_FROM,
                RotateFlipActivity.class.getSimpleName(),
                ShareImageActivity.class,
                FilterManager.id_current_filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view may not be created yet, and the redraw picks up shared bitmaps that may have
        // changed while away.
        if (this_view!=null) this_view.invalidate();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ignore keys while a task is running
        if (TasksUtils.is_in_process)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // see which ativity is came back
        Log.e("TEST", "onActivityResult (ShareImageActivity)");

        // On RESULT_OK nothing is reloaded.
        if (resultCode == RESULT_OK)
        {
            // nothing to do!
        }
        else
        {
            if (requestCode == CROP_RESULT) {
                // Clearing initiated before invalidating makes the zoomed view draw again from its
                // uninitialised state.
                this_view.initiated = false;
                this_view.invalidate();
            } else {
                // Any other code is a filter id from apply(): share data is cleared first, then
                // the image is reloaded with that filter.
                ShareImageActivity.clear_bitmap_data();

                loadImageFromPath(requestCode);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadImageFromPath(final int filter_id) {
        TasksUtils.start_new_simply_task(this_view, new Runnable() {
            @Override
            public void run() {
                // The options decode full-size (sample size 1) mutable ARGB_8888 bitmaps, and the
                // same options serve both files.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 1;
                options.inMutable = true;

                // Each decode is passed through checkLargeBitmap, and its result replaces the
                // decoded bitmap.
                FilterManager.filteredImage = BitmapFactory.decodeFile(SettingsManager.temp_path_for_camera_photo, options);
                FilterManager.filteredImage = SettingsManager.checkLargeBitmap(FilterManager.filteredImage);

                FilterManager.original_bmp = BitmapFactory.decodeFile(SettingsManager.temp_original_path_for_camera_photo, options);
                FilterManager.original_bmp = SettingsManager.checkLargeBitmap(FilterManager.original_bmp);

                // Restores the filter id carried back as the request code.
                FilterManager.set_filter_id(filter_id);

                // The background is cleared only in transparent mode when the image is not full
                // frame, and only on the filtered image, using the current fisheye radius.
                if (FisheyeFilter.parameters.bcg_mode == FisheyeFilter.pars_struct.BCG_MODE.TRANSPARENT &&
                        !FisheyeFilter.parameters.is_full_frame) {
                    FilterManager.filteredImage = FilterManager.clear_bcg(FilterManager.filteredImage, FisheyeFilter.parameters.fisheye_radius);
                }

                // Runs last, once both bitmaps and the filter id are in place.
                FilterManager.createBitmapForDisp();

            }
        }, null);
    }

}
