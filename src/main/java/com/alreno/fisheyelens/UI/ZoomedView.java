/*
 * Shows FilterManager.bmpForDisplaying scaled into the image rectangle computed by BoundsChecker,
 * drawn plainly or through Zoomer when zoomed, and fills the four strips around that rectangle
 * with black. Setup is lazy: the first draw after a size change computes the bounds, zoom state
 * and strips from the view and bitmap sizes. lock_init guards the inherited initiated flag against
 * onSizeChanged. Touches go to Zoomer and can be switched off and on with lock_touches and
 * unlock_touches.
 */
package com.alreno.fisheyelens.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.fisheyelens.FilterManager;
import com.alreno.fisheyelens.GeneralView;
import com.alreno.fisheyelens.Share.Zoomer;
import com.alreno.fisheyelens.Utils.FromScanner.BoundsChecker;

public class ZoomedView extends GeneralView implements View.OnTouchListener {
    private BoundsChecker _boundsChecker = new BoundsChecker();
    private Zoomer _zoomer = new Zoomer();

    /**
     * Left, top, right and bottom strips outside the image rectangle, built in initPars.
     */
    private RectF[] out_rects = new RectF[4];
    private int bcg_color = Color.BLACK;
    private Paint bcg_paint = new Paint();

    Object lock_init = new Object();

    public ZoomedView(Context context, AttributeSet attr) {
        super(context, attr);
        initiated = false;
        this.setOnTouchListener(this);
    }

    public void lock_touches() {setOnTouchListener(null);}
    public void unlock_touches() {setOnTouchListener(this);}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        synchronized (lock_init) {
            // Clearing the flag makes the next draw rebuild the bounds for the new size.
            initiated = false;
            invalidate();
        }
    }

    // sizes of the image in the view getter(needed for proper zooming implementation)
    public int getWidthImageInView() {return _boundsChecker != null ? _boundsChecker.widthImageInView : getWidth();}
    public int getHeightImageInView() {return _boundsChecker != null ? _boundsChecker.heightImageInView : getHeight();}

    // lazy initialization
    private void initPars(Bitmap bmp) {
        // initialize the dimensions of the image(needed for proper zooming implementation)
        _boundsChecker.initialize(this.getWidth(), this.getHeight(), bmp.getWidth(), bmp.getHeight());
        _zoomer.initialize(this, bmp.getWidth(), bmp.getHeight(), _boundsChecker);

        // Each strip reaches one pixel into the image edge so no seam shows: with rectIV.left 40
        // the left strip spans 0 to 41.
        out_rects[0] = new RectF(0f, 0f, _boundsChecker.rectIV.left+1, getHeight());
        out_rects[1] = new RectF(0f, 0f, getWidth(), _boundsChecker.rectIV.top+1);
        out_rects[2] = new RectF(_boundsChecker.rectIV.right-1, 0f, getWidth(), getHeight());
        out_rects[3] = new RectF(0f, _boundsChecker.rectIV.bottom-1, getWidth(), getHeight());
        bcg_paint.setStyle(Paint.Style.FILL);
        bcg_paint.setColor(bcg_color);

        // nothing to do when zooming finishes
        _zoomer.setOnFinishZoomListener(new Zoomer.OnFinishZoom() {
            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(_boundsChecker != null && _zoomer != null) {
            if(FilterManager.bmpForDisplaying != null) {
                onDrawWithSpecifiedBMP(canvas, FilterManager.bmpForDisplaying);
            }
        }
    }

    // simple drawing with specified bitmap(bmp)
    public void onDrawWithSpecifiedBMP(Canvas canvas, Bitmap bmp) {
        synchronized (lock_init) {
            // Setup uses the bitmap passed to this draw, so a later bitmap of another size reuses
            // the old bounds until the next size change.
            if(!initiated) {
                initPars(bmp);
                initiated = true;
            }
        }

        //if we are currently zooming
        if(_zoomer.isZoomed) {
            // draw bitmap with zoom:
            _zoomer.drawZoomedImage(bmp, canvas, _boundsChecker.borderRect, _boundsChecker.rectIV);
        } else {
            // draw bitmap:
            canvas.drawBitmap(bmp, null, _boundsChecker.rectIV, null);
        }
        // The strips are drawn last, over the bitmap's edges.
        draw_bitmap_outside(canvas);
    }

    public void draw_bitmap_outside(Canvas canvas) {
        for (int i = 0; i < out_rects.length; i++)
            canvas.drawRect(out_rects[i], bcg_paint);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any exception from the zoomer is printed and the event is reported as not consumed.
        boolean result = false;
        try{
            if(_zoomer != null)
                result = _zoomer.touchListener_forSampleZoom(event, _boundsChecker);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }
}
