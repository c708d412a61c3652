/*
 * Lets an Activity draw edge to edge under the status bar, which stays visible but see-through.
 */
package com.alreno.fisheyelens.Utils.UI;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

public class StatusBarHider {

    /**
     * Lays the content out under a transparent status bar, so the preview fills the whole display.
     */
    public static void setContentBehindStatusBar(Activity activity) {
        // LAYOUT_FULLSCREEN puts the content under the bar, and LAYOUT_STABLE keeps the insets the
        // layout sees from changing when system bars show or hide.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // setStatusBarColor exists only from Lollipop on; below that, the bar keeps its own color
        // over the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
