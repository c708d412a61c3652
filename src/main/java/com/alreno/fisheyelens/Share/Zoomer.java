/*
 * Keeps a source window, currZoomRect, in bitmap pixels and draws that part of a bitmap into the
 * view with a border and a zoom label. Touch events enter through touchListener_forSampleZoom. Two
 * fingers pinch through setDeltaZoom, one finger pans through moveZoomRect once zoomed, and a
 * GestureDetector turns double taps into an animated zoom in or back out. After touch changes a
 * BoundsChecker adjusts the window and the view is redrawn. initialize must run before any touch
 * or draw, because it sets the view, bitmap size, bounds checker and detector. Animations change
 * currZoomRect on a background thread, redraw through a Handler, and report their end to
 * OnFinishZoom.
 */
package com.alreno.fisheyelens.Share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.fisheyelens.Utils.FromScanner.BoundsChecker;
import com.alreno.fisheyelens.Utils.FromScanner.ForTouch;
import com.alreno.fisheyelens.Utils.FromScanner.Vector2d;

import java.util.concurrent.TimeUnit;

public class Zoomer { // класс для зумирования картинки в готовом результате!

    public int id;
    private View view;
    BoundsChecker _boundsChecker;

    /**
     * Border stroke width; drawZoomedImage insets the border by half of it.
     */
    private static final float border_line_width = 10;
    /**
     * These paints are static and shared by every Zoomer; initialize recolours them white.
     */
    private static Paint borderPaint= new Paint();
    private static Paint textPaint= new Paint();
    private static int textSize = 60;
    /**
     * Label offsets from the image's top-left: centred text at x+80 with its baseline at y+58.
     */
    private static int widthText = textSize+20;
    private static int heightText = textSize-2;

    /**
     * Two slots for tracked fingers; a third finger gets no slot.
     */
    ForTouch[] touches = new ForTouch[2];
    private Rect beginRect = new Rect();
    public GestureDetector gestureDetector;
    public int bmpWidth;
    public int bmpHeight;
    /**
     * Source window in bitmap pixels; volatile because animation threads write it while the UI
     * thread draws it.
     */
    public volatile RectF currZoomRect = new RectF();
    private float currentZoomRatio;
    private Vector2d zoomFocus = new Vector2d();
    /**
     * The same window scaled to another bitmap's size, used for one draw after
     * draw_high_quality_bitmap.
     */
    public volatile RectF hqZoomRect = new RectF();
    public volatile boolean start_draw_hq_image;

    private OnFinishZoom finish_zoom_listener = null;

    static {
        borderPaint.setStrokeWidth(border_line_width);
        borderPaint.setAlpha(200);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAlpha(200);
    }

    /**
     * Starts with both touch slots cleared and no zoom; initialize is still needed before use.
     */
    public Zoomer() {
        for(int i = 0; i < touches.length; i++){
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }

        isZoomed = false;
        inZoomProcess = false;

        start_draw_hq_image = false;
    }

    public void setOnFinishZoomListener(OnFinishZoom listener){
        finish_zoom_listener = listener;
    }

