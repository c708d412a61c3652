/*
 * Stores the app's preferences in one private SharedPreferences store and mirrors them in static
 * fields that other classes read directly. initSettings must run first: it keeps the activity,
 * opens the store, picks the media folder, derives the temp file paths under it, and loads the
 * camera-facing flag, the share-message flag, the large-image flag and the last filter id. The
 * static getters and writers then share mSettings, and many writers reopen it from the saved
 * activity if it is null. The settings dialog records the chosen preview and capture sizes in
 * instance fields. On Apply, only the sizes that differ from the camera's current ones are written
 * and reapplied.
 */
package com.alreno.fisheyelens.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alreno.fisheyelens.FilterManager;
import com.alreno.fisheyelens.MainActivity;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.R;
import com.alreno.fisheyelens.Share.ShareImageActivity;
import com.alreno.fisheyelens.SimpleBrowser.FileChooser;
import com.alreno.fisheyelens.StaticStrings;
import com.alreno.fisheyelens.Utils.AppRating;
import com.alreno.fisheyelens.Utils.CameraUtils;
import com.alreno.fisheyelens.Utils.AlrenoAlertDialog;
import com.alreno.fisheyelens.Utils.SpinnerCamOptionsAdapter;
import com.alreno.fisheyelens.Utils.StorageUtils;

import java.io.File;

public class SettingsManager {
    /**
     * Set by initSettings and null before it. The static writers use it to reopen the store, and
     * the dialog listeners use it to read string resources.
     */
    static Activity mContext;

    public static final String APP_PREFERENCES_NAME = "mysettings";

    /**
     * Opened once and shared by every reader and writer. get_int, get_bool, get_float,
     * write_filters_settings and set_new_corner_folder use it without a null check, so
     * initSettings must have run before them.
     */
    public static SharedPreferences mSettings;

    public static boolean is_audio_enabled = true;
    /**
     * In-memory copy of the stored large-image flag, which defaults to true. The dialog switch
     * updates it together with the stored value, and checkLargeBitmap reads it.
     */
    public static boolean check_large_images;

    // This Strings used for storing settings for fisheye filter. must add index as "name" + id.
    public static final String APP_PREFERENCES_ID_LENS_TYPE = "lens type";
    public static final String APP_PREFERENCES_ARBITRARY_PARAMETER_A = "arbitrary a";
    public static final String APP_PREFERENCES_ARBITRARY_PARAMETER_B = "arbitrary b";
    public static final String APP_PREFERENCES_SQUARE_MODE  = "square mode";
    public static final String APP_PREFERENCES_FULLFRAME_MODE = "full frame mode";
    public static final String APP_PREFERENCES_SPHERICAL_PARAMETER = "spherical";
    public static final String APP_PREFERENCES_ARBITRARY_NODE = "arbitrary node";
    public static final String APP_PREFERENCES_BACKGROUND_COLOR_NEW = "background color";
    public static final String APP_PREFERENCES_GRADRADIUS = "gradient radius mode";
    public static final String APP_PREFERENCES_FISHEYE_RADIUS = "fisheye radius";
    public static final String APP_PREFERENCES_COLOR_FILTERING_MODE = "color filtering mode";
    public static final String APP_PREFERENCES_BCG_MODE = "bcg mode";
    public static final String APP_PREFERENCES_FILTERS_BASE = "filter";
    public static final String APP_PREFERENCES_SINUSOIDAL_PARAMETER = "sinusoidal";

    /**
     * Holds the media folder path. The temp paths are built by plain string concatenation, so the
     * stored path has to end with "/"; both initSettings' default and the folder chooser add that
     * slash.
     */
    public static final String APP_PREFERENCES_CORNER_FOLDER = "corner folder";
    public static final String APP_PREFERENCES_SHOW_AGAIN = "show again message";
    public static final String APP_PREFERENCES_LAST_FILTER_ID = "last filter id";
    public static final String APP_PREFERENCES_LARGE_IMAGES = "large images check";

    public static final String APP_PREFERENCES_CAMERA_FRONT = "cammera front";

