/*
 * Screen shown after editing: it displays the filtered image, lets the user tune it through two
 * popup controllers, step between filters, save it to the gallery folder or a temp file for
 * sharing, open the saved file, or start over from camera or gallery. State lives mostly in
 * FilterManager's static bitmaps (original_bmp, filteredImage) and in TasksUtils.is_in_process,
 * which nearly every action checks so that only one background job runs at a time. Heavy work goes
 * through TasksUtils.start_new_simply_task with a background Runnable followed by a Runnable that
 * updates the UI.
 */
package com.alreno.fisheyelens.Share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.alreno.fisheyelens.CameFromTrackingActivity;
import com.alreno.fisheyelens.Crop.CropActivity;
import com.alreno.fisheyelens.FilterManager;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.R;
import com.alreno.fisheyelens.RotateFlip.RotateFlipActivity;
import com.alreno.fisheyelens.Settings.SettingsManager;
import com.alreno.fisheyelens.UI.FisheyeLensEditorController;
import com.alreno.fisheyelens.UI.SettingsLayoutController;
import com.alreno.fisheyelens.Utils.AnimationUtils;
import com.alreno.fisheyelens.Utils.AlrenoAlertDialog;
import com.alreno.fisheyelens.Utils.AlrenoToast;
import com.alreno.fisheyelens.Utils.ImageEditUtils;
import com.alreno.fisheyelens.Utils.IntentGenerator;
import com.alreno.fisheyelens.Utils.PopUpIconsSet;
import com.alreno.fisheyelens.Utils.StorageUtils;
import com.alreno.fisheyelens.Utils.TasksUtils;

import java.io.File;

public class ShareImageActivity extends CameFromTrackingActivity {
    String path_to_file = null;
    String image_file_name = null;

    private View open_image_btn;

    private TextView filter_name;

    private SettingsLayoutController settingsFilterController = new SettingsLayoutController();
    private FisheyeLensEditorController fisheyeLensController = new FisheyeLensEditorController();

    /**
     * Static, so it outlives this activity; while true, leaving for camera or gallery with an
     * unsaved image first shows a dialog.
     */
    public static boolean can_show_the_message;

    /**
     * One-shot callback: start_write_to_folder calls it after the write and then clears it, so it
     * must be set before each write.
     */
    private OnFinishImageWrite onFinishImageWriteListener = null;

    // whether the current image has been saved to storage:
    boolean is_image_saved;

    ShareView this_view;

    /**
     * Drops the static bitmap data held by FilterManager and ShareView.
     */
    public static void clear_bitmap_data(){
        FilterManager.clear_bitmap_data();
        ShareView.clear_data();
    }

