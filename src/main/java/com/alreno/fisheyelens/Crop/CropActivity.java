/*
 * Loads a picture from the gallery or the camera into the shared FilterManager.filteredImage, lets
 * the user rotate, mirror and crop it in CropView, then applies the fisheye filter and opens
 * ShareImageActivity. Before launching, the caller sets the static cameFrom, and onCreate uses it
 * to open the picker or the camera at once. Image work runs through TasksUtils tasks that receive
 * this_view. Every button and key press is ignored while TasksUtils.is_in_process is set. Coming
 * back from the share screen under RESTORE_IMAGE reloads selectedImagePath and restores the crop
 * markers.
 */
package com.alreno.fisheyelens.Crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.alreno.fisheyelens.CameFromTrackingActivity;
import com.alreno.fisheyelens.FilterManager;
import com.alreno.fisheyelens.R;
import com.alreno.fisheyelens.Settings.SettingsManager;
import com.alreno.fisheyelens.Share.ShareImageActivity;
import com.alreno.fisheyelens.Utils.ActivityUtils;
import com.alreno.fisheyelens.Utils.CameraUtils;
import com.alreno.fisheyelens.Utils.FileUtils;
import com.alreno.fisheyelens.Utils.AlrenoToast;
import com.alreno.fisheyelens.Utils.ImageEditUtils;
import com.alreno.fisheyelens.Utils.PopUpIconsSet;
import com.alreno.fisheyelens.Utils.TasksUtils;

import java.io.File;

public class CropActivity extends AppCompatActivity {
    CropView this_view = null;

    public enum CameFrom {
        CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_CAMERA,
        CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_GALLERY,
        CAME_FROM_SHARE_ACTIVITY_FOR_OPEN_CAMERA,
        CAME_FROM_SHARE_ACTIVITY_FOR_OPEN_GALLERY
    }
    /**
     * Read only in onCreate; if it is null or matches no branch there, neither the picker nor the
     * camera starts.
     */
    public static CameFrom cameFrom;
    /**
     * Holds the most recently created instance, assigned at the start of onCreate.
     */
    public static Activity This;

    /**
     * Request codes handled by onActivityResult; they must stay distinct from RESTORE_IMAGE (3).
     */
    int TAKE_PICTURE = 1;
    int IMPORT_FROM_GALLERY = 2;
    public static final int RESTORE_IMAGE = 3;
    /**
     * Filesystem path of the loaded picture; it stays null until an import succeeds, and a
     * cancelled pick with it still null finishes the activity.
     */
    String selectedImagePath;