    public void initialize(View iview, int ibmpWidth, int ibmpHeight, BoundsChecker boundsChecker) {

        borderPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        _boundsChecker = boundsChecker;

        isZoomed = false;
        inZoomProcess = false;

        this.view = iview;
        bmpWidth = ibmpWidth;
        bmpHeight = ibmpHeight;

        // The detector is created once and kept across later initialize calls.
        if(gestureDetector==null)
            gestureDetector = new GestureDetector(iview.getContext(), new GestureListener());

        beginRect = new Rect(0, 0, view.getWidth(), view.getHeight());
        // Begins showing the whole bitmap at ratio 1.
        currZoomRect.set(0, 0, bmpWidth, bmpHeight);

        currentZoomRatio = 1;
        Log.e("TEST", "(Zoomer init2 with id = "+String.valueOf(id)+") image ratio = "+String.valueOf(((float) ibmpWidth/ibmpHeight)));
    }
    public void drawZoomedImage(Bitmap bmp, Canvas canvas, RectF borderRect, RectF rectIV){
        // The high-quality window is used for one frame only; clearing the flag sends the next
        // draw back to currZoomRect.
        if(start_draw_hq_image){
            start_draw_hq_image = false;
            intZoomRect.set((int)hqZoomRect.left, (int)hqZoomRect.top, (int)hqZoomRect.right, (int)hqZoomRect.bottom);
        }
        else {
            intZoomRect.set((int) currZoomRect.left, (int) currZoomRect.top, (int) currZoomRect.right, (int) currZoomRect.bottom);
        }
        // Copies the integer window of bmp into rectIV, stretching it to fill.
        canvas.drawBitmap(bmp, intZoomRect, rectIV, null);
        border_rect.set(borderRect);
        // Pulls top and bottom in by half the stroke so the stroke is not clipped at the edges.
        border_rect.top+=border_line_width*0.5f; border_rect.bottom-=border_line_width*0.5f;
        canvas.drawRect(border_rect, borderPaint);
        // Label is bitmap width over window width, cut to five characters: a 1000-wide bitmap with
        // a 300-wide window gives "x3.3333333", shown as "x3.33".
        String textForDraw = "x".concat(String.valueOf((float)bmp.getWidth()/currZoomRect.width()));
        canvas.drawText(textForDraw.substring(0, Math.min(5, textForDraw.length())),rectIV.left + widthText, rectIV.top + heightText, textPaint);
    }
    public void draw_high_quality_bitmap(View curr_view, int ibmpWidth, int ibmpHeight){
        start_draw_hq_image = true;
        // Maps the window onto a bitmap of another size: going from 800 to 3200 wide gives scaleX
        // 4, so a left edge of 100 becomes 400.
        float scaleX = (float)ibmpWidth/bmpWidth;
        float scaleY = (float)ibmpHeight/bmpHeight;
        hqZoomRect.set(currZoomRect.left*scaleX, currZoomRect.top*scaleY, currZoomRect.right*scaleX, currZoomRect.bottom*scaleY);
        curr_view.invalidate();
    }