    /*****************************************************************************************************  lifecycle*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity_layout);

        is_image_saved = false;
        // Reset on entry so the buttons guarded by this flag work on a fresh screen.
        TasksUtils.is_in_process = false;

        this_view = findViewById(R.id.share_view);
        filter_name = findViewById(R.id.filter_name_tv);
        open_image_btn = findViewById(R.id.open_rl);

        // While a lens control is dragged, onStart switches the view to its extended preview,
        // onChange re-renders that preview, and onStop filters the full-size original in the
        // background and hides the preview once that is done.
        fisheyeLensController.init(findViewById(R.id.fisheye_lens_editor), findViewById(R.id.margin_lens_view), findViewById(R.id.fisheye_lens_type_rl), new FisheyeLensEditorController.changingListener() {
            @Override
            public void onChange() {
                this_view.updateImage();
            }

            @Override
            public void onStart() {
                showFilterView();
            }

            @Override
            public void onStop() {
                // If another task is already running, the full-size pass is skipped.
                if(!TasksUtils.is_in_process)
                    TasksUtils.start_new_simply_task(this_view, new Runnable() {
                        @Override
                        public void run() {
                            // checking transparency:
                            FilterManager.apply_fisheye_filter_for_checking_transparency(FilterManager.original_bmp);
                            // creating Bitmaps for display:
                            FilterManager.createBitmapForDisp();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            hideFilterView();
                        }
                    });
            }
        });
        settingsFilterController.init(this, findViewById(R.id.filter_settings_layout), new SettingsLayoutController.changingListener() {
            @Override
            public void onChange() {
                this_view.updateImage();
            }

            @Override
            public void onStart() {
                showFilterView();
            }

            @Override
            public void onStop() {
                if(!TasksUtils.is_in_process)
                    TasksUtils.start_new_simply_task(this_view, new Runnable() {
                        @Override
                        public void run() {
                            // checking transparency:
                            FilterManager.apply_fisheye_filter_for_checking_transparency(FilterManager.original_bmp);
                            // creating Bitmaps for display:
                            FilterManager.createBitmapForDisp();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            hideFilterView();
                        }
                    });
            }
        });


        // Everything here reads FilterManager.original_bmp; a NullPointerException anywhere in the
        // block shows an error toast and closes the activity.
        try {

            // The square-area option is hidden for images that are already square.
            if(FilterManager.original_bmp.getWidth() == FilterManager.original_bmp.getHeight())
                settingsFilterController.set_square_mode_visibility(View.GONE);
            else
                settingsFilterController.set_square_mode_visibility(View.VISIBLE);

            filter_name.setText(FilterManager.getFilterName(FilterManager.id_current_filter));

            setListeners();

            // Builds the scaled preview data from the original, so it runs after this_view has
            // been looked up.
            create_sb_bmp();
        } catch (NullPointerException ex){
            ex.printStackTrace();
            Log.e("TEST", "NullPointerException in (ShareImageActivity)");
            AlrenoToast.showErrorToast(this);
            finish();
        }
    }

    /**
     * Preparation runs before the flags are set and the view is redrawn.
     */
    private void showFilterView() {
        this_view.prepare_for_show();
        this_view.initiated = false;
        this_view.is_extends_draw = true;

        this_view.invalidate();
    }

    private void hideFilterView() {
        this_view.initiated = false;
        this_view.is_extends_draw = false;

        this_view.invalidate();
    }

    /*****************************************************************************************************  help-methods*/

    private void create_sb_bmp(){
        this_view.create_sb_alloc(FilterManager.original_bmp);
    }

    /*****************************************************************************************************  main-methods*/

    private boolean close_popup_views() {
        // Reports whether either popup was visible before both are hidden; back handling uses this
        // so the first press only closes popups.
        boolean popup_views_visible = false;

        if(fisheyeLensController.getVisibility() == View.VISIBLE || settingsFilterController.getVisibility() == View.VISIBLE)
            popup_views_visible = true;

        settingsFilterController.setVisibility(View.INVISIBLE);
        fisheyeLensController.setVisibility(View.INVISIBLE);

        return popup_views_visible;
    }

    /*****************************************************************************************************  onClick-listeners*/

