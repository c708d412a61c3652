/*
 * Start: plays the phone's part and no more. It gives the phone a back and a front camera,
 * launches the manifest's LAUNCHER activity with Robolectric, lets the splash delay pass on the
 * looper's clock, brings the activity the splash started to resumed, feeds a few NV21 preview
 * frames through the camera's preview callback, then prints the screen's visible texts and
 * writes target/start-screen.png. Run it with the README's start command.
 */
package com.alreno.fisheyelens.stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alreno.fisheyelens.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("== Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        writeScreenshot(screen, "target/start-screen.png");
    }

    /** Starts the app from its launcher icon and returns the camera screen with preview frames. */
    public static Activity launch() throws Exception {
        addCameras();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);

        Activity screen = openStarted(splash);
        deliverPreviewFrames(3);
        return screen;
    }

    /** Opens the activity that the given one started last, brought to resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStarted(Activity from) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", started);
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        T activity = (T) Robolectric.buildActivity(type, started).setup().get();
        settle();
        return activity;
    }

    /** A back camera and a front camera, as a phone has. */
    public static void addCameras() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Lets the app's background tasks finish and their results reach the main thread. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The camera streams NV21 frames of its preview size. */
    public static void deliverPreviewFrames(int count) throws InterruptedException {
        Camera camera = MainActivity.mCamera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) (i % 251);
        for (int i = 0; i < count; i++) shadowOf(camera).invokePreviewCallback(frame);
        settle();
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    public static void writeScreenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + path);
    }
}
