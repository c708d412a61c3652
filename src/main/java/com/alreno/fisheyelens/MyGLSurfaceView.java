/*
 * GL surface view that keeps its default measurement until setPreviewWH supplies the camera
 * preview size, then resizes itself to the camera's aspect ratio, going past the offered space on
 * one side so the image is not stretched. The static w and h hold the last measured size.
 */
package com.alreno.fisheyelens;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class MyGLSurfaceView extends GLSurfaceView
{
    public MyGLSurfaceView(Context context) {
        super(context);
    }

    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float preview_w = -1, preview_h = -1;
    public static float w, h;

    public void setPreviewWH(float w, float h){
        preview_w = w;
        preview_h = h;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        w = getMeasuredWidth();
        h = getMeasuredHeight();

        if (preview_w < 0 || preview_h < 0) return;

        int MW = getMeasuredWidth(), MH = getMeasuredHeight();

        float aspect_ratio = (float) MW / MH,
                aspect_ratio_camera = preview_w/ preview_h;

        // With 1080 x 1920 offered (0.5625) and a 1080 x 1440 preview (0.75), the height stays
        // 1920 and the width becomes 1440.
        if (aspect_ratio_camera > aspect_ratio) {
            int h_new = MH;
            int w_new = (int) (MH * aspect_ratio_camera);
            this.w = w_new;
            this.h = h_new;
            setMeasuredDimension(w_new, h_new);
        } else {
            int w_new = MW;
            int h_new = (int) (MW / aspect_ratio_camera);
            this.w = w_new;
            this.h = h_new;
            setMeasuredDimension(w_new, h_new);
        }
    }
}