    /**
     * One shared decode setting: full resolution (sample size 1), 32-bit ARGB, and mutable so the
     * decoded bitmap can be changed in place.
     */
    public static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inSampleSize = 1;
        decodeOptions.inMutable = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity_layout);

        This = this;
        this_view = findViewById(R.id.crop_view);

        // Each handler checks is_in_process, so taps made while an image task runs are dropped
        // instead of queued.
        findViewById(R.id.apply_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TasksUtils.is_in_process)
                    apply();
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TasksUtils.is_in_process)
                    CropActivity.this.finish();
            }
        });
        findViewById(R.id.flip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TasksUtils.is_in_process)
                    CropActivity.this.flip();
            }
        });
        findViewById(R.id.rotate_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TasksUtils.is_in_process)
                    rotate(false);
            }
        });
        findViewById(R.id.rotate_right_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TasksUtils.is_in_process)
                    rotate(true);
            }
        });

        findViewById(R.id.import_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TasksUtils.is_in_process)
                    show_add_photo_popup(v);
            }
        });

        // cameFrom holds a single value, so at most one of these two launches happens.
        if(cameFrom == CameFrom.CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_GALLERY||cameFrom == CameFrom.CAME_FROM_SHARE_ACTIVITY_FOR_OPEN_GALLERY)
            start_image_import();

        if(cameFrom == CameFrom.CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_CAMERA||cameFrom == CameFrom.CAME_FROM_SHARE_ACTIVITY_FOR_OPEN_CAMERA)
            start_ordinary_camera();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces CropView to redraw, for example after the shared bitmaps were reloaded while
        // another screen was shown.
        if(this_view!=null){
            this_view.invalidate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void rotate(final boolean to_right) {
        // Replaces filteredImage with the rotated result and rebuilds the display bitmap; to_right
        // is true for the right-rotate button and false for the left one.
        TasksUtils.start_new_simply_task(this_view, new Runnable() {
            @Override
            public void run() {
                // rotate images matrices
                FilterManager.filteredImage = ImageEditUtils.rotate(FilterManager.filteredImage, to_right);
                FilterManager.createBitmapForDisp();
            }
        }, null);
    }

    private void flip() {
        TasksUtils.start_new_simply_task(this_view, new Runnable() {
            @Override
            public void run() {
                // flip images matrices
                FilterManager.filteredImage = ImageEditUtils.mirror(FilterManager.filteredImage);
                FilterManager.createBitmapForDisp();
            }
        }, null);
    }

    private void apply() {
        // Crops, keeps a copy of the cropped but unfiltered bitmap in original_bmp, then runs the
        // fisheye filter with filteredImage as both source and target. The second runnable opens
        // the share screen and saves the marker positions.
        TasksUtils.start_new_simple_task_with_progress_bar(this_view, new Runnable() {
            @Override
            public void run() {
                // crop
                // crop images matrices
                FilterManager.filteredImage = this_view.crop_bmp(FilterManager.filteredImage);

                // The copy must be taken before the filter call, because the filter receives the
                // same bitmap as input and output.
                FilterManager.original_bmp = FilterManager.filteredImage.copy(Bitmap.Config.ARGB_8888, true);
                FilterManager.apply_fisheye_filter_for_bitmap(FilterManager.filteredImage, FilterManager.filteredImage);

                FilterManager.createBitmapForDisp();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Uses RESTORE_IMAGE as the request code so the return lands in the restore branch
                // of onActivityResult; the CAME_FROM extra carries this class's simple name.
                ActivityUtils.startActivityForResultWithAnimation(CropActivity.this, CameFromTrackingActivity.CAME_FROM, CropActivity.class.getSimpleName(), ShareImageActivity.class, RESTORE_IMAGE);
                // save markers coeffs
                this_view.save_markers_pos();
            }
        });
    }

    /////////////////////////      IMAGE_IMPORT      ///////////////////////
    private void start_image_import(){
        // Builds a chooser for any image type; if no app can handle it, an error toast is shown
        // and the activity stays open.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent=Intent.createChooser(intent, "Select Pictures");
        if(intent.resolveActivity(getPackageManager()) !=null)
            startActivityForResult(intent, IMPORT_FROM_GALLERY);
        else
            AlrenoToast.showNewToast(this, R.string.error, Toast.LENGTH_SHORT);
    }


    /**
     * Asks a camera app to write its shot to SettingsManager.temp_path_for_camera_photo. If
     * attaching that file's Uri throws, an error toast is shown and the activity finishes.
     */
    private void start_ordinary_camera() {
        // define an Intent to take a photo
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file = new File(SettingsManager.temp_path_for_camera_photo);

        // put that file to be returned on your intent
        try{intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));}catch (Exception e){AlrenoToast.showErrorToast(this);finish();return;}

        // this will only work if you have something able to take a photo on your device like a camera
        if (intent.resolveActivity(getPackageManager()) != null) {
            // show the dialog for take a photo with your favorite camera app
            startActivityForResult(intent, TAKE_PICTURE);
        }else{
            // notify the user about the error
            AlrenoToast.showErrorToast(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("TEST", "onActivityResult (CropActivity)");
        // True only when a gallery or camera request did not return OK. Any other result,
        // including RESTORE_IMAGE with a cancel code, first clears the share screen's bitmap data.
        boolean is_pick_cancelled = resultCode != RESULT_OK && (requestCode == IMPORT_FROM_GALLERY || requestCode == TAKE_PICTURE);
        if(!is_pick_cancelled)
            ShareImageActivity.clear_bitmap_data();
        // A cancelled gallery pick or camera shot keeps the picture being
        // edited; with none loaded yet it finishes this activity because there is nothing to
        // crop. Returning from the share screen without OK reloads selectedImagePath and
        // restores the markers.
        if (resultCode == RESULT_OK) {

            // On OK, the request code picks the source: the gallery path comes from the returned
            // Uri, and the camera path is the fixed temp file.
            if(requestCode == IMPORT_FROM_GALLERY) {
                importNewImage(data);
            }else if(requestCode == TAKE_PICTURE) {
                importImageFromCamera();
            }
        } else if(is_pick_cancelled) {
            if(selectedImagePath == null)
                finish();
        }else if(requestCode == RESTORE_IMAGE){
            loadImageFromPath(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void importImageFromCamera() {
        // The camera writes to the fixed temp path, so no intent data is needed here.
        selectedImagePath = SettingsManager.temp_path_for_camera_photo;
        loadImageFromPath(true);
    }

    // import new image to the app and editor mode
    private void importNewImage(Intent data) {
        // Resolves the picked content Uri to a filesystem path, because loadImageFromPath decodes
        // by file path.
        Uri selectedImageUri = data.getData();

        // getting real path to the image from uri
        selectedImagePath = FileUtils.getPath(this, selectedImageUri);

        loadImageFromPath(true);
    }

    /**
     * Decodes selectedImagePath with decodeOptions, optionally downscales it, and rebuilds the
     * display bitmap. With isImport false, a follow-up registers a listener that reloads the saved
     * markers once CropView finishes initialising; a new import leaves the markers as they are.
     */
    private void loadImageFromPath(final boolean isImport) {
        TasksUtils.start_new_simply_task(this_view, new Runnable() {
            @Override
            public void run() {
                FilterManager.filteredImage = BitmapFactory.decodeFile(selectedImagePath, decodeOptions);

                if(SettingsManager.check_large_images){
                    // max image size - 4000*4000
                    int dx = FilterManager.filteredImage.getWidth();
                    int dy = FilterManager.filteredImage.getHeight();
                    long picture_area = dx*dy;
                    if(picture_area > CameraUtils.max_picture_size){
                        // Scaling both sides by the square root of the area ratio keeps the aspect
                        // ratio and brings the area down to about the limit; for example,
                        // 8000x6000 with a 16,000,000 limit gives sqrt(1/3) ≈ 0.577 and about
                        // 4618x3464.
                        double scale_coeff = Math.sqrt((float)CameraUtils.max_picture_size/picture_area);
                        FilterManager.filteredImage = Bitmap.createScaledBitmap(FilterManager.filteredImage, (int)(scale_coeff*FilterManager.filteredImage.getWidth()), (int)(scale_coeff*FilterManager.filteredImage.getHeight()), false);
                    }
                }

                // create bmp for display
                FilterManager.createBitmapForDisp();
            }
        }, isImport ? null : new Runnable() {
            @Override
            public void run() {
                this_view.setOnInitFinishListener(new CropView.onInitFinish() {
                    @Override
                    public void onFinish() {
                        // load markers coeffs
                        this_view.load_markers_pos();
                    }
                });
            }
        });
    }

    /////////////////////////      POPOUP_MENU      ///////////////////////
    // show popup menu
    private void show_add_photo_popup(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.inflate(R.menu.add_photo_popup);
        PopUpIconsSet.setForceShowIcon(popupMenu);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Unknown item ids return false so the click is not marked as consumed.
                boolean isReturn = true;
                switch (item.getItemId()) {
                    case R.id.take_the_photo:
                        start_ordinary_camera();;
                        break;
                    case R.id.import_from_gallery:
                        start_image_import();
                        break;
                    default:
                        isReturn = false;
                        break;
                }
                return isReturn;
            }
        });

        popupMenu.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a task runs, every key, back included, is swallowed so the activity cannot close
        // mid-edit.
        if(TasksUtils.is_in_process)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
