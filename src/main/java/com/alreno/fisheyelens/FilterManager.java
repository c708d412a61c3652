/*
 * Applies the selected fisheye filter to bitmaps through RenderScript. It keeps the RenderScript
 * context, the scripts, the filter list and the bitmaps of the current picture in static fields
 * shared by every caller. init1 creates the context on the calling thread, then builds the sketch
 * allocation and the three scripts on a background thread, so filtering needs that task finished.
 * The current filter is an index into a four-entry array; switching saves the shared parameter set
 * under the old index and loads it under the new one. The class also owns the camera handle,
 * released under a lock, and turns seek-bar drags into distortion changes.
 */
package com.alreno.fisheyelens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Float4;
import android.renderscript.RenderScript;
import android.util.Log;
import android.widget.SeekBar;

import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter.pars_struct;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeParametersSets;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.Ordinary.BackgroudBlurredFilters.ClassicalFisheye;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.Ordinary.BackgroudBlurredFilters.GrayscaledFisheye;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.Ordinary.BackgroudBlurredFilters.PencilFisheye;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.Ordinary.BackgroudBlurredFilters.SketchFisheye;
import com.alreno.fisheyelens.OpenGL.GPUImage;
import com.alreno.fisheyelens.OpenGL.GPUImageFilter;
import com.alreno.fisheyelens.OpenGL.GPUImageFilterTools;
import com.alreno.fisheyelens.Settings.SettingsManager;
import com.alreno.fisheyelens.Utils.ImagePaintUtils;
import com.alreno.fisheyelens.Utils.MaxSupportedBitmapSize;

public class FilterManager implements SeekBar.OnSeekBarChangeListener {

    /**
     * Built from GPUImageFilter.sketch_bmp in init1's background task; its width feeds the sketch
     * scale factor.
     */
    public static Allocation sketch_allocation;
    /**
     * Copy of original_bmp scaled so its longer side equals the longer preview side; input to the
     * blur.
     */
    public static Bitmap large_blur_bmp;
    /**
     * Holds the finished two-pass blur between calls so the core script can read it as gInBlur;
     * destroyed and replaced by the next blur.
     */
    private static Allocation blur_allocation;

    private String TAG = "TEST";

    /**
     * filter_container is sized by this, and init_filters fills exactly this many slots.
     */
    public static final int filter_count = 4; // number of filters

    private static final int gard_coeff = 100;


    /**
     * Index into filter_container; also the key for saved settings and the filter type passed to
     * the core script.
     */
    public static int id_current_filter = 0; // id of current filter


    /**
     * Every method here that changes id_current_filter reassigns this to
     * filter_container[id_current_filter].
     */
    public static FisheyeFilter mFilter;
    public GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private Context mContext;
    private Camera mCamera;
    /**
     * Serialises stop and release so the camera is not torn down twice at once.
     */
    private final Object mCameraLock = new Object();





    public static Bitmap original_bmp; // input bitmap for any image correction
    public static Bitmap bmpForDisplaying; // output bitmap for preview
    public static Bitmap filteredImage; // output bitmap containing the result of correction

    Object lock_filter_parameter = new Object();

    public static RenderScript rs; // RenderScript device
    public static NV21_to_RGBA_convertor nv21_to_rgba_convertor; // convertor of images from camera into RGBA


    private static ScriptC_fisheye_filter_blur fisheye_blur;
    private static ScriptC_fisheye_filter_2 fisheye_filter_2_rs;
    private static ScriptC_change_background_filter clear_bcg_filter_rs; // script for eliminating(clearing) the background of the image

    /*List of all filters*/
    private static FisheyeFilter[] filter_container = new FisheyeFilter[filter_count];


    private static void create_blur_bitmap(){
        long start_time = System.currentTimeMillis();
        // Example: a 1920x1080 preview and a 4000x3000 original give 1920/4000 = 0.48, so a
        // 1920x1440 copy is blurred. Needs MainActivity.mPreviewSize and original_bmp set.
        float scale_blur = (float) Math.max(MainActivity.mPreviewSize.width, MainActivity.mPreviewSize.height)/(float) Math.max(original_bmp.getWidth(), original_bmp.getHeight());
        large_blur_bmp = Bitmap.createScaledBitmap(original_bmp,
                (int) (original_bmp.getWidth() * scale_blur), (int) (original_bmp.getHeight() * scale_blur), false);

        apply_blur(large_blur_bmp);

        Log.e("TEST", "Blur time = "+String.valueOf(System.currentTimeMillis() - start_time)+" ms");
    }
    public static void createBitmapForDisp( ){ // create a downscaled bitmap for displaying
        // filteredImage must be set; passing false to createScaledBitmap scales without bilinear
        // filtering.
        float downscalingFactor = MaxSupportedBitmapSize.getDownscaleFactorForDisplaying(filteredImage);
        bmpForDisplaying = Bitmap.createScaledBitmap(filteredImage, (int) (filteredImage.getWidth() * downscalingFactor), (int) (filteredImage.getHeight() * downscalingFactor), false);
    }
    /**
     * Only drops the bitmap references; blur_allocation and sketch_allocation stay alive, and
     * System.gc is just a request to the VM.
     */
    public static void clear_bitmap_data(){
        original_bmp = null;
        bmpForDisplaying = null;
        filteredImage = null;
        large_blur_bmp = null;
        System.gc();
    }

