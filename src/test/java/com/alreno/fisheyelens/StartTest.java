/*
 * Times the splash screen on the main looper's clock. It must start MainActivity exactly 4200 ms
 * after creation, and not one millisecond sooner. While paused it keeps rechecking every 1500 ms,
 * and after resume it leaves on the next recheck. Once destroyed, it leaves nothing scheduled. The
 * first test also checks the splash title and that the camera screen opens on the classical
 * fisheye filter.
 */
package com.alreno.fisheyelens;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alreno.fisheyelens.stubs.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashGivesWayToTheCameraScreenAfterItsDelay() throws Exception {
        // Only this test goes on to MainActivity, so only this one registers the back and front
        // cameras.
        StartApp.addCameras();
        long created = SystemClock.uptimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ViewGroup splash_layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(splash.getString(R.string.app_name), ((TextView) splash_layout.getChildAt(0)).getText().toString());

        // setup itself lets a frame pass
        Phone.idle(created + 4199 - SystemClock.uptimeMillis());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Phone.idle(1);
        assertTrue(splash.isFinishing());
        MainActivity main = Phone.openStarted(splash);
        assertEquals("Classical fisheye", ((TextView) main.findViewById(R.id.filter_name_tv)).getText().toString());
    }

    @Test
    public void pausedSplashWaitsAndRechecksEvery1500ms() {
        long created = SystemClock.uptimeMillis();
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        controller.pause();
        // The splash stays paused through the 4200 ms delay and two 1500 ms rechecks, and must
        // still not finish.
        Phone.idle(created + 4200 + 1500 * 2 - SystemClock.uptimeMillis());
        assertFalse(controller.get().isFinishing());

        controller.resume();
        // After resume the start waits for the next 1500 ms recheck rather than happening at once:
        // 1499 ms is too short and 1500 is enough.
        Phone.idle(1499);
        assertFalse(controller.get().isFinishing());
        Phone.idle(1);
        assertTrue(controller.get().isFinishing());
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void splashLeftWithBackStopsWaiting() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        controller.pause().stop().destroy();
        Phone.idle(4200 + 1500);
        // After destroy, and after idling past the delay and one recheck, a zero next-task time
        // shows that no recheck is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