    /**
     * Preview and capture sizes are kept under separate key pairs for each camera facing, so each
     * camera gets back its own sizes. MainActivity.frontCamera decides which pair is read or
     * written.
     */
    public static final String APP_PREFERENCES_CAPTURE_WIDTH = "capture width";
    public static final String APP_PREFERENCES_CAPTURE_HEIGHT = "capture height";
    public static final String APP_PREFERENCES_PREVIEW_WIDTH = "preview width";
    public static final String APP_PREFERENCES_PREVIEW_HEIGHT = "preview height";
    public static final String APP_PREFERENCES_CAPTURE_WIDTH_FRONT = "capture width front";
    public static final String APP_PREFERENCES_CAPTURE_HEIGHT_FRONT = "capture height front";
    public static final String APP_PREFERENCES_PREVIEW_WIDTH_FRONT = "preview width front";
    public static final String APP_PREFERENCES_PREVIEW_HEIGHT_FRONT = "preview height front";



    /**
     * Media folder in use, ending with "/". For example, ".../Pictures/App/" gives
     * ".../Pictures/App/Temp/New_Image.jpg" as temp_path_jpg.
     */
    public static String full_path;

    /**
     * Derived from full_path by init_temp_paths and recomputed whenever the folder changes, so
     * they always point inside the current folder's Temp subfolder.
     */
    public static String temp_path_jpg, temp_path_png, temp_path_for_camera_photo, temp_original_path_for_camera_photo;
    private final static String tempDirName = "Temp/";
    public final static String temp_filename_jpg = "New_Image.jpg", temp_filename_png = "New_Image.png";
    private final static String temp_filename_camera_photo = "Temp_Camera_Photo.jpg";
    private final static String temp_original_filename_camera_photo = "Temp_Original_Camera_Photo.jpg";
    public final static String ordinary_video_name = "test_video";

    public SettingsManager(){}