    public void release() { // stop camera
        // stop takes the same lock again, which is fine because Java monitors are reentrant.
        synchronized (mCameraLock) {
            stop();
        }
    }
    public static String getFilterName(int id){ // get name of the correction with the id=id
        // An id at or beyond the list size yields StaticStrings.error instead of throwing.
        return id < StaticStrings.filters_names.size() ? StaticStrings.filters_names.get(id) : StaticStrings.error;
    }


    /**
     * Must run before init2 and any filtering. It returns before the background task has created
     * the scripts, and GPUImageFilter.sketch_bmp must already exist.
     */
    public void init1(MainActivity context){
        mContext = context;

        rs = RenderScript.create(mContext);
        nv21_to_rgba_convertor = new NV21_to_RGBA_convertor(rs);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                sketch_allocation = Allocation.createFromBitmap(rs, GPUImageFilter.sketch_bmp);
                clear_bcg_filter_rs = new ScriptC_change_background_filter(rs);
                fisheye_filter_2_rs = new ScriptC_fisheye_filter_2(rs);
                fisheye_blur = new ScriptC_fisheye_filter_blur(rs);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    public void init2(final android.hardware.Camera camera, MainActivity context, Camera.Size video_size) {

        mCamera = camera;

        // Uses the converter created in init1, sized to the camera's video frame.
        nv21_to_rgba_convertor.init(video_size.width, video_size.height);
    }

    public void init_filters(){ // init all filters
        filter_container[0] = new ClassicalFisheye(FisheyeParametersSets.circle_sinusoidal_blurred_fullscreen_circleColorFiltering_conv);
        filter_container[1] = new GrayscaledFisheye(FisheyeParametersSets.circle_sinusoidal_not_filtered_fullscreen_circleColorFiltering_conv);
        filter_container[2] = new SketchFisheye(FisheyeParametersSets.circle_sinusoidal_not_filtered_fullscreen_outColorFiltering_conv);
        filter_container[3] = new PencilFisheye(FisheyeParametersSets.circle_sinusoidal_not_filtered_fullscreen_circleColorFiltering_conv);

        // Clamps a stored index to the last slot, so with four filters a stored 5 becomes 3.
        if(id_current_filter >= filter_container.length) id_current_filter = filter_container.length - 1;
        mFilter = filter_container[id_current_filter];

        // The shared parameter object starts as the classical preset and is then handed to
        // load_fisheye_settings with the current index and the filter's defaults.
        FisheyeFilter.parameters = FisheyeParametersSets.circle_sinusoidal_blurred_fullscreen_circleColorFiltering_conv;
        SettingsManager.load_fisheye_settings(id_current_filter, mFilter.getDefaultParameters(), FisheyeFilter.parameters);
        mFilter.updateFilterModeParameters();
    }

    public static void set_filter_id(int new_id){
        // No bounds check: new_id must be in 0..filter_count-1. Unlike the next/prev methods, the
        // old filter's settings are not saved first.
        id_current_filter = new_id;
        mFilter = filter_container[id_current_filter];
        SettingsManager.load_fisheye_settings(id_current_filter, mFilter.getDefaultParameters(), FisheyeFilter.parameters);
    }

    public void to_next_filter(GPUImage ogl_controller){ // switch to the next filter, displaying on the screen
        // Settings must be written before the index moves, so they land under the old filter, and
        // loaded after it moves, before the GL controller receives the new filter.
        SettingsManager.write_filters_settings(FisheyeFilter.parameters, id_current_filter);
        increment_filter();
        SettingsManager.load_fisheye_settings(id_current_filter, mFilter.getDefaultParameters(), FisheyeFilter.parameters);
        ogl_controller.setFilter(mFilter);
    }
    public void to_prev_filter(GPUImage ogl_controller){ // switch to the previous filter, displaying on the screen
        SettingsManager.write_filters_settings(FisheyeFilter.parameters, id_current_filter);
        decrement_filter();
        SettingsManager.load_fisheye_settings(id_current_filter, mFilter.getDefaultParameters(), FisheyeFilter.parameters);
        ogl_controller.setFilter(mFilter);
    }
    public static void to_next_filter_bmp(Bitmap in_bmp, Bitmap out_bmp){ // switch to the next filter and apply it to the bitmap
        // Same save/move/load order as to_next_filter, but the result is rendered into out_bmp
        // through RenderScript.
        SettingsManager.write_filters_settings(FisheyeFilter.parameters, id_current_filter);
        increment_filter();
        SettingsManager.load_fisheye_settings(id_current_filter, mFilter.getDefaultParameters(), FisheyeFilter.parameters);
        apply_fisheye_filter_for_bitmap(in_bmp, out_bmp);
    }
    public static void to_prev_filter_bmp(Bitmap in_bmp, Bitmap out_bmp){// switch to the previous filter and apply it to the bitmap
        SettingsManager.write_filters_settings(FisheyeFilter.parameters, id_current_filter);
        decrement_filter();
        SettingsManager.load_fisheye_settings(id_current_filter, mFilter.getDefaultParameters(), FisheyeFilter.parameters);
        apply_fisheye_filter_for_bitmap(in_bmp, out_bmp);
    }

    public static void increment_filter(){
        // Wraps around: with four filters, index 3 goes to 0.
        id_current_filter = id_current_filter == filter_container.length - 1 ? 0 : id_current_filter+1;
        mFilter = filter_container[id_current_filter];
    }
    public static void decrement_filter(){
        // Wraps the other way: index 0 goes to 3.
        id_current_filter = id_current_filter == 0 ? filter_container.length - 1 : id_current_filter-1;
        mFilter = filter_container[id_current_filter];
    }

    public void stop() {//stop camera
        synchronized (mCameraLock) {
            // Turn off the camera

            try {
                if (mCamera != null) {
                    // Preview and buffer callback are detached before release, and mCamera is
                    // nulled, so a second stop does nothing.
                    mCamera.stopPreview();
                    mCamera.setPreviewCallbackWithBuffer(null);
                    // This inner try means a failing setPreviewTexture still lets release run;
                    // setPreviewTexture exists from API 11.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mCamera.setPreviewTexture(null);

                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to clear camera preview: " + e);
                    }
                    mCamera.release();
                    mCamera = null;
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to clear camera preview: " + e);
            }

        }
    }

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so progress set from code
     * does not change the distortion.
     */
    boolean perm_flag = false;
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if(perm_flag)
            mFilter.adjustDistortionParameter(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        perm_flag = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        perm_flag = false;

    }
    /**
     * Separable blur in two passes. The horizontal pass goes from blur_allocation into a temporary
     * allocation, and the vertical pass writes back into blur_allocation. The result is read only
     * through blur_allocation.
     */
    private static void apply_blur(Bitmap in_bmp){
        if(blur_allocation != null) blur_allocation.destroy(); // the previous picture's blur
        blur_allocation = Allocation.createFromBitmap(rs, in_bmp);
        Allocation buf_Alloc = Allocation.createTyped(rs, blur_allocation.getType());

        set_filters_pars_to_fisheye_blur(in_bmp);
        fisheye_blur.set_is_all_area(true);

        // 1st pass - horizontal:
        fisheye_blur.set_is_horiz(true);
        fisheye_blur.set_gIn(blur_allocation);
        fisheye_blur.invoke_init_fisheye_blur_filter();
        fisheye_blur.forEach_root(buf_Alloc); // buf_Alloc <== blur_allocation
        // Waits for the horizontal pass to finish before its output becomes the input of the
        // vertical pass.
        rs.finish();

        // 2nd pass - vertical:
        fisheye_blur.set_is_horiz(false);
        fisheye_blur.set_gIn(buf_Alloc);
        fisheye_blur.invoke_init_fisheye_blur_filter();
        fisheye_blur.forEach_root(blur_allocation); // blur_allocation<== buf_Alloc
        rs.finish();
        // Only the temporary buffer is freed; blur_allocation must survive for the core filter.
        buf_Alloc.destroy();


    }


      /*CORE CODE*/


    public static void apply_fisheye_filter_for_checking_transparency(Bitmap in_bmp){// applying correction, identical to apply_fisheye_filter_for_bitmap(...),
        // but considering the presence of transparent elements
        if(FisheyeFilter.parameters.bcg_mode == pars_struct.BCG_MODE.TRANSPARENT){
            // In TRANSPARENT mode the output goes to a fresh bitmap that replaces filteredImage.
            Bitmap buf_bmp = Bitmap.createBitmap(in_bmp.getWidth(), in_bmp.getHeight(), in_bmp.getConfig());     // bitmap for storage
            apply_fisheye_filter_for_bitmap(in_bmp, buf_bmp);
            filteredImage = buf_bmp;
        }
        else{
            // Otherwise filteredImage is overwritten in place, so it must already exist with
            // in_bmp's size and config.
            apply_fisheye_filter_for_bitmap(in_bmp, filteredImage);
        }
    }
    /**
     * The caller owns and frees both allocations. gInBlur is bound to whatever the last blur left
     * in blur_allocation, and parameters are scaled from out_bmp.
     */
    public static void apply_fisheye_filter_for_bitmap(Allocation in_alloc, Allocation out_alloc, Bitmap out_bmp){// applying correction to already created Allocations
        set_filter_pars_to_fisheye_core(out_bmp);
        fisheye_filter_2_rs.set_gIn(in_alloc);
        fisheye_filter_2_rs.set_gInBlur(blur_allocation);

        fisheye_filter_2_rs.invoke_init_fisheye_filter();
        fisheye_filter_2_rs.forEach_root(out_alloc); // out_alloc <== in_alloc
        out_alloc.copyTo(out_bmp); // out_bmp <--- out_alloc
        rs.finish();

    }
    /**
     * In BLURRED mode the blur is built from original_bmp, not in_bmp, so original_bmp must hold
     * the same picture. Allocations live only for this call. When the mode is not full-frame, an
     * antialiased circle of the radius and background colour is drawn over out_bmp afterwards.
     */
    public static void apply_fisheye_filter_for_bitmap(Bitmap in_bmp, Bitmap out_bmp){// applying correction to a bitmap
        long start_time = System.currentTimeMillis();
        if(FisheyeFilter.parameters.bcg_mode == pars_struct.BCG_MODE.BLURRED) create_blur_bitmap(); // create blur image
        Allocation in_Alloc = Allocation.createFromBitmap(rs, in_bmp);
        Allocation out_Alloc = Allocation.createTyped(rs, in_Alloc.getType());

        // applying correction:
        set_filter_pars_to_fisheye_core(in_bmp);
        fisheye_filter_2_rs.set_gIn(in_Alloc);
        // In other modes gInBlur keeps the last bound allocation.
        if(FisheyeFilter.parameters.bcg_mode == pars_struct.BCG_MODE.BLURRED) fisheye_filter_2_rs.set_gInBlur(blur_allocation);
        fisheye_filter_2_rs.invoke_init_fisheye_filter();
        fisheye_filter_2_rs.forEach_root(out_Alloc); // out_Alloc <== in_Alloc
        out_Alloc.copyTo(out_bmp); // out_bmp <--- out_alloc
        rs.finish();
        in_Alloc.destroy();
        out_Alloc.destroy();

        //creating antialiased circle around out_bmp:
        if(!FisheyeFilter.parameters.is_full_frame )ImagePaintUtils.draw_antialiased_circle(out_bmp, FilterManager.get_scale_circle_width(out_bmp)*FirstViewLayer.circle_width ,FisheyeFilter.parameters.fisheye_radius,  FisheyeFilter.parameters.bcg_color);

        Log.e("TEST", "Fisheye filter time = " + String .valueOf(System.currentTimeMillis() - start_time)+" ms");
    }

    /**
     * The filter index itself serves as the script's filter type.
     */
    private static int getFilterTypeId(int filter_id){
        return filter_id;
    }

    private static float get_scale_circle_width(Bitmap bmp){
        // Square root of the area ratio: a 2000x1500 bitmap on a 1000x750 view gives sqrt(4) = 2,
        // doubling the circle width.
        return (float) Math.sqrt(bmp.getWidth() * bmp.getHeight() / (FirstViewLayer.w * FirstViewLayer.h));
    }

    private static void set_filters_pars_to_fisheye_blur(Bitmap in_bmp){
        fisheye_blur.set_is_square_area(FisheyeFilter.parameters.is_square_area ? 1 : 0 );
        fisheye_blur.set_distortion_radius(FisheyeFilter.parameters.fisheye_radius);
    }

    /**
     * Copies the shared parameters into the core script's globals; both overloads call it before
     * invoke_init_fisheye_filter.
     */
    private static void set_filter_pars_to_fisheye_core(Bitmap in_bmp){
        fisheye_filter_2_rs.set_distortion_parameter(FisheyeFilter.parameters.distortion_parameter);
        fisheye_filter_2_rs.set_is_convex_sinusoidal(FisheyeFilter.parameters.is_sinusoidal_convex ? 1 : 0);
        fisheye_filter_2_rs.set_a(FisheyeFilter.parameters.a);
        fisheye_filter_2_rs.set_b(FisheyeFilter.parameters.b);
        fisheye_filter_2_rs.set_bcg_mode(pars_struct.fromBcgModeEnumToInt(FisheyeFilter.parameters.bcg_mode));
        // The background colour is passed as RGB fractions (channel/255) with alpha fixed at 1.
        fisheye_filter_2_rs.set_bcg_color(new Float4((float) Color.red(FisheyeFilter.parameters.bcg_color)/255.f, (float) Color.green(FisheyeFilter.parameters.bcg_color)/255.f, (float)Color.blue(FisheyeFilter.parameters.bcg_color)/255.f, 1));
        fisheye_filter_2_rs.set_color_filtering_mode(pars_struct.fromColorFilteringModeEnumToInt(FisheyeFilter.parameters.color_filtering_mode));
        fisheye_filter_2_rs.set_distortion_mode(pars_struct.fromFisheyeTypeEnumToInt(FisheyeFilter.parameters.distortion_mode));
        fisheye_filter_2_rs.set_is_full_frame(FisheyeFilter.parameters.is_full_frame ? 1 : 0 );
        fisheye_filter_2_rs.set_is_square_area(FisheyeFilter.parameters.is_square_area ? 1 : 0 );
        fisheye_filter_2_rs.set_distortion_radius(FisheyeFilter.parameters.fisheye_radius);
        fisheye_filter_2_rs.set_gradient_radius(FisheyeFilter.parameters.gradient_radius);

        fisheye_filter_2_rs.set_type_of_filter(getFilterTypeId(id_current_filter));
        float sketch_dim = 0.5f * sketch_allocation.getType().getX();
        float default_coeff = 2448.f / sketch_dim;
        // The scale factor current_coeff/default_coeff reduces to in_bmp width / 2448, so the
        // sketch width cancels out; a 1224-pixel-wide bitmap gives 0.5.
        float current_coeff = (float) in_bmp.getWidth() / sketch_dim;


        fisheye_filter_2_rs.set_sketch_tex(sketch_allocation);
        fisheye_filter_2_rs.set_sketch_scale_factor(current_coeff / default_coeff);

        // Sinusoidal mode uses its own convexity flag, spherical mode is convex only for a
        // positive distortion parameter (zero counts as concave), and any other mode stays convex.
        boolean is_convex = true;
        if(FisheyeFilter.parameters.distortion_mode == pars_struct.FisheyeType.SINUSOIDAL) is_convex = FisheyeFilter.parameters.is_sinusoidal_convex;
        else if(FisheyeFilter.parameters.distortion_mode == pars_struct.FisheyeType.SPHERICAL){
            is_convex = FisheyeFilter.parameters.distortion_parameter > 0 ? true : false;
        }
        fisheye_filter_2_rs.set_is_convex(is_convex);
    }



    /**
     * Writes into a new bitmap and leaves in_bmp unchanged. The antialiased edge uses
     * FisheyeFilter.parameters.fisheye_radius, not the fisheye_radius argument.
     */
    public static Bitmap clear_bcg(Bitmap in_bmp, float fisheye_radius){ // returns the circular area of the input image in_bmp,
        // elements out of the circular area are cleared
        Bitmap buf_bmp = Bitmap.createBitmap(in_bmp.getWidth(), in_bmp.getHeight(), in_bmp.getConfig());

        Allocation in_Alloc = Allocation.createFromBitmap(rs, in_bmp);
        Allocation out_Alloc = Allocation.createTyped(rs, in_Alloc.getType());
        clear_bcg_filter_rs.set_distortion_radius(fisheye_radius);
        clear_bcg_filter_rs.set_gIn(in_Alloc);
        clear_bcg_filter_rs.invoke_init_set_background_filter(true, 0.f, 0.f, 0.f);

        clear_bcg_filter_rs.forEach_root(out_Alloc); // out_Alloc <== in_Alloc
        out_Alloc.copyTo(buf_bmp);
        rs.finish();
        // Circle width is scaled from in_bmp, which has the same size as buf_bmp.
        ImagePaintUtils.draw_antialiased_circle(buf_bmp, FilterManager.get_scale_circle_width(in_bmp)*FirstViewLayer.circle_width ,FisheyeFilter.parameters.fisheye_radius,  FisheyeFilter.parameters.bcg_color);

        return buf_bmp;
    }


}
