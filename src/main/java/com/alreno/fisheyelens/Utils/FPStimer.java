/*
 * Times a fixed number of iterations using wall-clock milliseconds, with tic marking a start and
 * tac closing one step. The constructors that take log text switch on a periodic mode: every
 * iter_count calls to tac it averages the elapsed time, logs the frame rate, optionally posts it
 * to a TextView and restarts. The plain constructor instead adds each tic-to-tac interval to
 * summRelativeTime until the count runs out.
 */
package com.alreno.fisheyelens.Utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.widget.TextView;

import com.alreno.fisheyelens.MainActivity;

public class FPStimer {
    public double summRelativeTime = 0.;
    int timerCounter;
    String fps_text;
    String log_text;
    TextView tv;
    private Paint text_fps_paint;
    long startTime;

    boolean is_log_version = false;
    int defTimerCounter;

    public FPStimer(int iter_count) {
        timerCounter = iter_count;
    }

    public FPStimer(TextView tv, String log_text, int iter_count){
        this.log_text = log_text;
        text_fps_paint = new Paint();
        text_fps_paint.setColor(Color.BLUE);
        text_fps_paint.setTextSize(30);
        this.tv = tv;
        is_log_version = true;
        timerCounter = iter_count;
        defTimerCounter = timerCounter;
        startTime = System.currentTimeMillis();
    }
    public FPStimer(String log_text, int iter_count){
        this.log_text = log_text;
        is_log_version = true;
        timerCounter = iter_count;
        defTimerCounter = timerCounter;
        startTime = System.currentTimeMillis();
    }

    public void tic(){
        startTime = System.currentTimeMillis();
    }
    //------------------------------------------------------------
    public boolean tac(){
        boolean res = true;
        if(is_log_version){
            timerCounter--;
            if(timerCounter == 0){
                // Average over the whole batch, e.g. 500 ms across 10 calls gives 50 ms, shown as
                // 1000/50 = "20.0"; 30 ms gives 33.333332, cut to "33.3".
                float mean_time = (float)(System.currentTimeMillis() - startTime) / (float)defTimerCounter;
                if(tv != null){
                    fps_text = String.valueOf(1000.f / mean_time);
                    if(fps_text.length() > 4)
                        fps_text = fps_text.substring(0, 4);
                    fps_text = log_text + fps_text;
                    // The TextView may only be changed on the UI thread, so the text update is
                    // posted there through runOnUiThread.
                    MainActivity.This.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv.setText(fps_text);
                        }
                    });
                }
                Log.e("TEST", log_text + String.valueOf(1000.f / mean_time));
                startTime = System.currentTimeMillis();
                timerCounter = defTimerCounter;
            }
        }
        else {
            // The plain constructor never sets startTime, so tic must come before each tac; once
            // the counter reaches zero, further calls add nothing and keep returning true.
            if(timerCounter > 0) {
                summRelativeTime += System.currentTimeMillis() - startTime;
                timerCounter--;
            }
            res = (timerCounter == 0) ? true : false;
        }
        return res;
    }
}
