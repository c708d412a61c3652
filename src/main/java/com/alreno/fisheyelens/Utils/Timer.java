/*
 * Measures wall-clock milliseconds between tic and tac calls, adds them up over a set number of
 * pairs, and logs their mean at error level, then starts over.
 */
package com.alreno.fisheyelens.Utils;

import android.util.Log;

public class Timer {

    public double summRelativeTime = 0;
    String logText;
    long startTime;
    int timerCounter;
    int timerDefCount;

    private boolean is_set_start_time;

    public Timer(String iLog, int timerCountMean) {
        logText = iLog;
        timerCounter = timerCountMean;
        timerDefCount = timerCounter;
    }


    public void tic() {
        startTime = System.currentTimeMillis();
    }

    /**
     * With a count of 3, the first three tac calls add their intervals. The fourth logs sum/3 and
     * resets the sum and counter, without adding its own interval.
     */
    public void tac() {
        if (timerCounter > 0) {
            summRelativeTime += (System.currentTimeMillis() - startTime);
            timerCounter--;
        } else {
            summRelativeTime/=timerDefCount;
            Log.e("TEST", logText + String.valueOf(summRelativeTime));
            summRelativeTime =0;
            timerCounter = timerDefCount;
        }
    }

}
