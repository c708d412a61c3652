/*
 * Draws a round shutter button: a square view showing an outer ring, a filled disc and a thin ring
 * around the disc. Its touch listener darkens the disc while pressed and calls
 * onFinishTouchListener when the finger lifts. The touch handling is attached only through
 * setFinishTouchListener.
 */
package com.alreno.fisheyelens.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TakePictureBtn extends View{

    /**
     * Static, so shared by every instance, and recomputed on each draw from the current height.
     */
    private static int stroke_width;

    private Paint circle_border_paint = new Paint();
    private volatile Paint circle_inside_paint = new Paint();
    private Paint circle_border_inside_paint = new Paint();
    private RectF circle_rect = new RectF();

    public interface onFinishTouchListener {void onFinish();}
    private onFinishTouchListener finishTouchListener = null;

    public TakePictureBtn(Context context, AttributeSet attrs) {
        super(context, attrs);

        circle_border_paint.setStyle(Paint.Style.STROKE);
        circle_border_paint.setAntiAlias(true);
        circle_border_paint.setColor(Color.parseColor("#EEEEEE"));

        circle_border_inside_paint.setStyle(Paint.Style.STROKE);
        circle_border_inside_paint.setAntiAlias(true);
        circle_border_inside_paint.setColor(Color.parseColor("#DDDDDD"));

        circle_inside_paint.setAntiAlias(true);
        circle_inside_paint.setStyle(Paint.Style.FILL);
        circle_inside_paint.setColor(Color.parseColor("#EEEEEE"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is forced to the measured width, keeping the view square so the circles fit both
        // axes.
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: height 200 gives stroke 10 and inner ring max(2, 3) = 3. The outer ring radius
        // 100 − 5.5 = 94.5 keeps its stroke, which is centred on the path, inside the bounds. The
        // disc radius 100 − 14.5 = 85.5 leaves a gap inside the ring.
        stroke_width = Math.max(getHeight()/20, 6);
        circle_border_paint.setStrokeWidth(stroke_width);
        circle_border_inside_paint.setStrokeWidth(Math.max(stroke_width/4, 3));
        canvas.drawCircle(getWidth()*.5f, getHeight()*.5f, getWidth()*.5f- stroke_width *.55f, circle_border_paint);
        canvas.drawCircle(getWidth()*.5f, getHeight()*.5f, getWidth()*.5f- stroke_width *1.45f, circle_inside_paint);
        canvas.drawCircle(getWidth()*.5f, getHeight()*.5f, getWidth()*.5f- stroke_width *1.45f, circle_border_inside_paint);
    }

    /**
     * Also installs touchListener, so before this call presses do nothing.
     */
    public void setFinishTouchListener(onFinishTouchListener finishFisheyeFilterProcessTouchListener) {
        finishTouchListener = finishFisheyeFilterProcessTouchListener;
        setOnTouchListener(touchListener);
    }

    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                // Returning true on down is needed to receive the later events of the gesture.
                case MotionEvent.ACTION_DOWN:
                    circle_inside_paint.setColor(Color.parseColor("#DDDDDD"));
                    invalidate();
                    return true;

                case MotionEvent.ACTION_UP:
                    // process
                    circle_inside_paint.setColor(Color.parseColor("#EEEEEE"));
                    if (finishTouchListener != null)
                        finishTouchListener.onFinish();
                    invalidate();
                    return false;

                case MotionEvent.ACTION_CANCEL:
                    // A cancelled press takes no picture but leaves the pressed colour too.
                    circle_inside_paint.setColor(Color.parseColor("#EEEEEE"));
                    invalidate();
                    return false;
            }
            // keep consuming the other events of the gesture
            return true;
        }
    };
}