    public void initSettings(Activity context){
        mContext = context;
        // Must run before the default path is built, because that path uses
        // StaticStrings.app_name.
        StaticStrings.load_from_resources(mContext);

        if(mSettings == null) {
            mSettings = context.getSharedPreferences(APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        // Used only when no folder has been stored yet; it is a subfolder named after the app
        // inside the public Pictures directory, with a trailing slash.
        String default_corner_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/"+ StaticStrings.app_name+"/";
        full_path = mSettings.getString(APP_PREFERENCES_CORNER_FOLDER, default_corner_path);
        File directory = new File(full_path);
        // File.mkdir creates only the last level, so this relies on the parent directory already
        // existing; its result is not checked.
        if(!directory.exists()) directory.mkdir();

        MainActivity.frontCamera = mSettings.getBoolean(APP_PREFERENCES_CAMERA_FRONT, false);

        // Must follow the assignment of full_path, since every temp path is built from it.
        init_temp_paths();

        get_other_settings();
    }

    /**
     * Builds the Temp subfolder path, asks StorageUtils to create it, and sets the four temp file
     * paths to fixed file names inside it.
     */
    private void init_temp_paths() {
        String tmp_dir_path = full_path + tempDirName;
        StorageUtils.make_folder(tmp_dir_path);
        temp_path_jpg = tmp_dir_path + temp_filename_jpg;
        temp_path_png = tmp_dir_path + temp_filename_png;
        temp_path_for_camera_photo = tmp_dir_path + temp_filename_camera_photo;
        temp_original_path_for_camera_photo = tmp_dir_path + temp_original_filename_camera_photo;
    }

    /**
     * Fallbacks when a key is missing: the share message is shown, the large-image check is on,
     * and filter 0 is selected.
     */
    private static void get_other_settings(){
        if(mSettings == null ) mSettings = mContext.getSharedPreferences(APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        ShareImageActivity.can_show_the_message = mSettings.getBoolean(APP_PREFERENCES_SHOW_AGAIN, true);
        check_large_images = mSettings.getBoolean(APP_PREFERENCES_LARGE_IMAGES, true);
        FilterManager.id_current_filter = mSettings.getInt(APP_PREFERENCES_LAST_FILTER_ID, 0);
    }

    /**
     * These read straight from mSettings, so they throw if the store has not been opened.
     */
    public static int get_int(String pref_name, int default_value){ return mSettings.getInt(pref_name, default_value); }
    public static boolean get_bool(String pref_name, boolean default_value){ return mSettings.getBoolean(pref_name, default_value); }
    public static float get_float(String pref_name, float default_value){ return mSettings.getFloat(pref_name, default_value); }

    /**
     * Note the argument order: value first and key second, as in write_boolean, while write_float
     * takes the key first. apply() updates the in-memory store at once and writes to disk in the
     * background, so a following get_int already sees the new value.
     */
    public static void write_int(int new_int, String pref){
        if(mSettings == null ) mSettings = mContext.getSharedPreferences(APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(pref, new_int);
        editor.apply();
    }

    public static void write_boolean(boolean new_value, String pref){
        if(mSettings == null)  mSettings = mContext.getSharedPreferences(APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(pref, new_value);
        editor.apply();
    }

    public static void write_float(String pref, float new_value){
        if(mSettings == null)  mSettings = mContext.getSharedPreferences(APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putFloat(pref, new_value);
        editor.apply();
    }

    /**
     * Updates MainActivity.frontCamera before saving it. That flag also decides which key pair
     * write_picture_size, write_preview_size and load_camera_sizes use, so call this before saving
     * or loading sizes for the new camera.
     */
    public static void write_camera_orientation(boolean is_front){
        MainActivity.frontCamera = is_front;
        if(mSettings == null)  mSettings = mContext.getSharedPreferences(APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(APP_PREFERENCES_CAMERA_FRONT, MainActivity.frontCamera);
        editor.apply();
    }

    /**
     * Filled by the spinner callbacks and read by applySettings. Because they are instance fields,
     * the same SettingsManager that built the dialog must be the one that applies it.
     */
    private Camera.Size selected_pic_size, selected_prev_size;
    /**
     * Writes the width and height to the back or front capture keys, depending on the current
     * camera flag.
     */
    private static void write_picture_size(Camera.Size new_picture_size){
        if(mSettings == null)  mSettings = mContext.getSharedPreferences(APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        if(!MainActivity.frontCamera){
            editor.putInt(APP_PREFERENCES_CAPTURE_WIDTH, new_picture_size.width);
            editor.putInt(APP_PREFERENCES_CAPTURE_HEIGHT, new_picture_size.height);
        }
        else{
            editor.putInt(APP_PREFERENCES_CAPTURE_WIDTH_FRONT, new_picture_size.width);
            editor.putInt(APP_PREFERENCES_CAPTURE_HEIGHT_FRONT, new_picture_size.height);
        }
        editor.apply();
    }

    /**
     * Same as write_picture_size, but for the preview key pair.
     */
    private static void write_preview_size(Camera.Size new_preview_size){
        if(mSettings == null)  mSettings = mContext.getSharedPreferences(APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        if(!MainActivity.frontCamera){
            editor.putInt(APP_PREFERENCES_PREVIEW_WIDTH, new_preview_size.width);
            editor.putInt(APP_PREFERENCES_PREVIEW_HEIGHT, new_preview_size.height);
        }
        else{
            editor.putInt(APP_PREFERENCES_PREVIEW_WIDTH_FRONT, new_preview_size.width);
            editor.putInt(APP_PREFERENCES_PREVIEW_HEIGHT_FRONT, new_preview_size.height);
        }
        editor.apply();
    }

    /**
     * Each dimension falls back to its default on its own. For example, a stored preview width of
     * 1280 with no stored height and a default of 640x480 gives 1280x480. The sizes are built
     * through MainActivity.mCamera's inner Size class, so a camera must already be open.
     */
    public static void load_camera_sizes(Camera.Size default_prev_size, Camera.Size default_pic_size){
        if(mSettings == null)  mSettings = mContext.getSharedPreferences(APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if(!MainActivity.frontCamera){
            MainActivity.mPreviewSize = MainActivity.mCamera.new Size(mSettings.getInt(APP_PREFERENCES_PREVIEW_WIDTH, default_prev_size.width), mSettings.getInt(APP_PREFERENCES_PREVIEW_HEIGHT, default_prev_size.height));
            MainActivity.mPictureSize = MainActivity.mCamera.new Size(mSettings.getInt(APP_PREFERENCES_CAPTURE_WIDTH, default_pic_size.width), mSettings.getInt(APP_PREFERENCES_CAPTURE_HEIGHT, default_pic_size.height));
        }
        else{
            MainActivity.mPreviewSize = MainActivity.mCamera.new Size(mSettings.getInt(APP_PREFERENCES_PREVIEW_WIDTH_FRONT, default_prev_size.width), mSettings.getInt(APP_PREFERENCES_PREVIEW_HEIGHT_FRONT, default_prev_size.height));
            MainActivity.mPictureSize = MainActivity.mCamera.new Size(mSettings.getInt(APP_PREFERENCES_CAPTURE_WIDTH_FRONT, default_pic_size.width), mSettings.getInt(APP_PREFERENCES_CAPTURE_HEIGHT_FRONT, default_pic_size.height));
        }
    }

    /**
     * Enum fields are stored as ints through pars_struct's converters, which must stay the inverse
     * of the ones load_fisheye_settings uses. A null parameters object writes nothing.
     */
    public static void write_filters_settings(FisheyeFilter.pars_struct parameters, int filter_id){
        // all filters share the settings stored under index 0
        int id = 0;

        if(parameters == null) return;

        String filter_id_string = String.valueOf(id);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putInt(APP_PREFERENCES_ID_LENS_TYPE + filter_id_string, FisheyeFilter.pars_struct.fromFisheyeTypeEnumToInt(parameters.distortion_mode));
        editor.putInt(APP_PREFERENCES_COLOR_FILTERING_MODE + filter_id_string, FisheyeFilter.pars_struct.fromColorFilteringModeEnumToInt(parameters.color_filtering_mode));
        editor.putInt(APP_PREFERENCES_BCG_MODE + filter_id_string, FisheyeFilter.pars_struct.fromBcgModeEnumToInt(parameters.bcg_mode));

        editor.putBoolean(APP_PREFERENCES_SQUARE_MODE + filter_id_string, parameters.is_square_area);
        editor.putBoolean(APP_PREFERENCES_FULLFRAME_MODE + filter_id_string, parameters.is_full_frame);

        editor.putFloat(APP_PREFERENCES_ARBITRARY_PARAMETER_A +  filter_id_string, parameters.a);
        editor.putFloat(APP_PREFERENCES_ARBITRARY_PARAMETER_B + filter_id_string, parameters.b);
        editor.putFloat(APP_PREFERENCES_FISHEYE_RADIUS + filter_id_string, parameters.fisheye_radius);
        editor.putFloat(APP_PREFERENCES_GRADRADIUS + filter_id_string, parameters.gradient_radius);
        editor.putInt(APP_PREFERENCES_BACKGROUND_COLOR_NEW + filter_id_string, parameters.bcg_color);
        editor.putBoolean(APP_PREFERENCES_SINUSOIDAL_PARAMETER+filter_id_string, parameters.is_sinusoidal_convex);
        editor.putFloat(APP_PREFERENCES_SPHERICAL_PARAMETER + filter_id_string, parameters.distortion_parameter);

        editor.apply();
    }

    /**
     * Reads each field separately and falls back to the matching field of default_parameters. That
     * object must be non-null whenever out_parameters is non-null, and the enum defaults are
     * turned into ints and the result back into enums.
     */
    public static void load_fisheye_settings(int filter_id, FisheyeFilter.pars_struct default_parameters, FisheyeFilter.pars_struct out_parameters){
        // all filters share the settings stored under index 0
        int id = 0;

        if(out_parameters == null) return;

        String filter_id_string = String.valueOf(id);

        out_parameters.distortion_parameter = get_float(APP_PREFERENCES_SPHERICAL_PARAMETER + filter_id_string, default_parameters.distortion_parameter);
        out_parameters.is_sinusoidal_convex = get_bool(APP_PREFERENCES_SINUSOIDAL_PARAMETER+filter_id_string, default_parameters.is_sinusoidal_convex);
        out_parameters.a = get_float(APP_PREFERENCES_ARBITRARY_PARAMETER_A +  filter_id_string, default_parameters.a);
        out_parameters.b = get_float(APP_PREFERENCES_ARBITRARY_PARAMETER_B + filter_id_string, default_parameters.b);


        out_parameters.distortion_mode = (FisheyeFilter.pars_struct.fromIntToFisheyeEnum(get_int(APP_PREFERENCES_ID_LENS_TYPE + filter_id_string, FisheyeFilter.pars_struct.fromFisheyeTypeEnumToInt(default_parameters.distortion_mode))));

        out_parameters.is_square_area = get_bool(APP_PREFERENCES_SQUARE_MODE + filter_id_string, default_parameters.is_square_area);
        out_parameters.is_full_frame = get_bool(APP_PREFERENCES_FULLFRAME_MODE + filter_id_string, default_parameters.is_full_frame);

        out_parameters.bcg_mode = FisheyeFilter.pars_struct.fromIntToBCGmodeEnum(get_int(APP_PREFERENCES_BCG_MODE + filter_id_string, FisheyeFilter.pars_struct.fromBcgModeEnumToInt(default_parameters.bcg_mode)));
        out_parameters.color_filtering_mode = (FisheyeFilter.pars_struct.fromIntToColorFilteringModeEnum(get_int(APP_PREFERENCES_COLOR_FILTERING_MODE + filter_id_string, FisheyeFilter.pars_struct.fromColorFilteringModeEnumToInt(default_parameters.color_filtering_mode))));

        out_parameters.gradient_radius = get_float(APP_PREFERENCES_GRADRADIUS + filter_id_string, default_parameters.gradient_radius);


        out_parameters.fisheye_radius = get_float(APP_PREFERENCES_FISHEYE_RADIUS +filter_id_string, default_parameters.fisheye_radius);
        out_parameters.bcg_color = get_int(APP_PREFERENCES_BACKGROUND_COLOR_NEW + filter_id_string, default_parameters.bcg_color);

    }

    /**
     * Saves the path, then switches full_path and the temp paths to it, so files written
     * afterwards go to the new folder. The caller passes a path ending with "/".
     */
    private void set_new_corner_folder(String new_path){
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(APP_PREFERENCES_CORNER_FOLDER, new_path);
        editor.apply();

        full_path = new_path;
        init_temp_paths();

        File directory = new File(full_path);
        if(!directory.exists()) directory.mkdir();
    }

    /**
     * Builds the dialog and returns it without showing it. The large-image switch and the folder
     * choice are saved as soon as the user changes them, while size choices wait for Apply.
     */
    public AlertDialog showSettingsDialog(final Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final LayoutInflater inflater = activity.getLayoutInflater();
        View settings_view = inflater.inflate(R.layout.settings_layout, null);

        // large images switch

        final RelativeLayout large_images_checker_tv = settings_view.findViewById(R.id.rl_large_images_switch);
        // The label of the switch's first child is also its state: the click handler reads this
        // text to decide which way to toggle.
        TextView tv = (TextView) large_images_checker_tv.getChildAt(0);
        tv.setText(check_large_images?R.string.checked:R.string.unchecked);

        large_images_checker_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView current_tv = (TextView)((RelativeLayout)v).getChildAt(0);
                String curr_text = current_tv.getText().toString();
                // Compares the shown label with the "checked" string, then flips the label, the
                // static flag and the stored value together so the three stay in step.
                if(curr_text.contentEquals(mContext.getResources().getString(R.string.checked))) {
                    current_tv.setText(R.string.unchecked);
                    check_large_images = false;
                    write_boolean(false, APP_PREFERENCES_LARGE_IMAGES);
                }
                else{
                    current_tv.setText(R.string.checked);
                    check_large_images = true;
                    write_boolean(true, APP_PREFERENCES_LARGE_IMAGES);
                }
            }
        });
        settings_view.findViewById(R.id.info_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlrenoAlertDialog.showNewDialog(mContext, R.string.large_images, R.string.info_about_large_images);
            }
        });

        // choice of camera preview and capture sizes
        final TextView folder_path_tv = settings_view.findViewById(R.id.media_folder_layout);

        final Spinner preview_quality_chooser = settings_view.findViewById(R.id.spinner_preview_quality);
        final Spinner picture_quality_chooser = settings_view.findViewById(R.id.spinner_picture_quality);

        final TextView tv_prev_size = settings_view.findViewById(R.id.prev_size_tv);
        final TextView tv_pic_size = settings_view.findViewById(R.id.pic_size_tv);

        // Tapping either size label opens its spinner.
        tv_prev_size.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view){ preview_quality_chooser.performClick(); }
        });
        tv_pic_size.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view){ picture_quality_chooser.performClick(); }
        });

