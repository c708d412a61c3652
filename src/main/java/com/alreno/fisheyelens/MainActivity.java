/*
 * Runs the live fisheye camera screen: it opens the hardware camera, streams each preview frame
 * into a GPUImage renderer that draws the current filter, and wires the on-screen controls for
 * switching filters, dragging the distortion amount, editing lens settings and taking pictures.
 * Camera state, parameters, sizes and several views are held in static fields so helper classes
 * and callbacks can reach them. onCreate builds the views, filters and GL surface once, and
 * onResume calls initCamera. initCamera reopens the camera, configures it, hooks the preview
 * callback and starts the preview on a background thread. An open or start failure is retried once
 * after a delay and then reported in a dialog.
 */
package com.alreno.fisheyelens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.alreno.fisheyelens.Crop.CropActivity;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.OpenGL.GPUImage;
import com.alreno.fisheyelens.OpenGL.GPUImageFilter;
import com.alreno.fisheyelens.OpenGL.GPUImageFilterTools;
import com.alreno.fisheyelens.OpenGL.GPUImageRenderer;
import com.alreno.fisheyelens.Settings.SettingsManager;
import com.alreno.fisheyelens.Share.ShareImageActivity;
import com.alreno.fisheyelens.UI.FisheyeLensEditorController;
import com.alreno.fisheyelens.UI.SettingsLayoutController;
import com.alreno.fisheyelens.UI.TakePictureBtn;
import com.alreno.fisheyelens.Utils.CameraUtils;
import com.alreno.fisheyelens.Utils.AlrenoAlertDialog;
import com.alreno.fisheyelens.Utils.AlrenoToast;
import com.alreno.fisheyelens.Utils.MaxSupportedBitmapSize;
import com.alreno.fisheyelens.Utils.PopUpIconsSet;
import com.alreno.fisheyelens.Utils.TasksUtils;
import com.alreno.fisheyelens.Utils.UI.StatusBarHider;

import java.util.List;

public class MainActivity extends AppCompatActivity
{
    /**
     * Set to the running instance in onCreate; the start-preview task reaches the UI thread
     * through it.
     */
    public static MainActivity This;
    public static volatile State current_state;
    /**
     * These and the two fields below are filled by renew_surface: the center is half of each side
     * and the aspect ratio is width over height.
     */
    public static int screenW, screenH;
    public static float aspectRatioScreen;
    public static float screenCenterX, screenCenterY;

    public static boolean isPreviewOccupyAllWidth;
    public static float aspectRatioPreview;
    public static FirstViewLayer mFirstViewLayer;
    public static GPUImage openGL_manager;

    public static boolean frontCamera;
    /**
     * initCamera always calls releaseCamera before opening, and releaseCamera sets this to null
     * after a successful release, so this field refers to one camera at a time.
     */
    public static Camera mCamera;
    /**
     * Read from the open camera and configured by CameraUtils; show_settings_popup does nothing
     * while this is null, and its flash entry reads the mode from here.
     */
    public static Camera.Parameters parameters;
    /**
     * initCamera reads mPreviewSize right after the parameters are applied, so it must be set by
     * then.
     */
    public static Camera.Size mPreviewSize,
                              mPictureSize,
                              mVideoSize;

    public static int display_width, display_height;

    /**
     * Computed in onCreate from the running SDK level.
     */
    public static boolean isLollipopOrAbove = false;
    public static boolean isJellyBeanMR2 = false;
    public static boolean isJellyBeanMR3 = false;

    SettingsManager settings = new SettingsManager();



    /**
     * Spinner dialog used by the show and dismiss helpers; the start-preview task also dismisses
     * it when it finishes.
     */
    public static ProgressDialog progressDialogLoading;

    public static List<String> supportedFlashModes;

    private TextView filter_name;

    public TakePictureBtn takePictureBtn;
    public View to_next_filter, to_prev_filter, MoreBtn;
    private View tune_btn;

    private SettingsLayoutController settingsFilterController = new SettingsLayoutController();
    private FisheyeLensEditorController fisheyeLensController = new FisheyeLensEditorController();

    public static TextView fps_preview, fps_gl;

    FilterManager filterManager = new FilterManager();

    public enum State
    {
        CREATE, PAUSE, RESUME, DESTROY
    }

    enum CameFrom
    {
        ON_CREATE, ON_PAUSE, ON_CLEAR_PREVIEW_DATA
    }

