/*
 * Builds alpha animations that fade a view out or in over a given duration.
 */
package com.alreno.fisheyelens.Utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtils {

    /**
     * With isFillAfter true the view keeps the end alpha once the animation ends; otherwise it
     * returns to how it looked before.
     */
    public static Animation fadeOut(long durationMillis, boolean isFillAfter) {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(durationMillis);
        anim.setFillAfter(isFillAfter);
        return anim;
    }

    public static Animation fadeIn(long durationMillis, boolean isFillAfter) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(durationMillis);
        anim.setFillAfter(isFillAfter);
        return anim;
    }

}