    private void setListeners(){

        // Toggles the settings panel and always hides the lens editor, so at most one panel shows;
        // the layout is refreshed each time it opens.
        findViewById(R.id.tune_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fisheyeLensController.setVisibility(View.INVISIBLE);

                if(settingsFilterController.getVisibility() == View.VISIBLE)
                    settingsFilterController.setVisibility(View.INVISIBLE);
                else {
                    settingsFilterController.setVisibility(View.VISIBLE);
                    settingsFilterController.update_filter_layout_ui();
                }
            }
        });

        findViewById(R.id.fisheye_editor_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsFilterController.setVisibility(View.INVISIBLE);

                fisheyeLensController.switchVisibility();
            }
        });

        // The share flow closes the popups, refuses to run while a task is busy, crops to a square
        // when needed and only then writes and shares.
        findViewById(R.id.share_btn).setOnClickListener(new checkingClickListener(new Runnable() {
            @Override
            public void run() {
                checking_square_case(new Runnable() {
                    @Override
                    public void run() {
                        shareBtnImpl();
                    }
                });
            }
        }));

        // Tapping the filter name acts like the next-filter button.
        filter_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.to_next).performClick();
            }
        });

        findViewById(R.id.save_btn).setOnClickListener(new checkingClickListener(new Runnable() {
            @Override
            public void run() {
                checking_square_case(new Runnable() {
                    @Override
                    public void run() {
                        saveBtnImpl();
                    }
                });
            }
        }));

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes open popups first; the activity finishes only when none were open and no
                // task is running.
                if(!close_popup_views())
                    if(!TasksUtils.is_in_process)
                        finish();
            }
        });

        findViewById(R.id.to_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TasksUtils.is_in_process)
                    to_next_filter();
            }
        });

        findViewById(R.id.to_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TasksUtils.is_in_process)
                    to_prev_filter();
            }
        });

        findViewById(R.id.more_btn).setOnClickListener(new checkingClickListener(new Runnable() {
            @Override
            public void run() {
                show_add_photo_popup(findViewById(R.id.more_btn));
            }
        }));

        open_image_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TasksUtils.is_in_process) {
                    Intent intent;
                    try {
                        // Transparent background without full-frame mode means PNG, otherwise JPG;
                        // the same test appears in start_write_to_folder and shareBtnImpl.
                        boolean is_png = (FisheyeFilter.parameters.bcg_mode == FisheyeFilter.pars_struct.BCG_MODE.TRANSPARENT && !FisheyeFilter.parameters.is_full_frame);
                        if (is_png)
                            intent = IntentGenerator.generate_PNG_intent(path_to_file);
                        else
                            intent = IntentGenerator.generate_JPG_intent(path_to_file);
                        startActivity(Intent.createChooser(intent, "Open file"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AlrenoToast.showErrorToast(ShareImageActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Fades the open button in over 800 ms; when the fade-in ends it stays visible and, 6000 ms
     * later, calls itself to fade out, which ends with the button invisible.
     */
    private void switch_open_btn_visibility(boolean show){
        Animation animation;

        if(show)
            animation = AnimationUtils.fadeIn(800, false);
        else
            animation = AnimationUtils.fadeOut(800, false);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(show){
                    open_image_btn.setVisibility(View.VISIBLE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch_open_btn_visibility(false);
                        }
                    }, 6000);
                } else
                    open_image_btn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Made visible before starting the animation so a fade-out is seen too.
        open_image_btn.setVisibility(View.VISIBLE);
        open_image_btn.startAnimation(animation);
    }

    /*****************************************************************************************************  onClick-methods*/

    private void saveBtnImpl(){
        // The callback is set before the write starts; 1500 ms after the write finishes the open
        // button fades in.
        setOnFinishBitmapWriteListener(new OnFinishImageWrite() {
            @Override
            public void onFinish() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch_open_btn_visibility(true);
                    }
                }, 1500);
            }
        });

        // Writes to the gallery folder (false means not the temp folder).
        start_write_to_folder(FilterManager.filteredImage, false);
    }

    private void show_add_photo_popup(View v){
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.inflate(com.alreno.fisheyelens.R.menu.add_photo_popup);

        PopUpIconsSet.setForceShowIcon(popupMenu);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the two known menu items are handled; anything else returns false.
                switch (item.getItemId()) {
                    case com.alreno.fisheyelens.R.id.take_the_photo:
                        start_ordinary_camera();
                        return true;
                    case com.alreno.fisheyelens.R.id.import_from_gallery:
                        start_image_import();
                        return true;
                    default:
                        return false;
                }
            }
        });

        popupMenu.show();
    }

    private void start_image_import(){
        // The dialog appears only for an image that has not been saved while the flag is set;
        // otherwise this goes straight to the gallery.
        if(!is_image_saved && can_show_the_message)
            AlrenoAlertDialog.showNewDialog_DontAskAgain(this, new Runnable() {
                @Override
                public void run() {

                    // Flips the static flag, so the dialog stops appearing for as long as it stays
                    // false.
                    can_show_the_message = !can_show_the_message;

                }}, new Runnable() {
                @Override
                public void run() {
                    go_to_gallery();
                }});
        else
            go_to_gallery();

    }

    private void start_ordinary_camera(){
        if(!is_image_saved && can_show_the_message)
            AlrenoAlertDialog.showNewDialog_DontAskAgain(this, new Runnable() {
                @Override
                public void run() {

                    can_show_the_message = !can_show_the_message;

                }}, new Runnable() {
                @Override
                public void run() {
                    go_to_camera();
                }});
        else
            go_to_camera();
    }

    /**
     * Closes earlier editing screens through their static This references so that only the new
     * CropActivity remains.
     */
    private void close_paused_activities(){
        if(CropActivity.This != null)
            CropActivity.This.finish();
        if(RotateFlipActivity.This != null)
            RotateFlipActivity.This.finish();
    }

    private void go_to_gallery(){
        // The mode is set before the activity starts so CropActivity knows to open the gallery;
        // go_to_camera does the same for the camera.
        CropActivity.cameFrom = CropActivity.CameFrom.CAME_FROM_SHARE_ACTIVITY_FOR_OPEN_GALLERY;
        close_paused_activities();
        startActivity(new Intent(ShareImageActivity.this, CropActivity.class));
        finish();
    }
    private void go_to_camera(){
        CropActivity.cameFrom = CropActivity.CameFrom.CAME_FROM_SHARE_ACTIVITY_FOR_OPEN_CAMERA;
        close_paused_activities();
        startActivity(new Intent(ShareImageActivity.this, CropActivity.class));
        finish();
    }

    /**
     * The background step applies the next filter from original_bmp into filteredImage and
     * rebuilds the display bitmaps; the UI step then refreshes the filter parameters before the
     * two controllers and the name label read them.
     */
    private void to_next_filter(){
        TasksUtils.start_new_simply_task(this_view, new Runnable() {
            @Override
            public void run() {
                // main filter to next_filter_bmp:
                FilterManager.to_next_filter_bmp(FilterManager.original_bmp, FilterManager.filteredImage);

                // creating Bitmaps for display:
                FilterManager.createBitmapForDisp();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // update ui:
                FilterManager.mFilter.updateFilterModeParameters();
                fisheyeLensController.update_view();
                settingsFilterController.update_filter_layout_ui();
                filter_name.setText(FilterManager.getFilterName(FilterManager.id_current_filter));
            }
        });
    }

    /**
     * Mirrors to_next_filter but steps to the previous filter.
     */
    private void to_prev_filter(){
        TasksUtils.start_new_simply_task(this_view, new Runnable() {
            @Override
            public void run() {
                // main filter to prev_filter_bmp:
                FilterManager.to_prev_filter_bmp(FilterManager.original_bmp, FilterManager.filteredImage);

                // creating Bitmaps for display:
                FilterManager.createBitmapForDisp();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // update ui:
                FilterManager.mFilter.updateFilterModeParameters();
                fisheyeLensController.update_view();
                settingsFilterController.update_filter_layout_ui();
                filter_name.setText(FilterManager.getFilterName(FilterManager.id_current_filter));
            }
        });
    }

    /******************************************************************************************************************  assets*/

    private interface OnFinishImageWrite{
        void onFinish();
    }
    /**
     * Replaces any callback that is still set.
     */
    private void setOnFinishBitmapWriteListener(OnFinishImageWrite listener){
        onFinishImageWriteListener = listener;
    }

    /**
     * Wraps a button action: popups are always closed, and the action runs only if no task is
     * busy, otherwise a toast is shown.
     */
    private class checkingClickListener implements View.OnClickListener {
        Runnable clickRunnable;
        public checkingClickListener(Runnable clickRunnable){
            this.clickRunnable = clickRunnable;
        }
        @Override
        public void onClick(View v) {
            close_popup_views();

            if(!TasksUtils.is_in_process)
                clickRunnable.run();
            else
                AlrenoToast.showNewToast(ShareImageActivity.this, "Other process doesn't stop yet");
        }
    }

    /**
     * Does nothing at all while a task runs, so after_runnable is then skipped. If square area is
     * on and filteredImage is not square, the crop runs in the background and after_runnable runs
     * as the UI step; otherwise after_runnable runs at once.
     */
    private void checking_square_case(Runnable after_runnable){
        if(!TasksUtils.is_in_process){
            if (FisheyeFilter.parameters.is_square_area && FilterManager.filteredImage.getWidth() != FilterManager.filteredImage.getHeight()) {
                TasksUtils.start_new_simply_task(this_view, new Runnable() {
                    @Override
                    public void run() {
                        FilterManager.filteredImage = ImageEditUtils.cropRectBitmap(FilterManager.filteredImage);
                    }
                }, after_runnable);
            }
            else
                after_runnable.run();
        }
    }

    /**
     * Time estimate scales with pixel count: 2448x2448 (5,992,704 px) maps to 7000 ms, so a
     * 1224x1224 image maps to 1750; for PNG the task gets 4000 + 1750 = 5750, for JPG -1.
     */
    private void start_write_to_folder(Bitmap bmp, boolean to_temp_folder){
        final int default_pic_size = 2448*2448;
        final int default_time = 7000;
        float current_size = bmp.getWidth()*bmp.getHeight();
        float current_time = ((float)default_time)*current_size/((float)default_pic_size);

        boolean is_png = (FisheyeFilter.parameters.bcg_mode == FisheyeFilter.pars_struct.BCG_MODE.TRANSPARENT && !FisheyeFilter.parameters.is_full_frame);

        TasksUtils.start_new_simply_task(this_view, new Runnable() {
            @Override
            public void run() {
                // The temp file at a fixed path is used for sharing; gallery saves get a new
                // unique name under full_path, kept in path_to_file for the open button.
                if(to_temp_folder) {
                    String temp_pth = is_png ? SettingsManager.temp_path_png : SettingsManager.temp_path_jpg;
                    StorageUtils.writeImageBufToStorage(bmp, temp_pth, is_png);
                }
                else {
                    image_file_name = StorageUtils.get_uniqueness_filename("image", "_", is_png ? ".png" : ".jpg", SettingsManager.full_path);
                    path_to_file = SettingsManager.full_path + image_file_name;
                    StorageUtils.writeImageBufToStorage(bmp, path_to_file, is_png);
                }

                // Whenever filteredImage's size differs from original_bmp, for example after the
                // square crop, it is replaced by a mutable ARGB_8888 copy of original_bmp, filtered
                // again.
                if (FilterManager.filteredImage.getWidth() != FilterManager.original_bmp.getWidth() || FilterManager.filteredImage.getHeight() != FilterManager.original_bmp.getHeight()) {
                    FilterManager.filteredImage = FilterManager.original_bmp.copy(Bitmap.Config.ARGB_8888, true);
                    FilterManager.apply_fisheye_filter_for_checking_transparency(FilterManager.original_bmp);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Runs and clears the one-shot callback, so a later write does not repeat it.
                if (onFinishImageWriteListener != null) {
                    onFinishImageWriteListener.onFinish();
                    onFinishImageWriteListener = null;
                }

                // Only gallery saves are announced to the media scanner, shown in a toast and
                // marked saved, which turns off the unsaved-image dialog.
                if (!to_temp_folder) {
                    galleryAddPic(path_to_file);
                    AlrenoToast.showNewToast(ShareImageActivity.this, getResources().getString(R.string.saved_to) + path_to_file, Toast.LENGTH_LONG);
                    is_image_saved = true;
                }
            }
        }, is_png ? ((int)(4000+current_time)) : -1);
    }

    /**
     * Asks the media scanner, through a broadcast with a file Uri, to index the new image.
     */
    private void galleryAddPic(String image_file_path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(image_file_path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Writes filteredImage to the temp path, then builds an ACTION_SEND intent for that file; the
     * PNG test is rerun when the write finishes to pick the same path and MIME type.
     */
    private void shareBtnImpl(){
        setOnFinishBitmapWriteListener(new OnFinishImageWrite() {
            @Override
            public void onFinish() {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                boolean is_png = (FisheyeFilter.parameters.bcg_mode == FisheyeFilter.pars_struct.BCG_MODE.TRANSPARENT && !FisheyeFilter.parameters.is_full_frame);

                String temp_pth = is_png ? SettingsManager.temp_path_png : SettingsManager.temp_path_jpg;
                File media_file = new File(temp_pth);
                if(media_file==null)
                    AlrenoToast.showErrorToast(ShareImageActivity.this);
                else
                if(!media_file.exists())
                    AlrenoToast.showErrorToast(ShareImageActivity.this);
                else {
                    Uri uri_media_file = Uri.fromFile(media_file);

                    sendIntent.putExtra(Intent.EXTRA_TEXT, "New_Image.jpg");
                    sendIntent.setType(is_png ? "image/png" : "image/jpeg");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri_media_file);
                    startActivity(sendIntent);
                }
            }
        });

        start_write_to_folder(FilterManager.filteredImage, true);
    }

    /**
     * Handles any key: closing open popups returns false without calling super, a busy task makes
     * it return true, and only otherwise does default handling (such as back finishing the
     * activity) run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(close_popup_views())
            return false;

        if(TasksUtils.is_in_process)
            return true;

        return super.onKeyDown(keyCode, event);
    }
}
