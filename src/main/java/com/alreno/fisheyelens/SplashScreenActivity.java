/*
 * Shows a fullscreen splash layout, then opens MainActivity and finishes itself after
 * loading_duration milliseconds. If the activity is paused when the timer fires, it checks again
 * every 1500 ms until it has resumed. A flag keeps MainActivity from being started twice, and
 * onDestroy drops any pending check.
 */
package com.alreno.fisheyelens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Initial delay in milliseconds before the first check.
     */
    public int loading_duration = 4200;
    private boolean loadingWasPaused = false;
    /**
     * Volatile guard that lets startNewActivity act only on its first call.
     */
    volatile boolean is_new_activity_started = false;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screen_layout);
        start_loading_waiter(loading_duration);
    }

    private void start_loading_waiter(long time) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: paused at the 4200 ms check, the next checks run about 1500 ms apart
                // until onResume clears the flag.
                if (!loadingWasPaused)
                    startNewActivity();
                else
                    start_loading_waiter(1500);
            }
        }, time);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadingWasPaused = false;
        Log.e("TEST", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("TEST", "onPause");
        loadingWasPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The waiter stops with the activity, so a destroyed splash is not re-checked forever.
        handler.removeCallbacksAndMessages(null);
    }

    public void startNewActivity() {
        if (!is_new_activity_started) {
            is_new_activity_started = true;
            // finish is called before the start request, so the splash leaves the back stack once
            // MainActivity opens.
            finish();
            Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
            SplashScreenActivity.this.startActivity(mainIntent);
        }
    }
}
