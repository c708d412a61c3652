/*
 * Draws an antialiased ring, centered, directly onto a mutable bitmap.
 */
package com.alreno.fisheyelens.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ImagePaintUtils {
    static public void draw_antialiased_circle(Bitmap mutable_bmp, float circle_width, float circle_R, int circle_color){
        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(circle_width);
        circlePaint.setColor(circle_color);
        circlePaint.setAntiAlias(true);
        Canvas canvas = new Canvas(mutable_bmp);
        // circle_R is a fraction of half the shorter side, e.g. 0.8 on 1000×600 gives a radius of
        // 240 px, and the stroke straddles that radius.
        canvas.drawCircle(mutable_bmp.getWidth()*0.5f, mutable_bmp.getHeight()*0.5f, circle_R*0.5f*Math.min(mutable_bmp.getWidth(), mutable_bmp.getHeight()), circlePaint);
    }
}