    public static volatile CameFrom cameFrom;

//------------------------------------------------------------------------------------------------------------------
//----------------------------------------------inherited methods---------------------------------------------------
//------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.e("TEST", "onCreate (MainActivity)");
        // Keeps the display awake while the camera preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        isLollipopOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        isJellyBeanMR2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

        get_display_dim();

        // Must be set before progressDialogLoading is built from it below.
        This = this;

        frontCamera = false;

        setContentView(R.layout.activity_main);

        StatusBarHider.setContentBehindStatusBar(this);

        settings.initSettings(this);



        progressDialogLoading = new ProgressDialog(This);
        progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelable, so the user can dismiss the spinner with the back key.
        progressDialogLoading.setCancelable(true);
        progressDialogLoading.setMessage(getResources().getString(R.string.loading));

        takePictureBtn = findViewById(R.id.take_picture_btn);
        to_next_filter = findViewById(R.id.to_next_btn);
        to_prev_filter = findViewById(R.id.to_prev_btn);
        MoreBtn = findViewById(R.id.more_btn);

        tune_btn = findViewById(R.id.tune_btn);

        filter_name  = findViewById(R.id.filter_name_tv);

        fps_preview = findViewById(R.id.fps_preview_tv);
        fps_gl = findViewById(R.id.fps_draw_tv);


        fisheyeLensController.init(findViewById(R.id.fisheye_lens_editor), findViewById(R.id.margin_lens_view), findViewById(R.id.fisheye_lens_type_rl), null);

        mFirstViewLayer = findViewById(R.id.first_view_layer);
        // Dragging on the first view layer changes the fisheye distortion by the reported delta
        // dt.
        mFirstViewLayer.setOnScrollChangeListener(new FirstViewLayer.OnScrollChangeListener() {
            float new_t;
            @Override
            public void OnScroll(float dt, float dx, float dy, boolean finish) {
                if (!finish) {
                    //apply changes
                    new_t = FisheyeFilter.parameters.distortion_parameter + dt;
                    // Clamps to the range -1 to 1: 0.9 + 0.3 = 1.2 becomes signum(1.2) = 1.0, and
                    // -1.5 becomes -1.0; values inside the range pass unchanged.
                    new_t = Math.abs(new_t) > 1 ? Math.signum(new_t) : new_t;
                    // While the drag is in progress only the shader value changes, giving live
                    // feedback.
                    FilterManager.mFilter.setOnlyShaderParameter(new_t);
                }else{
                    // On release the last computed value is committed through setParameter.
                    FilterManager.mFilter.setParameter(new_t);
                }
            }
        }, findViewById(R.id.seek_bar_indicator));


        openGL_manager = new GPUImage(this);


            // Loads the sketch texture bitmap before the GL surface view is attached.
            GPUImageFilter.load_sketch_bitmap(R.drawable.sketch, this);

        openGL_manager.setGLSurfaceView(findViewById(R.id.OpenGL_filter_view));


        // Filter setup is split: init1 and init_filters run here, and init2 runs in initCamera
        // once the camera and its preview size exist.
        filterManager.init1(this);
        filterManager.init_filters();


        settingsFilterController.init(this, findViewById(R.id.filter_settings_layout), null);

        // The label shows the name of the filter selected at start.
        filter_name.setText(FilterManager.getFilterName(FilterManager.id_current_filter));

