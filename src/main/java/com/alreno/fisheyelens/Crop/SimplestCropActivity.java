/*
 * Shows a CropView with white markers and, when apply is tapped, crops the shared filtered image
 * in a TasksUtils task with a progress bar. After the crop, the image state in FilterManager is
 * rebuilt from the cropped bitmap and the activity closes.
 */
package com.alreno.fisheyelens.Crop;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.alreno.fisheyelens.CameFromTrackingActivity;
import com.alreno.fisheyelens.FilterManager;
import com.alreno.fisheyelens.R;
import com.alreno.fisheyelens.Utils.TasksUtils;

public class SimplestCropActivity extends CameFromTrackingActivity {

    CropView this_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simplest_crop_activity_layout);

        this_view=findViewById(R.id.crop_view);
        this_view.setCropMarkerControllerColor(Color.WHITE);

        findViewById(R.id.apply_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while TasksUtils reports that a task is in process.
                if(!TasksUtils.is_in_process) { apply(); }
            }
        });
    }

    private void apply(){
        TasksUtils.start_new_simple_task_with_progress_bar(this_view, new Runnable() {
            @Override
            public void run() {
                // The cropped bitmap replaces filteredImage. A mutable ARGB_8888 copy of it then
                // becomes original_bmp, and the display bitmap is rebuilt from that new state.
                FilterManager.filteredImage=this_view.crop_bmp(FilterManager.filteredImage);
                FilterManager.original_bmp=FilterManager.filteredImage.copy(Bitmap.Config.ARGB_8888, true);
                FilterManager.createBitmapForDisp();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Passed as the second runnable, separate from the crop work given first.
                SimplestCropActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forces a redraw on return, so the markers are drawn against the current display bitmap.
        if (this_view != null) this_view.invalidate();
    }
}