    /**
     * Message 0 invalidates the view on the looper thread this Handler was created on, so
     * animation threads never call invalidate themselves.
     */
    Handler handlerAnimation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    view.invalidate();
                    break;
                default:break;
            }
        }
    };
    //This method is needed for animated zooming by double-clicking
    public void animationZoomPlus(
            final float touchPosX,
            final float touchPosY,
            final int screenwidthImageView,
            final int screenheightImageView,
            Vector2d origin_of_angle_LSC,
            final int zoomRatio){

        // Marks an animation as running, so a touch-up during it only redraws and leaves the
        // finish report to the animation.
        inZoomProcess = true;
        zoomFocus.setV(touchPosX, touchPosY);
        currentZoomRatio = zoomRatio;
        // Converts the tap from view pixels, relative to the image's origin, to bitmap pixels: an
        // 800-wide bitmap shown 400 wide turns a tap 100 px right of the origin into x 200, the
        // target centre.
        float offsetX = (touchPosX - origin_of_angle_LSC.x);
        float offsetY = (touchPosY - origin_of_angle_LSC.y);
        touchZoom.setV(((float)bmpWidth)*offsetX/screenwidthImageView, ((float)bmpHeight)*offsetY/screenheightImageView);
        isZoomed = true;
        // The animation runs on its own thread, so finish_zoom_listener is called from that thread
        // here.
        new Thread(new Runnable() {

            public void run() {
                long tCurr = 0;
                long MAX_TIME = 150;
                long deltaT = 1;
                long N = MAX_TIME/deltaT;
                float lenX_Beg = currZoomRect.width();
                float lenY_Beg = currZoomRect.height();
                // lenX_End is a half-width: the final window spans touchZoom ± lenX_End, so from
                // the full 800-wide image at ratio 10 it ends 160 wide, a 5x zoom.
                float lenX_End = lenX_Beg / currentZoomRatio;
                float lenY_End = lenY_Beg / currentZoomRatio;

                // correct touch ZOOM
                if(touchZoom.x + lenX_End > bmpWidth)
                    touchZoom.x = bmpWidth - lenX_End;
                // With the check above, moves the centre so the window stays inside the bitmap;
                // with lenX_End 80 on an 800-wide bitmap, a centre at 30 becomes 80 and one at 790
                // becomes 720.
                if(touchZoom.x - lenX_End < 0)
                    touchZoom.x = lenX_End;

                if(touchZoom.y + lenY_End > bmpHeight)
                    touchZoom.y = bmpHeight - lenY_End;
                if(touchZoom.y - lenY_End < 0)
                    touchZoom.y = lenY_End;

                // Per-step edge moves over N = 150 steps, measured from the full image, so after N
                // steps left reaches touchZoom.x - lenX_End and right reaches touchZoom.x +
                // lenX_End.
                float dx_Left = (touchZoom.x - lenX_End)/N;
                float dx_Right = (bmpWidth - (touchZoom.x + lenX_End))/N;

                float dy_Top = (touchZoom.y - lenY_End)/N;
                float dy_Bottom = (bmpHeight - (touchZoom.y + lenY_End))/N;

                // 150 iterations of a 1 ms sleep, each posting a redraw; real duration depends on
                // scheduling.
                while (tCurr < MAX_TIME) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(deltaT);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    currZoomRect.left += dx_Left;
                    currZoomRect.right -= dx_Right;
                    currZoomRect.top += dy_Top;
                    currZoomRect.bottom -= dy_Bottom;

                    tCurr+=deltaT;

                    handlerAnimation.sendEmptyMessage(0);
                }
                // Snaps to the exact integer target edges, removing float drift from the
                // accumulated steps.
                currZoomRect.left = (int)(touchZoom.x - lenX_End);
                currZoomRect.right = (int)(touchZoom.x + lenX_End);
                currZoomRect.top = (int)(touchZoom.y - lenY_End);
                currZoomRect.bottom = (int)(touchZoom.y + lenY_End);

                inZoomProcess = false;

                if(finish_zoom_listener!=null)
                    finish_zoom_listener.onFinish();

            }
        }).start();
    }

    public void setDeltaZoom(float koeff_scale){
        // Current magnification as bitmap width over window width.
        float curr_scale = ((float) bmpWidth) / currZoomRect.width();
        // Adds the pinch change rather than multiplying: at scale 2 with factor 1.1 the target is
        // 2.1, giving a new width of about 381 px on an 800-wide bitmap.
        float target_scale = curr_scale + (koeff_scale - 1);
        boolean flag = false;
        boolean isLeftFin = false;
        boolean isRightFin = false;
        boolean isTopFin = false;
        boolean isBottomFin = false;

        float new_width = ((float)bmpWidth)/target_scale;
        // Height follows the image aspect ratio from the BoundsChecker, keeping the window's
        // shape.
        float new_height = (1/_boundsChecker.arImage)*new_width;

        // Half the size change goes to each side, so the window stays centred.
        float d_w_2 = (currZoomRect.width() - new_width)/2;
        float d_h_2 = (currZoomRect.height() - new_height)/2;

        if (koeff_scale > 1) { // zoom +
            // Zooming in stops once the window is a tenth of the bitmap width or narrower, about
            // 10x.
            if(currZoomRect.width()>bmpWidth/10) {
                currZoomRect.left += d_w_2;
                currZoomRect.right -= d_w_2;
                currZoomRect.top += d_h_2;
                currZoomRect.bottom -= d_h_2;
                isZoomed = true;
            }
        } else { // zoom -
            currZoomRect.left += d_w_2;
            currZoomRect.right -= d_w_2;
            currZoomRect.top += d_h_2;
            currZoomRect.bottom -= d_h_2;

            // Each edge still inside the bitmap sets flag; an edge at or past the border is marked
            // finished.
            if(currZoomRect.left>0) { flag = true; }
            else { isLeftFin = true; }
            if(currZoomRect.right<bmpWidth) { flag = true; }
            else { isRightFin = true; }
            if(currZoomRect.top>0) { flag = true; }
            else {  isTopFin = true; }
            if(currZoomRect.bottom<bmpHeight) { flag = true; }
            else { isBottomFin = true; }

            // Resets to the whole image when no edge is inside or both edges on one axis reached
            // the border, so zooming out cannot grow the window past the bitmap.
            if(!flag || (isTopFin && isBottomFin) || (isLeftFin && isRightFin)) {
                isZoomed = false;
                currZoomRect.left = 0; currZoomRect.right = bmpWidth;
                currZoomRect.top = 0; currZoomRect.bottom = bmpHeight;
            }
        }
    }
    public void setDeltaZoom(ForTouch currentTouch, Vector2d middle, Vector2d newPos){
        // Scale factor is the finger's distance from the midpoint now over before: 100 px before
        // and 110 now gives 1.1.
        float koeff_scale = (newPos.distance(middle))/
                (currentTouch.oldTouchPos.distance(middle));
        setDeltaZoom(koeff_scale);

        // Stores the finger's movement for the bounds checker and makes the new position the
        // reference for the next move.
        currentTouch.deltaTranslation.setV(newPos.subtract(currentTouch.oldTouchPos));
        currentTouch.oldTouchPos.setV(newPos);
    }


    public void animationZoomMinus(){
        // Zoom-out animation, using the same thread and handler scheme as zooming in.
        inZoomProcess = true;
        new Thread(new Runnable() {

            public void run() {
                long tCurr = 0;
                long MAX_TIME = 150;
                long deltaT = 1;
                long N = MAX_TIME/deltaT;
                // Each edge moves outward by one 150th of its distance to the border per step, so
                // after N steps the window covers the bitmap.
                float dx_Left = currZoomRect.left/N;
                float dx_Right = (bmpWidth - currZoomRect.right)/N;

                float dy_Top = currZoomRect.top/N;
                float dy_Bottom = (bmpHeight - currZoomRect.bottom)/N;

                while (tCurr < MAX_TIME) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(deltaT);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    currZoomRect.left -= dx_Left;
                    currZoomRect.right += dx_Right;
                    currZoomRect.top -= dy_Top;
                    currZoomRect.bottom += dy_Bottom;

                    tCurr+=deltaT;

                    handlerAnimation.sendEmptyMessage(0);
                }
                // Snaps to the full bitmap and clears both zoom flags before the listener is
                // notified.
                setDefaultPars();

                if(finish_zoom_listener!=null)
                    finish_zoom_listener.onFinish();

            }
        }).start();
    }

    public boolean isZoomed;
    /**
     * volatile because animation threads clear it while touch handling reads it.
     */
    public volatile boolean inZoomProcess;

    public void setDefaultPars(){
        currZoomRect.left = 0;
        currZoomRect.right = bmpWidth;
        currZoomRect.top = 0;
        currZoomRect.bottom = bmpHeight;
        isZoomed = false;
        inZoomProcess = false;
    }

    public void moveZoomRect(Vector2d dr){
        // The offset is negated, so dragging the content right moves the window left in the
        // bitmap.
        currZoomRect.offset(-dr.x, -dr.y);
    }
    /**
     * Reused on every draw so drawZoomedImage does not allocate.
     */
    Rect intZoomRect = new Rect();
    RectF border_rect = new RectF();
    //------ДЛЯ СВАЙПОВ--------
    Vector2d newPos = new Vector2d();
    /**
     * Midpoint of the active fingers in view pixels, used as the pinch centre.
     */
    Vector2d middlePoint = new Vector2d();
    public boolean touchListener_forSampleZoom(MotionEvent event, BoundsChecker _boundsChecker){
        int countTouches = event.getPointerCount();
        int currentIndex = event.getActionIndex();

        // The detector sees every event first so it can spot double taps; the switch then handles
        // pinch and pan.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:{
                twofinger = false;
                touches[0].index = currentIndex;
                touches[0].isActive = true;
                touches[0].startTimeTouch = System.currentTimeMillis();

                // With one finger down, the midpoint is that finger's position.
                middlePoint.setV(event.getX(currentIndex), event.getY(currentIndex));

                touches[0].oldTouchPos.setV(event.getX(currentIndex), event.getY(currentIndex));
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN:{
                for (int i = 0; i < touches.length; i++){
                    if(!touches[i].isActive) {
                        // When the new pointer takes index 0, the finger already down shifts to
                        // index 1, so slot 1 is updated to follow it.
                        if(currentIndex==0)
                            touches[1].index = 1;
                        touches[i].index = currentIndex;
                        touches[i].isActive = true;
                        touches[i].startTimeTouch = System.currentTimeMillis();
                        touches[i].oldTouchPos.setV(event.getX(currentIndex), event.getY(currentIndex));
                        break;
                    }
                }
                twofinger = true;
                // Averages the stored point with the new finger; with one finger down before, this
                // is their midpoint.
                middlePoint.add(event.getX(currentIndex), event.getY(currentIndex));
                middlePoint.divideScalar(2);
            }
            break;
            case MotionEvent.ACTION_POINTER_UP:{
                for (int i = 0; i < touches.length; i++){
                    if(touches[i].index == currentIndex){
                        touches[i].clearValues();
                        // Lifting pointer 0 shifts the remaining finger to index 0, so slot 1
                        // follows it.
                        if(currentIndex==0)
                            touches[1].index = 0;
                        break;
                    }
                }
                view.invalidate();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                for (int i = 0; i < touches.length; i++) {
                    if (touches[i].isActive && touches[i].canTouchMove) {
                        // With several pointers each tracked finger applies its own pinch step,
                        // then the bounds checker adjusts the window and its shift.
                        if (countTouches > 1) {
                            newPos.setV(event.getX(touches[i].index), event.getY(touches[i].index));
                            setDeltaZoom(touches[i], middlePoint, newPos);

                            _boundsChecker.checkZoomRect(currZoomRect, touches[i].deltaTranslation); // сразу проверка и сдвиги под границы!
                            view.invalidate();
                        }
                        else {
                            newPos.setV(event.getX(touches[i].index), event.getY(touches[i].index));
                            touches[i].deltaTranslation.setV(newPos.subtract(touches[i].oldTouchPos));
                            // Panning only applies while zoomed; otherwise oldTouchPos is not
                            // advanced.
                            if (isZoomed) {
                                // Converts a drag from view to bitmap pixels: a 200-wide window on
                                // an image shown 1000 wide gives factor 0.2, so a 50 px drag moves
                                // 10 bitmap px.
                                touches[i].deltaTranslation.multiplyScalar(currZoomRect.width() / _boundsChecker.widthImageInView,
                                        currZoomRect.height() / _boundsChecker.heightImageInView);
                                moveZoomRect(touches[i].deltaTranslation);
                                _boundsChecker.checkZoomRect(currZoomRect, touches[i].deltaTranslation); // сразу проверка и сдвиги под границы!

                                touches[i].oldTouchPos.setV(newPos);
                                view.invalidate();
                            }
                        }
                    }
                }
                // Recomputes the pinch centre from stored positions of moving fingers; max(...,1)
                // avoids dividing by zero when none are active.
                middlePoint.setV(0, 0);
                int active_touches = 0;
                for (int i = 0; i < touches.length; i++){
                    if(touches[i].isActive && touches[i].canTouchMove) {
                        middlePoint.add(touches[i].oldTouchPos);
                        active_touches++;
                    }
                }
                middlePoint.divideScalar(Math.max(active_touches, 1));
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (touches[0].isActive) {
                    touches[0].clearValues();
                }
                if (touches[1].isActive) {
                    touches[1].clearValues();
                }
                if (twofinger) {
                    twofinger = false;
                }
                // With no animation running the gesture is over, so the listener is told and the
                // switch ends without another redraw; during an animation only a redraw is
                // requested.
                if (!inZoomProcess) {
                    if(finish_zoom_listener!=null)
                        finish_zoom_listener.onFinish();
                    break;
                }
                view.invalidate();
            }
            break;
            // Unhandled actions are reported as not consumed.
            default:
                return false;
        }
        return true;
    }
    private boolean twofinger = false;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down keeps the detector receiving the event sequence, which
            // double-tap detection needs.
            return true;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap toggles: when zoomed, animate back to the full image; otherwise zoom in
            // at the tap with ratio 10.
            if (isZoomed)
                animationZoomMinus();
            else
                animationZoomPlus(e.getX(), e.getY(), _boundsChecker.widthImageInView,
                        _boundsChecker.heightImageInView, _boundsChecker.angleLSC.origin, 10);
            return true;
        }
    }

    /**
     * Target window centre in bitmap pixels, set from the tap and clamped on the animation thread.
     */
    private Vector2d touchZoom = new Vector2d();


    /**
     * Called when a touch gesture ends with no animation running and when either zoom animation
     * completes.
     */
    public interface OnFinishZoom{
        void onFinish();
    }
}
