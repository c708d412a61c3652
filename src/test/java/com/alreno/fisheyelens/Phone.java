/*
 * Helpers the tests share to act as the phone and its user. Screens are reached through StartApp
 * and handed back as the next started activity. Time passes by running the main looper, and
 * background work is waited for by polling TasksUtils.is_in_process. Touches are built as raw
 * MotionEvents and dispatched to a view, which sees the same down, move and up sequence a finger
 * gives. Popup menus, toasts and installed apps are driven through Robolectric's shadows.
 */
package com.alreno.fisheyelens;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.alreno.fisheyelens.Utils.TasksUtils;
import com.alreno.fisheyelens.stubs.StartApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as the phone and its user: start the app, let time pass, touch views, open
 * the screens the app starts.
 */
public class Phone {

    /**
     * The cast fails with a ClassCastException if StartApp.launch brings up any other activity.
     */
    public static MainActivity startCameraScreen() throws Exception {
        return (MainActivity) StartApp.launch();
    }

    /** Presses the shutter and opens the edit screen that the picture goes to. */
    public static <T extends Activity> T takePicture(MainActivity main) throws Exception {
        View shutter = main.findViewById(R.id.take_picture_btn);
        // A press and release at the same point, 10 px in from the shutter's top-left corner, with
        // no move between them.
        touch(shutter, MotionEvent.ACTION_DOWN, 10, 10);
        touch(shutter, MotionEvent.ACTION_UP, 10, 10);
        // Runs the work the release posted plus 100 ms more, then waits for the background task
        // before taking the screen it started.
        idle(100);
        awaitTasks();
        return openStarted(main);
    }

    /** The scene in front of the camera: left half red, right half green. */
    public static void pointCameraAtRedAndGreen() throws Exception {
        Bitmap scene = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.RED);
        new Canvas(scene).drawRect(400, 0, 800, 600, paint(Color.GREEN));
        File file = File.createTempFile("scene", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            scene.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The PNG's path is passed on through a system property, which stays set for the rest of
        // the JVM unless cleared.
        System.setProperty("camera.picture", file.getAbsolutePath());
    }

    /** A picture file of the given size, as the gallery or the camera app leaves it. */
    public static File writePicture(File file, int width, int height) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 120, 60));
        // A white circle at the centre with a radius of a third of the shorter side, e.g. 133.3 px
        // at (300, 200) for 600 by 400.
        new Canvas(picture).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, paint(Color.WHITE));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The phone's system chooser and camera app, which the app's import intents go to. */
    public static void installChooserAndCameraApp() {
        // Each app gets a filter with CATEGORY_DEFAULT, because startActivity resolves implicit
        // intents only to activities whose filters carry that category.
        addActivity(new ComponentName("android", "com.android.internal.app.ChooserActivity"), Intent.ACTION_CHOOSER);
        addActivity(new ComponentName("com.example.camera", "com.example.camera.Capture"), MediaStore.ACTION_IMAGE_CAPTURE);
        // Calls to the media store's authority now resolve to MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * The phone's media provider as far as sending a file to the camera app needs: the system
     * asks it to scan the output file; here the file stays where it is.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever the method, the answer holds a file Uri for the path in arg, so the file is
            // used where it already lies. Extras are ignored.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The rest of the provider does nothing: onCreate reports success, queries return no
         * cursor, and writes change zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void addActivity(ComponentName component, String action) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(component, filter);
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /** Takes a picture and applies it on the edit screen: the result screen opens. */
    public static <T extends Activity> T openResultScreen() throws Exception {
        Activity edit = takePicture(startCameraScreen());
        edit.findViewById(R.id.apply_btn).performClick();
        return openStarted(edit);
    }

    /** What is due now runs first, then the time passes. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits for the app's background task, then lets its result reach the screen. */
    public static void awaitTasks() throws InterruptedException {
        StartApp.settle();
        // Runs up to 400 further settles while the flag holds. Past that the loop stops instead of
        // waiting forever. One more settle always follows once the loop ends.
        for (int i = 0; i < 400 && TasksUtils.is_in_process; i++) StartApp.settle();
        StartApp.settle();
    }

    public static void touch(View view, int action, float x, float y) {
        // touches takes y before x because its x values form the varargs list, so the arguments
        // are passed in that order.
        touches(view, action, y, x);
    }

    /** Sends an event with a finger at each x, all at height y; says whether the view took it. */
    public static boolean touches(View view, int action, float y, float... xs) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0, 1, ... in the order of xs, so each finger's index and id match.
            fingers[i].id = i;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = xs[i];
            places[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, xs.length, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0);
        boolean taken = view.dispatchTouchEvent(event);
        // The event is recycled once dispatch returns, so the view must not keep a reference to
        // it.
        event.recycle();
        return taken;
    }

    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int step = 1; step <= 5; step++)
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * The display draws a frame of the window, as Robolectric itself doesn't; view animations that
     * Robolectric already ran are done by then.
     */
    public static void drawScreen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        dropEndedAnimations(root);
        // The decor view must already have a non-zero size, since a bitmap can't be created with
        // zero width or height.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void dropEndedAnimations(View view) {
        // Only animations that have ended are cleared, and a running one stays on its view.
        // Children are visited depth first.
        if (view.getAnimation() != null && view.getAnimation().hasEnded()) view.clearAnimation();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dropEndedAnimations(((ViewGroup) view).getChildAt(i));
    }

    /** Picks an item of the popup menu on screen. */
    public static void choose(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener of the latest popup directly, so a menu must have been opened first.
        // An id not in the menu reaches the listener as a null item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    public static String latestToast() {
        // With no toast shown the text is null, and this returns the string "null".
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Opens the activity that the given one started last, brought to resumed. */
    public static <T extends Activity> T openStarted(Activity from) throws Exception {
        return StartApp.openStarted(from);
    }
}