        //init listeners
        setListeners();
    }


    /**
     * Stores the default display's size in pixels into display_width and display_height.
     */
    private void get_display_dim(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        display_width = size.x;
        display_height = size.y;
    }

    /**
     * Records the surface size and the values derived from it, then reopens the camera; for 1080 x
     * 1920 the center is (540, 960) and the aspect ratio is 0.5625.
     */
    private void renew_surface(SurfaceTexture surface, int width, int height)
    {
            screenW = width;
            screenH = height;
            screenCenterX = screenW/2.0f;
            screenCenterY = screenH/2.0f;
            aspectRatioScreen = (float) screenW / screenH;


        initCamera(surface, false);
    }

    /**
     * Reopens the camera from scratch. after_first_error marks a retry: when it is false, an open
     * or start failure schedules one delayed retry; when it is true, the error dialog is shown
     * instead.
     */
    public void initCamera(final SurfaceTexture surface, final boolean after_first_error){

        Log.e("TEST", "start camera init2");

        // The old camera is released before a new one is opened, so resume, camera switch and
        // retry can all call this.
        releaseCamera();

        // Looks up the camera id for the requested facing.
        int mCurrentCameraId = CameraUtils.getCameraID(frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        // front_camera
        if(frontCamera && !CameraUtils.check_front_camera()){
            frontCamera = false;
        }

        try
        {
            mCamera = Camera.open(mCurrentCameraId);

        }
        catch (Exception e)
        {
            // On an open failure, whatever is held is released and the filters are stopped, then
            // the code either retries or shows the dialog and returns without configuring
            // anything.
            e.printStackTrace();
            releaseCamera();
            filterManager.stop();
            //show error
            if(after_first_error)
                show_camera_error_dialog();
            else
                restart_camera_after_error();
            return;
        }

        if (mCamera == null)
        {
            throw new RuntimeException("Default camera not available");
        }

        // Parameters are read, adjusted by CameraUtils and written back before the preview size is
        // used below.
        parameters = mCamera.getParameters();

        CameraUtils.configureCameraParams(parameters);

        //set parameters
        mCamera.setParameters(parameters);

        // Camera.Size reports the sensor's landscape dimensions, so height is passed first to
        // match the portrait view that the 90-degree rotation below produces.
        openGL_manager.setPreviewRatioToGL(mPreviewSize.height, mPreviewSize.width);
        // Completes filter setup now that the camera and preview size are known.
        filterManager.init2(mCamera, this, mPreviewSize);

        // Rotation is 0 when the display is turned 90 degrees; any other rotation, including 270,
        // takes 270 for the front camera and 90 for the back one.
        boolean landscape_orientation = getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90;
        int cameraRotation = landscape_orientation ?
                0 :
                frontCamera ?
                        270 :
                        90;
        openGL_manager.setUpCamera(mCamera, cameraRotation, frontCamera, false);

        // Each preview frame is handed to the renderer as raw bytes and a redraw is requested, so
        // drawing follows the camera's frame rate.
        mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] bytes, final Camera camera)
            {
                openGL_manager.mRenderer.setPreviewData(bytes);
                openGL_manager.requestRender();
            }
        });
        // When the GL renderer finishes its setup, this scales the view, builds a fresh adjuster
        // for the current filter, turns off the filter's second texture if it is on, and installs
        // the filter.
        GPUImageRenderer.setOnFinishInitListener(new GPUImageRenderer.OnFinishInit() {
            @Override
            public void OnFinish() {
                openGL_manager.mRenderer.scaleView();
                filterManager.mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(FilterManager.mFilter);
                if (FilterManager.mFilter.use_second_texture){
                    FilterManager.mFilter.use_second_texture(false);
                }
                openGL_manager.setFilter(FilterManager.mFilter);
            }
        });

        Log.e("TEST", "end camera init2");

        // startPreview runs on the thread pool so the UI thread is not blocked.
        final AsyncTask<SurfaceTexture, Void, Void> start_preview_task = new AsyncTask<SurfaceTexture, Void, Void>() {
            @Override
            protected Void doInBackground(SurfaceTexture... params) {
                try
                {
                    mCamera.startPreview();
                    Log.e("TEST", "after start preview");
                }
                catch (Exception e)
                {
                    // A start failure is handled the same way as an open failure.
                    Log.e("TEST", "Error in start preview task !");
                    e.printStackTrace();
                    releaseCamera();
                    filterManager.stop();
                    //show error
                    if(after_first_error)
                        show_camera_error_dialog();
                    else
                        restart_camera_after_error();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                MainActivity.This.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialogLoading.isShowing())
                            progressDialogLoading.dismiss();
                    }
                });
            }
        };

        start_preview_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, surface);
    }

    /**
     * Gives TasksUtils one runnable that sleeps for a second and one that calls initCamera with
     * after_first_error set, so a second failure leads to the error dialog rather than another
     * retry.
     */
    private void restart_camera_after_error()
    {
        TasksUtils.start_new_simply_task(null, new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                initCamera(null, true);
            }
        });
    }
    /**
     * Posted to the UI thread because failures can be reported from the background preview task.
     * Try again reopens the camera in retry mode; Cancel clicks the More button, which opens the
     * settings popup only if parameters exist.
     */
    private void show_camera_error_dialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlrenoAlertDialog.showNewDialog(MainActivity.this,
                        R.string.camera_open_error_title, R.string.camera_open_error_message,
                        R.string.try_again, R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                initCamera(null, true);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MoreBtn.performClick();
                            }
                        });
            }
        });

    }

    /**
     * Clears the frame callback, stops the preview, releases the camera and clears the field; an
     * exception is only logged, and if it is thrown before the last step mCamera keeps its old
     * value.
     */
    public void releaseCamera(){
        if (mCamera != null)
        {
            try
            {
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.stopPreview();
                mCamera.release();        // release the camera for other applications
                mCamera = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.d("TEST", "release Camera Exception");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears cached share bitmap data whenever this screen comes back to the front.
        ShareImageActivity.clear_bitmap_data();

        // Registered here and removed in onPause, so parameter changes refresh the first view
        // layer only while this screen is in front.
        FisheyeFilter.setOnParsChangedListener(new FisheyeFilter.OnParamsChanged() {
            @Override
            public void OnParametersChanged() {
                if(mFirstViewLayer!=null){

                    mFirstViewLayer.setNewFiltersPars();
                }
            }
        });


        Log.e("TEST", "onResume (MainActivity)");

        MaxSupportedBitmapSize.getMaxBitmapDimensions();

        // The camera is reopened on every resume, with a fresh retry allowance.
        initCamera(null, false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.e("TEST", "onPause (MainActivity)");

        // Stops the filters, drops queued filter tasks, dismisses the loading dialog and
        // unregisters the parameter listener, with null checks where a field may not exist.
        if(filterManager!=null)
            filterManager.stop();

        if(FilterManager.mFilter!=null)
            FilterManager.mFilter.clear_all_pending_tasks();

        if(progressDialogLoading!=null && progressDialogLoading.isShowing())
            progressDialogLoading.dismiss();

        FisheyeFilter.setOnParsChangedListener(null);
    }

    @Override
    protected void onDestroy() {

        Log.e("TEST", "onDestroy (MainActivity)");

        // Saves the fisheye parameters and the current filter id, then releases the filter manager
        // after super.onDestroy.
        SettingsManager.write_filters_settings(FisheyeFilter.parameters, FilterManager.id_current_filter);
        SettingsManager.write_int(FilterManager.id_current_filter, "last filter id");

        super.onDestroy();
        if(filterManager!=null)
            filterManager.release();
    }


    /**
     * Both helpers post to the UI thread so they can be called from any thread; dismiss acts only
     * when the dialog is showing.
     */
    private void showProgressDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialogLoading != null)
                    progressDialogLoading.show();
            }
        });
    }

    private void dismissProgressDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialogLoading != null && progressDialogLoading.isShowing())
                    progressDialogLoading.dismiss();
            }
        });
    }




    /**
     * Hooks each control to its handler; tapping the filter name acts like the next-filter button.
     */
    private void setListeners(){
        findViewById(R.id.quit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //exit from application
                finish();
            }
        });



        tune_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tune_btn_impl();
            }
        });

        findViewById(R.id.fisheye_editor_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                lens_editor_btn_impl();
            }
        });

        filter_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                to_next_filter.performClick();
            }
        });

        to_next_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GL filter is switched first, then the settings panel, lens editor and name
                // label are refreshed from the new current filter.
                filterManager.to_next_filter(openGL_manager);
                settingsFilterController.update_filter_layout_ui();
                fisheyeLensController.update_view();
                filter_name.setText(FilterManager.getFilterName(FilterManager.id_current_filter));
            }
        });

        to_prev_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterManager.to_prev_filter(openGL_manager);
                settingsFilterController.update_filter_layout_ui();
                FilterManager.mFilter.updateFilterModeParameters();
                fisheyeLensController.update_view();
                filter_name.setText(FilterManager.getFilterName(FilterManager.id_current_filter));
            }
        });

        // Hides any open panels, then waits 100 ms on a Handler bound to the UI thread before
        // capturing.
        takePictureBtn.setFinishTouchListener(new TakePictureBtn.onFinishTouchListener() {
            @Override
            public void onFinish() {
                close_popup_views();

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CameraUtils.takePicture();
                    }
                }, 100);
            }
        });

        MoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_settings_popup(v);
            }
        });

    }

    /**
     * Hides the lens editor, then toggles the filter settings panel, refreshing its contents only
     * when opening it.
     */
    private void tune_btn_impl(){

        fisheyeLensController.getVisibility();
        fisheyeLensController.setVisibility(View.INVISIBLE);

        int settings_view_visibility = settingsFilterController.getVisibility();

        if(settings_view_visibility == View.VISIBLE){
            settingsFilterController.setVisibility(View.INVISIBLE);
            return;
        }

        settingsFilterController.setVisibility(View.VISIBLE);
        settingsFilterController.update_filter_layout_ui();
    }

    /**
     * Keeps the two panels exclusive: the settings panel is hidden before the lens editor is
     * toggled.
     */
    private void lens_editor_btn_impl(){
        settingsFilterController.setVisibility(View.INVISIBLE);

        fisheyeLensController.switchVisibility();
    }

    private void show_settings_popup(View v)
    {
        if(parameters != null)
        {
            this.close_popup_views();

            PopupMenu popupMenu = new PopupMenu(this, v);
            popupMenu.inflate(R.menu.main_settings_popup);

            // A null flash mode means the camera has no flash, so the flash item is removed.
            boolean flash_is_support = parameters.getFlashMode() != null;
            if(!flash_is_support)
            {
                popupMenu.getMenu().removeItem(R.id.flash_btn);
            }
            else
            {
                // Off is the default, so any mode other than on, auto or torch is shown as off.
                int flash_icon_id = R.drawable.ic_flash_off;
                int flash_mode_name_id = R.string. flash_off;
                String flash_mode = parameters.getFlashMode();

                if(flash_mode.contentEquals(Camera.Parameters.FLASH_MODE_ON))
                { flash_icon_id = R.drawable.ic_flash_on;
                    flash_mode_name_id = R.string.flash_on; }
                else if( flash_mode.contentEquals(Camera.Parameters.FLASH_MODE_AUTO))
                { flash_icon_id = R.drawable.ic_flash_auto;
                    flash_mode_name_id = R.string.flash_auto; }
                else if( flash_mode.contentEquals(Camera.Parameters.FLASH_MODE_TORCH))
                { flash_icon_id = R.drawable.ic_highlight;
                    flash_mode_name_id = R.string.flash_torch; }

                // Item 0 is updated as the flash entry, relying on its position in the menu
                // resource.
                popupMenu.getMenu().getItem(0).setIcon(flash_icon_id);
                popupMenu.getMenu().getItem(0).setTitle(flash_mode_name_id);
            }

            PopUpIconsSet.setForceShowIcon(popupMenu);

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem)
                {
                    switch (menuItem.getItemId())
                    {
                        case R.id.import_from_gallery:
                            CropActivity.cameFrom = CropActivity.CameFrom.CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_GALLERY;
                            startActivity(new Intent(MainActivity.this, CropActivity.class));
                            return true;
                        case R.id.import_from_camera:
                            CropActivity.cameFrom = CropActivity.CameFrom.CAME_FROM_CAMERA_ACTIVITY_FOR_OPEN_CAMERA;
                            startActivity(new Intent(MainActivity.this, CropActivity.class));
                            return true;
                        case R.id.flash_btn:

                            CameraUtils.changeFlashState();
                            return true;
                        case R.id.change_camera_btn:

                            // Saves the opposite facing and reopens the camera; after a successful
                            // release the call inside initCamera finds mCamera already null and
                            // does nothing.
                            SettingsManager.write_camera_orientation(!frontCamera);
                            releaseCamera();
                            initCamera(null, false);
                            return true;
                        case R.id.camera_settings_btn:
                        {
                            AlertDialog settings_window = settings.showSettingsDialog(MainActivity.this);
                            settings_window.show();
                            return true;
                        }

                        default:
                            return false;
                    }
                }
            });

            popupMenu.show();
        }
    }

    /**
     * Hides both panels and returns true when at least one was visible before, so a key press can
     * be used up just to close them.
     */
    private boolean close_popup_views(){

        boolean were_opened = fisheyeLensController.getVisibility() == View.VISIBLE
                || settingsFilterController.getVisibility() == View.VISIBLE;

        settingsFilterController.setVisibility(View.INVISIBLE);
        fisheyeLensController.setVisibility(View.INVISIBLE);

        return were_opened;
    }

    /**
     * Time of the first press in the press-again-to-exit sequence.
     */
    private boolean isHaveOneBackClick;
    private long first_back_click_time;
    /**
     * Handles every key, not only back. A press first closes any open panel and stops there. With
     * no panel open, a press within 3000 ms of the recorded press hides the toast and goes to
     * default handling; otherwise it shows a toast and records the time. Presses at 0 and 2500 ms
     * pass the second one on; presses at 0 and 3500 ms only show the toast again and restart the
     * window.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (!close_popup_views())
            if ( isHaveOneBackClick && System.currentTimeMillis() - first_back_click_time <= 3000) {
                AlrenoToast.hideCurrentToast();
                return super.onKeyDown(keyCode, event);
            }
            else {
                AlrenoToast.showNewToast(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT);
                first_back_click_time = System.currentTimeMillis();
                isHaveOneBackClick = true;
            }

        // Returns false without calling the superclass, so default handling is skipped for this
        // press.
        return false;
    }
}