        // Entries are "width x height" labels in the same order as
        // CameraUtils.mSupportedPreviewSizes, so a spinner position maps back to the matching
        // Camera.Size in choosePreviewSize. If the current size is not in the list, index 0 is
        // preselected.
        final String[] preview_sizes = new String[CameraUtils.mSupportedPreviewSizes.size()];
        int id_curr_preview_size = 0;
        for(int i=0; i<CameraUtils.mSupportedPreviewSizes.size(); i++){
            Camera.Size currPreviewSize = CameraUtils.mSupportedPreviewSizes.get(i);
            if(currPreviewSize.width == MainActivity.mPreviewSize.width && currPreviewSize.height == MainActivity.mPreviewSize.height) id_curr_preview_size = i;
            preview_sizes[i] = String.valueOf(currPreviewSize.width) +" x "+ String.valueOf(currPreviewSize.height);
        }

        // Same mapping for capture sizes, matched against MainActivity.mPictureSize.
        final String[] picture_sizes = new String[CameraUtils.mSupportedPictureSizes.size()];
        int id_curr_picture_size = 0;
        for(int i=0; i<CameraUtils.mSupportedPictureSizes.size(); i++){
            Camera.Size currPictureSize = CameraUtils.mSupportedPictureSizes.get(i);
            if(currPictureSize.width == MainActivity.mPictureSize.width && currPictureSize.height == MainActivity.mPictureSize.height) id_curr_picture_size = i;
            picture_sizes[i] = String.valueOf(currPictureSize.width) +" x "+ String.valueOf(currPictureSize.height);
        }

