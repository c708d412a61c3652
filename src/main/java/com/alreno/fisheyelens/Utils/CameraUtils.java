/*
 * Drives the legacy android.hardware.Camera for the main screen, reading and writing camera state
 * held in static fields of MainActivity. configureCameraParams must run first: it picks NV21
 * preview, chooses preview and picture sizes, sets focus, anti-banding and display orientation,
 * and caches the supported size and flash lists that changeFlashState later uses. takePicture
 * captures a JPEG, decodes it and turns it upright, then hands cropping, size capping,
 * front-camera flipping, filtering and writing of the original and filtered files to TasksUtils
 * before opening RotateFlipActivity. doTouchFocus sets a focus area, runs autofocus and colors the
 * on-screen focus square by the result, clearing it after a delay.
 */
package com.alreno.fisheyelens.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.alreno.fisheyelens.FilterManager;
import com.alreno.fisheyelens.MainActivity;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.R;
import com.alreno.fisheyelens.RotateFlip.RotateFlipActivity;
import com.alreno.fisheyelens.Settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public class CameraUtils {

    /**
     * These lists are filled by configureCameraParams from the camera's parameters;
     * getSupportedVideoSizes may return null, and the size helpers return null for a null list.
     */
    public static List<Camera.Size> mSupportedPreviewSizes;
    public static List<Camera.Size> mSupportedVideoSizes;
    public static List<Camera.Size> mSupportedPictureSizes;
    /**
     * Cached for changeFlashState, so flash cycling depends on configureCameraParams having run
     * first.
     */
    public static List<String> mSupportedFlashModes;
    /**
     * Index last found by getCameraID; it is left unchanged when no camera matches the requested
     * facing.
     */
    public static int camera_id;

    public static final int max_picture_size = 16000000;

    /***********************************************************/
    public static void configureCameraParams(Camera.Parameters parameters) {
        // Without NV21 the activity is closed and nothing else is configured. The parameters
        // object is only modified in place; this method does not call setParameters on the camera.
        boolean is_NV21_supported = parameters.getSupportedPreviewFormats().contains(ImageFormat.NV21);
        if(!is_NV21_supported) {
            AlrenoToast.showNewToast(MainActivity.This, "NV21 is not supported", Toast.LENGTH_LONG);
            MainActivity.This.finish();
        }
        else{
            parameters.setPreviewFormat(ImageFormat.NV21);

            mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
            mSupportedPictureSizes = parameters.getSupportedPictureSizes();
            mSupportedVideoSizes = parameters.getSupportedVideoSizes();

            // The picture size is chosen relative to the preview size, so it is computed second.
            // Both defaults go to load_camera_sizes, and MainActivity.mPreviewSize and
            // mPictureSize are read only after that call.
            Camera.Size def_prev_size = getOptimalPreviewSize(CameraUtils.mSupportedPreviewSizes);
            Camera.Size def_pic_size = getOptimalPictureSize(CameraUtils.mSupportedPictureSizes, def_prev_size);
            SettingsManager.load_camera_sizes(def_prev_size, def_pic_size);

            Log.e("TEST", "Preview size: "+String.valueOf(MainActivity.mPreviewSize.width)+" x "+MainActivity.mPreviewSize.height);

            // continuous autofocus, if supported
            List<String> focusModes = parameters.getSupportedFocusModes();
            if(focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

            // automatic anti-banding, if supported
            List<String> antibanding_modes = parameters.getSupportedAntibanding();
            if(antibanding_modes != null && antibanding_modes.contains(Camera.Parameters.ANTIBANDING_AUTO))
                parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);

            // The ratio is height over width: a 960x720 preview gives 0.75. When that exceeds the
            // screen's ratio, the preview is flagged as filling the whole width.
            MainActivity.aspectRatioPreview = (float) MainActivity.mPreviewSize.height/MainActivity.mPreviewSize.width;
            MainActivity.isPreviewOccupyAllWidth = MainActivity.aspectRatioPreview>MainActivity.aspectRatioScreen;

            // Looking up the camera index by facing also stores it in camera_id before the display
            // rotation is set.
            int cam_orient = MainActivity.frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            setCameraDisplayOrientation( MainActivity.This, getCameraID(cam_orient), MainActivity.mCamera);

            parameters.setPreviewSize(MainActivity.mPreviewSize.width, MainActivity.mPreviewSize.height);
            parameters.setPictureSize(MainActivity.mPictureSize.width, MainActivity.mPictureSize.height);

            mSupportedFlashModes = parameters.getSupportedFlashModes();

            //CORRECTION OF PREVIEW SURFACE TRANSFORM COORDS
            Matrix scaleMatrix = new Matrix();
            // Stretches one axis about the screen center so the texture keeps the preview's ratio:
            // the width by screenH*ratio/screenW when the preview fills the width, otherwise the
            // height by screenW/ratio/screenH.
            if(MainActivity.isPreviewOccupyAllWidth) {
                float newTextureW = MainActivity.screenH * MainActivity.aspectRatioPreview;
                float W_scale = newTextureW / MainActivity.screenW;
                scaleMatrix.setScale(W_scale, 1, MainActivity.screenCenterX, MainActivity.screenCenterY);
            } else{
                float newTextureH = MainActivity.screenW * (1/MainActivity.aspectRatioPreview);
                float H_scale = newTextureH / MainActivity.screenH;
                scaleMatrix.setScale(1, H_scale, MainActivity.screenCenterX, MainActivity.screenCenterY);
            }
        }
    }

    /**
     * Prefers the largest size whose width/height ratio is within 0.1 of the preview's; for a
     * 960x720 preview (1.333), 4000x3000 beats 1600x1200. If nothing matches, or the best match
     * has fewer pixels than the preview, it falls back to the size whose width is closest to the
     * preview width, ignoring ratio. A null list gives null; prev_size must not be null.
     */
    private static Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, Camera.Size prev_size) {
        if(sizes==null) return null;
        float ASPECT_TOLERANCE = 0.1f;
        float targetRatio = (float)prev_size.width / prev_size.height;
        Camera.Size optimalSize = null;
        float minDiff = Float.MAX_VALUE;
        double sMax = Double.MIN_VALUE;

        int targetWidth = prev_size.width;
        int targetHeight = prev_size.height;

        for (Camera.Size size : sizes) {
            float ratio = (float) size.width / size.height;
            float curr_diff = Math.abs(targetRatio - ratio);
            if (curr_diff < ASPECT_TOLERANCE) {
                int curr_area = size.width * size.height;
                if(sMax < curr_area){
                    sMax = curr_area;
                    optimalSize = size;
                }
            }
        }
        // minDiff starts at Float.MAX_VALUE, so on a non-empty list the fallback loop replaces any
        // ratio match found above.
        if (optimalSize == null || !(optimalSize.width*optimalSize.height >= targetWidth*targetHeight)) {
            for (Camera.Size size : sizes) {
                float curr_diff = Math.abs(size.width - prev_size.width);
                if (minDiff > curr_diff) {
                    minDiff = curr_diff;
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }

    /**
     * Returns the size with the most pixels, or null for a null or empty list; on a tie the
     * earlier entry is kept.
     */
    private static Camera.Size getOptimalVideoSize(List<Camera.Size> sizes) {
        if(sizes==null) return null;
        Camera.Size optimalSize = null;
        double sMax = Double.MIN_VALUE;
        for (Camera.Size size : sizes) {
            int curr_area = size.width * size.height;
            if(sMax < curr_area){
                sMax = curr_area;
                optimalSize = size;
            }
        }
        return optimalSize;
    }

    /**
     * Picks the size whose pixel count is nearest to 1440*540 = 777600, ignoring ratio: 960x720
     * (691200, off by 86400) wins over 1280x720 (921600, off by 144000). On a tie the earlier
     * entry is kept.
     */
    private static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes) {
        if(sizes==null) return null;

        final int targetH = 1440;
        final int targetW = 540;
        Camera.Size optimalSize = null;
        final int targetArea = targetH*targetW;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            int curr_area = size.width * size.height;
            if(minDiff > Math.abs(curr_area-targetArea)){
                optimalSize = size;
                minDiff = Math.abs(curr_area-targetArea);
            }
        }
        return optimalSize;
    }

    /**
     * Combines the display rotation with the sensor's mounting angle. Front cameras are mirrored,
     * so the sum is negated: a sensor at 270 with rotation 0 gives (360-270)%360 = 90. Back
     * cameras subtract: a sensor at 90 with rotation 90 gives 0. An unlisted rotation value leaves
     * degrees at 0.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * Returns the index of the first front-facing camera, or -1 when there is none.
     */
    private static int getCameraFrontID() {
        int cameraId = -1;

        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Scans cameras in index order and returns the first one whose facing equals camera_facing,
     * storing it in camera_id. It returns 0 when none matches, without changing camera_id.
     */
    public static int getCameraID(int camera_facing) {
        // camera_facing = 0 --> default
        // camera_facing = 1 --> cameraFront

        Camera.CameraInfo ci = new Camera.CameraInfo();

        for (int i = 0, j = Camera.getNumberOfCameras(); i < j; i++) {
            Camera.getCameraInfo(i, ci);

            if (ci.facing == camera_facing) {
                try {
                    camera_id = i;
                    return i;
                } catch (RuntimeException e) {
                    Log.e("TEST", "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }

        return 0;
    }

    /**
     * True when at least one camera on the device faces the front.
     */
    public static boolean check_front_camera(){
        boolean result = false;
        Camera.CameraInfo ci = new Camera.CameraInfo();

        for (int i = 0, j = Camera.getNumberOfCameras(); i < j; i++) {
            Camera.getCameraInfo(i, ci);

            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Crops the centered square on the shorter side: a 300x500 bitmap yields the 300x300 region
     * starting at y=100. A square input is returned as the same object.
     */
    private static Bitmap rectCropBitmap(Bitmap inBMP){
        Bitmap result = inBMP;

        int w = inBMP.getWidth();
        int h = inBMP.getHeight();

        if(w!=h){
            int start_x,start_y,width,height;
            if(h > w){
                width = height = w;
                start_x = 0;
                start_y = (h-w)/2;
            } else {
                width = height = h;
                start_y = 0;
                start_x = (w-h)/2;
            }
            result = Bitmap.createBitmap(inBMP, start_x, start_y, width, height);
        }
        return result;
    }

    /***********************************************************/

    static Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback(){

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Cancels the finished focus run and resets the mode to AUTO where supported. It then
            // shows the result on the focus square, green on success and red on failure, and
            // clears it back after one second.
            MainActivity.mCamera.cancelAutoFocus();
            if(MainActivity.parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
            {
                MainActivity.parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                MainActivity.mCamera.setParameters(MainActivity.parameters);
            }
            if(success){
                MainActivity.mFirstViewLayer.setColorFocusRect(Color.GREEN);
            }
            else{
                MainActivity.mFirstViewLayer.setColorFocusRect(Color.RED);
            }
            MainActivity.mFirstViewLayer.invalidate();
            RemoveSquareIndicator(1000);
        }};

    /***********************************************************/

    private static void ordinary_take_picture(){
        // A landscape picture size gets rotation 90 in the JPEG settings. If setParameters throws,
        // the error is printed and the capture still goes ahead with the parameters the camera
        // already holds.
        try{
            Camera.Parameters params = MainActivity.parameters;
            if(params.getPictureSize().width>params.getPictureSize().height){
                params.setRotation(90);
            }
            MainActivity.mCamera.setParameters(params);
        } catch(RuntimeException e){
            e.printStackTrace();
        }

        // This dialog is dismissed through hide_progress_dialog, which is called from
        // take_picture_error and from the second Runnable passed to TasksUtils.
        MainActivity.progressDialogLoading.show();
        try {
            MainActivity.mCamera.takePicture(new Camera.ShutterCallback(){
                @Override
                public void onShutter() {
                    AudioManager mgr;
                    mgr = (AudioManager) MainActivity.This.getSystemService(Context.AUDIO_SERVICE);
                    // Plays a sound effect at the shutter moment; no raw callback is passed, only
                    // the shutter and JPEG ones.
                    mgr.playSoundEffect(AudioManager.FLAG_PLAY_SOUND);
                }
            }, null, new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {
                    try {
                        // The preview is stopped once the JPEG arrives; within this class it is
                        // restarted only on the error path.
                        MainActivity.mCamera.stopPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes as mutable ARGB_8888, so later steps get a writable bitmap.
                    options.inMutable = true;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    FilterManager.filteredImage = BitmapFactory.decodeByteArray(data, 0, data.length, options);

                    // Landscape JPEGs are turned 90 degrees clockwise to portrait.
                    // Bitmap.createBitmap with a matrix returns an immutable bitmap, so it is
                    // copied back to a mutable ARGB_8888 one.
                    if(FilterManager.filteredImage != null && FilterManager.filteredImage.getWidth()>FilterManager.filteredImage.getHeight()){
                        Matrix rotate90 = new Matrix();
                        rotate90.setRotate(90);
                        FilterManager.filteredImage = Bitmap.createBitmap(FilterManager.filteredImage, 0,0, FilterManager.filteredImage.getWidth(), FilterManager.filteredImage.getHeight(), rotate90, false);
                        FilterManager.filteredImage = FilterManager.filteredImage.copy(Bitmap.Config.ARGB_8888,true);
                    }

                    // A failed decode stops here as a failed capture does: the error toast, the
                    // preview restarted and the dialog dismissed.
                    if( FilterManager.filteredImage == null ){
                        take_picture_error(); return;
                    }
                    // The first Runnable does the processing in a fixed order: it crops to the
                    // view, caps the size, flips for the front camera, filters, then saves the
                    // settings and both files. The second Runnable hides the dialog and opens
                    // RotateFlipActivity.
                    TasksUtils.start_new_simply_task(null, new Runnable() {
                        @Override
                        public void run() {
                            // Cropping runs first, so the size check and the flip act on the
                            // cropped image.
                            FilterManager.filteredImage = crop_camera_image(FilterManager.filteredImage);
                            FilterManager.filteredImage = SettingsManager.checkLargeBitmap(FilterManager.filteredImage);
                            //transform for front camera (if needed)
                            if (MainActivity.frontCamera) {
                                FilterManager.filteredImage = apply_front_camera_transform(FilterManager.filteredImage);
                            }

                            //FISHEYE FILTER FOR CHECKING TRANSPARENCY
                            filter_and_postprocessing_image();

                            //SAVE SETTINGS
                            SettingsManager.write_filters_settings(FisheyeFilter.parameters, FilterManager.id_current_filter);
                            //SAVE FILE
                            StorageUtils.writeImageBufToStorage(FilterManager.original_bmp, SettingsManager.temp_original_path_for_camera_photo);
                            // original_bmp holds the copy taken in filter_and_postprocessing_image
                            // before the filter call; filteredImage goes to the second temp path.
                            StorageUtils.writeImageBufToStorage(FilterManager.filteredImage, SettingsManager.temp_path_for_camera_photo);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            hide_progress_dialog();
                            ActivityUtils.startActivityWithAnimation(MainActivity.This, RotateFlipActivity.class);
                        }
                    });
                }

            });
        } catch (Exception ex){
            // Exceptions and Errors such as OutOfMemoryError thrown while starting the capture end
            // in the same toast, preview restart and dialog dismissal.
            ex.printStackTrace();
            take_picture_error();
        }
        catch (Error err){
            err.printStackTrace();
            take_picture_error();
        }
    }

    /**
     * Each step runs on its own: if startPreview fails, the error is printed and the dialog is
     * still dismissed.
     */
    private static void take_picture_error() {
        AlrenoToast.showNewToast(MainActivity.This, MainActivity.This.getResources().getString(R.string.camera_first_error), Toast.LENGTH_LONG);
        try{ MainActivity.mCamera.startPreview(); } catch (Exception ex){ ex.printStackTrace(); }
        hide_progress_dialog();
    }

    /**
     * Does nothing when the dialog is null or not showing, so it can be called from several paths.
     */
    private static void hide_progress_dialog() {
        if (MainActivity.progressDialogLoading != null && MainActivity.progressDialogLoading.isShowing())
            MainActivity.progressDialogLoading.dismiss();
    }

    /**
     * Advances the flash through the modes cached by configureCameraParams, so that method must
     * have run first.
     */
    public static void changeFlashState(){
        FlashModeManager.to_next_flash_mode(mSupportedFlashModes, MainActivity.mCamera, MainActivity.parameters, null, MainActivity.This);
    }

    public static void takePicture(){
        ordinary_take_picture();
    }

    /***********************************************************/

    private static Bitmap crop_camera_image(Bitmap in_bmp){
        //SIZE OF IMAGE
        float source_w = MainActivity.mFirstViewLayer.getWidth(), source_h = MainActivity.mFirstViewLayer.getHeight();
        // Bounds come from the on-screen layer's size, not from the bitmap's. With a square area,
        // a 1080x1920 view gives top_offset 420 and bottom 1500, which is the centered 1080x1080
        // region.
        float left_offset = 0, top_offset = 0, right = source_w, bottom = source_h;

        Bitmap bitmap_for_filter;
        //IF PHOTO REQUIRES TRUNCATING
        if(FisheyeFilter.parameters.is_square_area) {
            //TRUNCATE BILINEAR
            if (source_w > source_h) {
                left_offset = (source_w - source_h) * 0.5f;
                right = left_offset + source_h;
            } else {
                top_offset = (source_h - source_w) * 0.5f;
                bottom = top_offset + source_w;
            }
            //TRUNCATED BITMAP AS SOURCE FOR FILTERING
            bitmap_for_filter = ImageEditUtils.cropBitmap(in_bmp, (int) source_w, (int) source_h, left_offset, top_offset, right, bottom);
        }
        else
            bitmap_for_filter = ImageEditUtils.cropBitmap(in_bmp, (int) source_w, (int) source_h);

        return bitmap_for_filter;
    }

    /**
     * Tries up to three times to copy the image and run the fisheye check. Each OutOfMemoryError
     * drops the copy, waits 300 ms and halves both sides, as in 4000x3000 to 2000x1500 to
     * 1000x750. If all three attempts fail, the loop ends with original_bmp null and the image
     * halved three times. createBitmapForDisp runs either way.
     */
    private static void filter_and_postprocessing_image(){
        // DOWNSIZE TO FIT PROCESSING
        boolean have_oom = true;
        for(int dCount = 0; dCount<3 && have_oom; dCount++){
            have_oom = false;
            try {
                // The unfiltered copy is taken before the filter call, which receives
                // filteredImage itself.
                FilterManager.original_bmp = FilterManager.filteredImage.copy(Bitmap.Config.ARGB_8888, true);
                FilterManager.apply_fisheye_filter_for_checking_transparency(FilterManager.filteredImage);
            } catch (OutOfMemoryError oom){
                oom.printStackTrace();
                have_oom = true;
                FilterManager.original_bmp = null;
                try { Thread.sleep(300); } catch (InterruptedException e) {e.printStackTrace();}
            }
            if(have_oom){
                FilterManager.filteredImage = Bitmap.createScaledBitmap(FilterManager.filteredImage, FilterManager.filteredImage.getWidth() / 2, FilterManager.filteredImage.getHeight() / 2, false);
            }
        }

        FilterManager.createBitmapForDisp();
    }

    /**
     * Rotates 180 degrees about the center, then mirrors x about the center, which together flip
     * the image top to bottom. The corner (0,0) goes to (W,H), then to (W/2,H/2) after the shift,
     * (-W/2,H/2) after the mirror and (0,H) after shifting back.
     */
    public static Bitmap apply_front_camera_transform(Bitmap bmp)
    {
        Matrix _transform_matrix = new Matrix();
        _transform_matrix.setRotate(180, 0.5f*bmp.getWidth(), 0.5f*bmp.getHeight());

        Matrix mirrorMatrix = new Matrix();
        mirrorMatrix.setValues(new float[]{ -1,  0,  0,
                                             0,  1,  0,
                                             0,  0,  1  });
        _transform_matrix.postTranslate(-0.5f*bmp.getWidth(), -0.5f*bmp.getHeight());
        _transform_matrix.postConcat(mirrorMatrix);
        _transform_matrix.postTranslate(0.5f*bmp.getWidth(), 0.5f*bmp.getHeight());

        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), _transform_matrix, false);
    }

    /***********************************************************/
    // camera surface touch focus
    /***********************************************************/

    public static void doTouchFocus(final Rect tfocusRect) {
        // tfocusRect is used as given for the Camera.Area, whose coordinates run from -1000 to
        // 1000 across the preview; a weight of 1000 is the largest allowed. Metering uses the same
        // area when the camera supports metering areas.
        try {
            if(MainActivity.parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                if (MainActivity.parameters.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusList = new ArrayList<Camera.Area>();
                    Camera.Area focusArea = new Camera.Area(tfocusRect, 1000);
                    focusList.add(focusArea);

                    MainActivity.parameters.setFocusAreas(focusList);

                    if (MainActivity.parameters.getMaxNumMeteringAreas() > 0) {
                        MainActivity.parameters.setMeteringAreas(focusList);
                    }

                    startAutoFocus();
                } else {
                    // Without focus-area support, autofocus still runs on the default region. The
                    // square is scheduled for clearing here, and again by the callback.
                    startAutoFocus();
                    RemoveSquareIndicator(1000);
                }
            }
            else{
                AlrenoToast.showNewToast(MainActivity.This,MainActivity.This.getResources().getString(R.string.autofocus_not_supported), Toast.LENGTH_SHORT);
                // The 10 ms delay clears the square almost at once when focus cannot run.
                RemoveSquareIndicator(10);
                Log.i("TEST","Autofocus is not supported");
            }

        } catch (Exception e) {
            // Any exception while setting areas or starting focus is handled the same way as
            // missing autofocus support.
            AlrenoToast.showNewToast(MainActivity.This,MainActivity.This.getResources().getString(R.string.autofocus_not_supported), Toast.LENGTH_SHORT);
            RemoveSquareIndicator(10);
            e.printStackTrace();
            Log.i("TEST","start autofocus error");
        }
    }

    /**
     * Replaces the continuous mode set in configureCameraParams with AUTO and applies it before
     * autoFocus is called; the result arrives in myAutoFocusCallback.
     */
    private static void startAutoFocus(){
        MainActivity.parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        MainActivity.mCamera.setParameters(MainActivity.parameters);
        MainActivity.mCamera.autoFocus(myAutoFocusCallback);
    }

    private static void RemoveSquareIndicator(long aftertimemillis)
    {
        // new Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one. After the delay the square turns white and the touch state is
        // cleared with an empty rect.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                MainActivity.mFirstViewLayer.setColorFocusRect(Color.WHITE);
                MainActivity.mFirstViewLayer.setHaveTouch(false, new Rect(0, 0, 0, 0));
                MainActivity.mFirstViewLayer.invalidate();
            }
        }, aftertimemillis);
    }

}