        preview_quality_chooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only records the choice and updates the label; the camera is not changed until
                // Apply.
                choosePreviewSize(position, tv_prev_size);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e("TEST", "nothing to select");
            }
        });
        picture_quality_chooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                choosePictureSize(position, tv_pic_size);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e("TEST", "nothing to select");
            }
        });

        final SpinnerCamOptionsAdapter preview_size_spinner_adapter = new
                SpinnerCamOptionsAdapter(activity, R.layout.preview_size_spinner_item_layout, preview_sizes, SpinnerCamOptionsAdapter.TARGET.PREVIEW_SIZE);
        final SpinnerCamOptionsAdapter picture_size_spinner_adapter = new
                SpinnerCamOptionsAdapter(activity, R.layout.preview_size_spinner_item_layout, picture_sizes, SpinnerCamOptionsAdapter.TARGET.CAPTURE_SIZE);

        preview_quality_chooser.setAdapter(preview_size_spinner_adapter);
        // Set after the adapter so the spinner opens at the size currently in use.
        preview_quality_chooser.setSelection(id_curr_preview_size);

        picture_quality_chooser.setAdapter(picture_size_spinner_adapter);
        picture_quality_chooser.setSelection(id_curr_picture_size);

        // choice of folder
        folder_path_tv.setText(full_path);
        // Opens a second dialog with the browser layout. FileChooser's static this_dialog and
        // currentDir are shared with that browser, and the directory it is showing when Select is
        // pressed becomes the new folder.
        folder_path_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                final LayoutInflater inflater = activity.getLayoutInflater();
                View this_view = inflater.inflate(R.layout.browser, null);

                builder.setTitle(R.string.browser_title);
                builder.setMessage(MainActivity.This.getResources().getString(R.string.current_directory) + " " + full_path);

                builder.setView(this_view);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileChooser.this_dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A "/" is added so the stored path can be used as a prefix for file
                        // names.
                        folder_path_tv.setText(FileChooser.currentDir.getAbsolutePath()+"/");
                        set_new_corner_folder(FileChooser.currentDir.getAbsolutePath()+"/");
                        FileChooser.this_dialog.dismiss();
                    }
                });

                // Stored in FileChooser.this_dialog so that both buttons, and presumably the
                // browser, dismiss the same dialog.
                FileChooser.this_dialog = builder.create();
                FileChooser.this_dialog.show();
            }
        });

        // initialization of other buttons
        settings_view.findViewById(R.id.rate_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppRating.openGooglePlayFor(MainActivity.This, false, MainActivity.This.getPackageName());
            }
        });
        settings_view.findViewById(R.id.other_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppRating.openGooglePlayFor(MainActivity.This, true, "APPMAKER");
            }
        });
        settings_view.findViewById(R.id.website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String alreno_site = "http://www.appmaker.example/";
                Intent web_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(alreno_site));
                MainActivity.This.startActivity(web_intent);
            }
        });

        builder.setView(settings_view)
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        applySettings();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                });

        return builder.create();
    }

    /**
     * Compares the selected sizes with the camera's current ones. A new capture size is saved and
     * applied to the running camera straight away. A new preview size needs the camera restarted,
     * so that step is deferred and run behind a progress dialog.
     */
    private void applySettings() {
        boolean is_prev_change = false, is_pic_change = false;

        if(MainActivity.mPreviewSize.width != selected_prev_size.width || MainActivity.mPreviewSize.height != selected_prev_size.height){

            // write to SharedParameters and reset camera preview
            is_prev_change = true;

        }
        if(MainActivity.mPictureSize.width != selected_pic_size.width || MainActivity.mPictureSize.height != selected_pic_size.height){

            // write to SharedParameters
            is_pic_change = true;

        }

        // Nothing changed, so the camera is left untouched.
        if(!is_prev_change && !is_pic_change) return;
        if(is_pic_change) {
            write_picture_size(selected_pic_size);
            // Must be updated before setPictureSize, which reads its width and height.
            MainActivity.mPictureSize = selected_pic_size;
            MainActivity.parameters.setPictureSize(MainActivity.mPictureSize.width, MainActivity.mPictureSize.height);
            MainActivity.mCamera.setParameters(MainActivity.parameters);
        }
        if(is_prev_change) {
            // Run on the UI thread so the progress dialog is shown there, and so the new Handler
            // binds to the main looper.
            MainActivity.This.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.progressDialogLoading.show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After one second, the preview size is written while
                            // MainActivity.frontCamera still names the current camera, then the
                            // camera is released and opened again.
                            write_preview_size(selected_prev_size);
                            MainActivity.This.releaseCamera();
                            MainActivity.This.initCamera(null, false);
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * Uses the spinner position as an index into the same supported-size list the labels were
     * built from.
     */
    private void choosePreviewSize(int position, TextView tv_prev_size) {
        selected_prev_size = CameraUtils.mSupportedPreviewSizes.get(position);
        String text = selected_prev_size.width + " x " + selected_prev_size.height;
        tv_prev_size.setText(text);
    }

    private void choosePictureSize(int position, TextView pic_size_tv) {
        selected_pic_size = CameraUtils.mSupportedPictureSizes.get(position);
        String text = selected_pic_size.width + " x " + selected_pic_size.height;
        pic_size_tv.setText(text);
    }

    /**
     * Returns the bitmap unchanged if the check is off or its area is within
     * CameraUtils.max_picture_size. Otherwise both sides are scaled by sqrt(max / area) so the
     * area drops to about the limit. For example, with a limit of 4,000,000, a 4000x3000 bitmap
     * (12,000,000) uses a factor of about 0.577 and becomes 2309x1732. Because filtering is off,
     * the result uses nearest-neighbour scaling.
     */
    public static Bitmap checkLargeBitmap(Bitmap bmp) {
        if(check_large_images) {
            long picture_area = bmp.getWidth() * bmp.getHeight();
            if (picture_area > CameraUtils.max_picture_size) {
                double scale_coeff = Math.sqrt((float) CameraUtils.max_picture_size / picture_area);
                bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale_coeff), (int) (bmp.getHeight() * scale_coeff), false);
            }
        }
        return bmp;
    }
}
