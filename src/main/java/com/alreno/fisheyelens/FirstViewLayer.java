/*
 * Draws an overlay above the camera preview and turns touches on it into focus or distortion
 * actions. onDraw paints the last tap-focus square, then, when the shared FisheyeFilter.parameters
 * describe a circular rather than full-frame image, an optional background bitmap outside the
 * circle, the circle outline and a radial vignette. A tap sends a focus rectangle in -1000..1000
 * camera coordinates to CameraUtils and draws a matching square in view pixels. A horizontal drag
 * reports a distortion change to the OnScrollChangeListener and moves a value indicator, which
 * fades out on release. setOnScrollChangeListener must run before any drag or release, because the
 * indicator it stores is used without a null check.
 */
package com.alreno.fisheyelens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.Utils.AnimationUtils;
import com.alreno.fisheyelens.Utils.CameraUtils;
import com.alreno.fisheyelens.Utils.FromScanner.Vector2d;

public class FirstViewLayer extends View implements View.OnTouchListener {
    /**
     * Written from getWidth/getHeight on every onDraw; being static, the last instance drawn sets
     * them for all.
     */
    public static float w, h;

    /**
     * Builds every paint, path and the background bitmap once so onDraw allocates nothing, then
     * registers the view as its own touch listener.
     */
    public FirstViewLayer(Context context, AttributeSet atts)
    {   super(context, atts);

        vignette_paint = new Paint();
        vignette_paint.setAntiAlias(true);

        paintForFocusArea = new Paint();
        paintForFocusArea.setColor(0xEED7D7D7);
        paintForFocusArea.setStyle(Paint.Style.STROKE);
        paintForFocusArea.setStrokeWidth(2);

        circle_paint = new Paint();
        circle_paint.setColor(Color.WHITE);
        circle_paint.setStyle(Paint.Style.STROKE);
        // setColor in draw_filter_info replaces the whole ARGB value, so the alpha of 100 set
        // below lasts only until the first draw.
        circle_paint.setStrokeWidth(circle_width);
        circle_paint.setAntiAlias(true);
        circle_paint.setAlpha(100);

        black_paint = new Paint();
        black_paint.setColor(Color.BLACK);

        // The two bar rectangles are created once and reset on each draw_transparent_bcg call.
        for (int i=0; i<out_rects.length; i++)
            out_rects[i] = new RectF();

        transparent_path_paint = new Paint();
        circle_path = new Path();

        // detect scroll events
        mDetector = new GestureDetectorCompat(this.getContext(), new MyGestureListener());

        // detect touch: focus event
        haveTouch = false;

        BitmapFactory.Options import_options = new BitmapFactory.Options();
        // inSampleSize 1 decodes the bitmap at full resolution; inMutable makes the returned
        // bitmap editable.
        import_options.inMutable=true;
        import_options.inSampleSize = 1;
        transparent_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bcg_transparent, import_options); // read original picture
        // REPEAT in both directions tiles the bitmap across any area this paint fills.
        transparent_path_paint.setShader(new BitmapShader(transparent_bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        setOnTouchListener(this);
    }

    /**
     * Rebuilds the vignette shader under lock_vignette so onDraw never reads a half-updated paint;
     * a failure is printed and the old shader stays.
     */
    public void setNewFiltersPars() {
        synchronized (lock_vignette) {
            try {
                update_vignette_pars();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // postInvalidate rather than invalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    public void setOnScrollChangeListener(OnScrollChangeListener callback, RelativeLayout custom_seek_bar_indicator) {
        sb_indicator = custom_seek_bar_indicator;
        // The indicator's first child must be a TextView, or the cast throws ClassCastException.
        sb_indicator_progress = (TextView) sb_indicator.getChildAt(0);

        scrollListener = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        w=getWidth();
        h=getHeight();
        // touchArea is set together with haveTouch in setHaveTouch, so it is non-null whenever
        // this branch runs.
        if(haveTouch) canvas.drawRect(touchArea.left, touchArea.top, touchArea.right, touchArea.bottom, paintForFocusArea);

        synchronized (lock_pars) {
            draw_filter_info(canvas);
        }
    }

    private void draw_filter_info(Canvas canvas) {
        // Radius 1.0 touches the shorter sides: on a 1080x1920 view, 1.0 × 0.5 × 1080 = 540 px.
        float circle_r = FisheyeFilter.parameters.fisheye_radius * 0.5f * (float)Math.min(getWidth(), getHeight());

        // A full-frame image has no circle, so nothing below is drawn.
        if (FisheyeFilter.parameters != null && !FisheyeFilter.parameters.is_full_frame) {
            // draw transparent bcg:
            canvas.save();
            if (FisheyeFilter.parameters.bcg_mode == FisheyeFilter.pars_struct.BCG_MODE.TRANSPARENT)
                draw_transparent_bcg(canvas, circle_r);
            canvas.restore();
            // draw circle:
            circle_paint.setColor(FisheyeFilter.parameters.bcg_color);
            canvas.drawCircle(getWidth() * 0.5f, getHeight() * 0.5f, circle_r, circle_paint);


            // draw vignette:
            synchronized (lock_vignette) {
                // vignette_paint is null after a failed update_vignette_pars, in which case the
                // vignette is skipped.
                if (vignette_paint != null)
                    canvas.drawCircle(getWidth() * 0.5f, getHeight() * 0.5f, circle_r, vignette_paint);
            }
        }
    }

    /**
     * Weights start by t and end by 1−t, so t=1 returns start and t=0 returns end; e.g. start 0,
     * end 1, t 0.25 gives 0.75.
     */
    private float linear_distr(float start, float end, float t) {
        return t * start + (1 - t) * end;
    }

    /**
     * Blends each ARGB channel with linear_distr and truncates back to 0..255, so t=1 yields
     * from_color and t=0 yields to_color.
     */
    private int mix(int from_color, int to_color, float t) {
        float from_r = Color.red(from_color) / 255.f;
        float from_g = Color.green(from_color) / 255.f;
        float from_b = Color.blue(from_color) / 255.f;
        float from_a = Color.alpha(from_color) / 255.f;

        float to_r = Color.red(to_color) / 255.f;
        float to_g = Color.green(to_color) / 255.f;
        float to_b = Color.blue(to_color) / 255.f;
        float to_a = Color.alpha(to_color) / 255.f;

        return Color.argb((int) (linear_distr(from_a, to_a, t) * 255),
                          (int) (linear_distr(from_r, to_r, t) * 255),
                          (int) (linear_distr(from_g, to_g, t) * 255),
                          (int) (linear_distr(from_b, to_b, t) * 255));
    }

    /**
     * Maps a normalized radius t to a vignette color: transparent up to start_fog = d(1−g), then
     * rising to bcg_color at t = d. With d=1 and g=0.2, start_fog is 0.8; t=0.9 gives fog_param
     * 0.5, then sqrt(1−0.25) ≈ 0.866, so mix returns about 13% of bcg_color. At t=1 fog_param is 0
     * and the full bcg_color results.
     */
    private int vignette_function(float distortion_radius, float gradient_radius, float t) {
        int result_color = 0;
        float start_fog = distortion_radius - distortion_radius * gradient_radius;
        if (t > start_fog) {
            float fog_param = (distortion_radius - t) * (1 / (distortion_radius * gradient_radius));
            fog_param = (float) Math.sqrt(1.0 - (1.0 - fog_param) * (1.0 - fog_param));
            result_color = mix(0x00000000, FisheyeFilter.parameters.bcg_color, fog_param);
        }

        return result_color;
    }

    /**
     * Samples vignette_function at 40 evenly spaced offsets from 0 to 1 (step 1/39) and turns them
     * into a RadialGradient centered on the view with the fisheye circle's radius. The view size
     * is read here, so a call made before layout gives a radius of 0, which the RadialGradient
     * constructor rejects with an exception.
     */
    public void update_vignette_pars() {
        float gradient_radius = FisheyeFilter.parameters.gradient_radius;
        int steps_amount = 40;
        int color_steps[] = new int[steps_amount];
        float offset_steps[] = new float[color_steps.length];
        float step = 1.0f / (float) (color_steps.length - 1);
        for (int i = 0; i < color_steps.length; i++) {
            offset_steps[i] = i * step;
            color_steps[i] = vignette_function(1.0f, gradient_radius, offset_steps[i]);
        }
        float circle_r = FisheyeFilter.parameters.fisheye_radius * 0.5f * (float) Math.min(getWidth(), getHeight());
        Shader vignette;
        try {
            vignette = new RadialGradient(0.5f * getWidth(), 0.5f * getHeight(), circle_r, color_steps, offset_steps, Shader.TileMode.CLAMP);
        }catch (Exception e) {
            e.printStackTrace();
            // With a null paint, draw_filter_info skips the vignette until an update succeeds.
            vignette_paint = null;
            return;
        }
        // Recreates the paint when an earlier failure left it null.
        if (vignette_paint == null) { vignette_paint = new Paint(); vignette_paint.setAntiAlias(true); }
        vignette_paint.setShader(vignette);
        // Stores the square bounding the fisheye circle, side 2·circle_r, centered in the view.
        vignette_rect.set(0.5f * (getWidth() - 2 * circle_r), 0.5f * (getHeight() - 2 * circle_r),
                0.5f * (getWidth() + 2 * circle_r), 0.5f * (getHeight() + 2 * circle_r));
    }

    /**
     * Clips the canvas to everything outside the circle, draws the background bitmap once from the
     * origin, and then draws black bars when a square area is requested. The scale makes the
     * bitmap's shorter side match the view's longer side, e.g. 512x512 on 1080x1920 gives 1920/512
     * = 3.75. The caller's save/restore removes the clip afterward.
     */
    private void draw_transparent_bcg(Canvas canvas, float circle_r) {
        circle_path.reset();
        circle_path.addCircle(getWidth() * 0.5f, getHeight() * 0.5f, circle_r, Path.Direction.CW);
        canvas.clipPath(circle_path, Region.Op.DIFFERENCE);

        float scale_coeff = (float) Math.max(getWidth(), getHeight()) / (float) Math.min(transparent_bmp.getWidth(), transparent_bmp.getHeight());
        identity_matrix.reset();
        identity_matrix.postScale(scale_coeff, scale_coeff);
        canvas.drawBitmap(transparent_bmp, identity_matrix, null);

        if (FisheyeFilter.parameters.is_square_area) {
            // Bars fill the margins beside the centered square. On 1920x1080, left_offset is 420
            // and right_offset is 1500, so the bars span x 0..420 and 1500..1920.
            if (getWidth() > getHeight()) {
                float left_offset = 0.5f * (getWidth() - getHeight());
                float right_offset = left_offset + getHeight();
                out_rects[0].set(0, 0, left_offset, getHeight());
                out_rects[1].set(right_offset, 0, getWidth(), getHeight());
            } else {
                float left_offset = 0.5f * (getHeight() - getWidth());
                float right_offset = left_offset + getWidth();
                out_rects[0].set(0, 0, getWidth(), left_offset);
                out_rects[1].set(0, right_offset, getWidth(), getHeight());
            }
            for (int i=0; i<out_rects.length; i++)
                canvas.drawRect(out_rects[i], black_paint);
        }
    }

    /**
     * Resets the focus square to opaque white and hides it; invalidate requires the UI thread.
     */
    public void releaseSquareIndicator() {
        setColorFocusRect(0xffffffff);
        setHaveTouch(false, new Rect(0, 0, 0, 0));

        invalidate();
    }

    public void setHaveTouch(boolean val, Rect rect) {
        this.haveTouch = val;
        this.touchArea = rect;
    }

    public void setColorFocusRect(int icolor) { this.paintForFocusArea.setColor(icolor); }


    /**
     * Every event reaches the gesture detector first, so its onScroll can clear canStartAutoFocus
     * before ACTION_UP is handled here. Only DOWN and UP return true.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mDetector.onTouchEvent(event);
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts as a possible tap; any scroll during it turns it into a
                // drag.
                canStartAutoFocus = true;
                startScroll = false;
                break;
            case MotionEvent.ACTION_UP:
                if (canStartAutoFocus) {
                    // The same touch point is converted twice: into camera driver coordinates for
                    // focusing and into view pixels for the drawn square.
                    CameraUtils.doTouchFocus(calculateFocusArea(event.getX(), event.getY()));
                    setHaveTouch(true, calculateDrawArea(event.getX(), event.getY()));
                    invalidate();
                } else {
                    // A zero delta with finished=true tells the listener that the drag has ended.
                    if(scrollListener!=null) scrollListener.OnScroll(0, 0, 0, true);

                    sb_indicator.startAnimation(AnimationUtils.fadeOut(300, false));
                    // The listener makes the indicator INVISIBLE once the fade ends, so it stays
                    // hidden instead of reappearing when the animation is cleared.
                    sb_indicator.getAnimation().setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            sb_indicator.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                }
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * Builds a square with a side of width/7, centered on the touch, and shifts it to keep a 5 px
     * margin inside the view. With width 1050 the side is 150; a touch at x=30 gives left −45,
     * offset 50, so the result is left 5, right 155.
     */
    private Rect calculateDrawArea(float x, float y) {
        float width_focus_area_preview_SC = getWidth() / 7f;
        Rect targetRect = new Rect(
                (int) (x - 0.5f * width_focus_area_preview_SC),
                (int) (y - 0.5f * width_focus_area_preview_SC),
                (int) (0.5f * width_focus_area_preview_SC + x),
                (int) (0.5f * width_focus_area_preview_SC + y));

        int offset=5;
        if(targetRect.left<0 ) {
            offset = Math.abs(targetRect.left) + 5;
            targetRect.set(targetRect.left+offset, targetRect.top,
                    targetRect.right+offset, targetRect.bottom);
        }
        if(targetRect.right>getWidth()) {
            offset = Math.abs(targetRect.right)-getWidth() + 5;
            targetRect.set(targetRect.left-offset, targetRect.top,
                    targetRect.right-offset, targetRect.bottom);
        }

        if(targetRect.top<0 ) {
            offset = Math.abs(targetRect.top)+5;
            targetRect.set(targetRect.left, targetRect.top+offset,
                    targetRect.right, targetRect.bottom+offset);
        }
        if(targetRect.bottom>getHeight()) {
            offset = Math.abs(targetRect.bottom)-getHeight() + 5;
            targetRect.set(targetRect.left, targetRect.top-offset,
                    targetRect.right, targetRect.bottom-offset);
        }

        return targetRect;
    }

    /**
     * Maps view pixels to a −1000..1000 space with the view center at 0. The side uses scaleX on
     * both axes, so the area is square in driver units. For a touch at the center of 1080x1920,
     * the side is 154.29 × 1.852 ≈ 285.7, which gives left and top −142 after truncation and right
     * and bottom 143.
     */
    private Rect calculateFocusArea(float x, float y) {
        float width_focus_area_preview_SC = getWidth() / 7f;

        float scaleX = 2000.0f / ((float) getWidth());
        float scaleY = 2000.0f / ((float) getHeight());
        Vector2d originOfFocusCS = new Vector2d(0.5f * getWidth(), 0.5f * getHeight());

        float width_focus_area_in_focus_SC = width_focus_area_preview_SC*scaleX;
        float x_f = (x - originOfFocusCS.x)*scaleX;
        float y_f = (y - originOfFocusCS.y)*scaleY;

        int left =  (int) (x_f - (width_focus_area_in_focus_SC*0.5f));
        int top =   (int) (y_f - (width_focus_area_in_focus_SC*0.5f));
        int right = left + (int) width_focus_area_in_focus_SC;
        int bottom = top + (int) width_focus_area_in_focus_SC;
        // rect of the touch area in camera driver coordinates, shifted back inside the range -1000..1000
        Rect targetRect = new Rect(left, top, right, bottom);

        int offset=5;
        // A touch at x=0 gives x_f −1000 and left −1142; offset 1142−1000+5 = 147 moves the rect
        // to −995..−710.
        if(targetRect.left<-1000 ) {
            offset = Math.abs(targetRect.left) - 1000 + 5;
            targetRect.set(targetRect.left+offset, targetRect.top,
                    targetRect.right+offset, targetRect.bottom);
        }
        if(targetRect.right>1000) {
            offset = Math.abs(targetRect.right)-1000 + 5;
            targetRect.set(targetRect.left-offset, targetRect.top,
                    targetRect.right-offset, targetRect.bottom);
        }

        if(targetRect.top<-1000 ) {
            offset = Math.abs(targetRect.top) - 1000 + 5;
            targetRect.set(targetRect.left, targetRect.top+offset,
                    targetRect.right, targetRect.bottom+offset);
        }
        if(targetRect.bottom>1000) {
            offset = Math.abs(targetRect.bottom)-1000 + 5;
            targetRect.set(targetRect.left, targetRect.top-offset,
                    targetRect.right, targetRect.bottom-offset);
        }

        return targetRect;
    }

    /**
     * Translates horizontal drags into distortion changes and positions the floating indicator.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Uses the total displacement from the gesture's first event, not the per-step
            // distanceX, so dt is cumulative for the whole drag.
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();

            // A drag across 35% of the shorter side equals 1.0; on a 1080 px side, 378 px, so a
            // 189 px drag gives dt 0.5.
            float dt = (dx / (0.35f * Math.min(getWidth(), getHeight())));
            float new_t = FisheyeFilter.parameters.distortion_parameter + dt;
            // Clamping affects only the displayed value: 0.8 + 0.5 shows 1.0, while the unclamped
            // dt still goes to the listener.
            if (Math.abs(new_t) > 1)
                new_t = Math.signum(new_t) * 1;

            String stringValue = String.valueOf(new_t);
            // Keeps at most four characters, e.g. "0.5345" shows as "0.53" and "-0.25" as "-0.2".
            String ret_str = stringValue.substring(0, Math.min(4, stringValue.length()));
            sb_indicator_progress.setText(ret_str);
            if (sb_indicator.getVisibility() != View.VISIBLE)
                sb_indicator.setVisibility(View.VISIBLE);
            sb_indicator.setX(e2.getX() - 0.5f * sb_indicator.getWidth());
            // The vertical position is set once per drag, two indicator heights above the first
            // move point; after that it follows only X.
            if (!startScroll) {
                startScroll = true;
                sb_indicator.setY(e2.getY() - sb_indicator.getHeight()*2);
            }

            if(scrollListener!=null) scrollListener.OnScroll(dt, dx, dy, false);

            // Any scroll cancels the tap-focus for this gesture.
            canStartAutoFocus = false;
            return true;
        }
    }


    private boolean haveTouch=false;
    private Rect touchArea;
    private Paint paintForFocusArea;

    /**
     * Reset on each ACTION_DOWN and set by the first onScroll of a drag.
     */
    private volatile boolean startScroll;
    boolean canStartAutoFocus;

    /**
     * Held by onDraw while it reads the shared filter parameters.
     */
    private Object lock_pars = new Object();

    private Paint circle_paint;
    public static final int circle_width=8;

    private Bitmap transparent_bmp = null;

    /**
     * Reset and rescaled on each background draw, so it carries no state between frames.
     */
    Matrix identity_matrix = new Matrix();
    Paint black_paint;
    private Path circle_path;
    private Paint transparent_path_paint;

    private RectF vignette_rect = new RectF();
    private Paint vignette_paint;
    /**
     * Index 0 is the left or top bar and index 1 the right or bottom bar.
     */
    RectF[] out_rects = new RectF[2];

    /**
     * Guards vignette_paint and its shader between setNewFiltersPars and onDraw.
     */
    private Object lock_vignette = new Object();

    private OnScrollChangeListener scrollListener=null;

    private GestureDetectorCompat mDetector;

    private RelativeLayout sb_indicator;
    private TextView sb_indicator_progress;


    /**
     * dt is the scaled horizontal drag, dx and dy the raw pixel displacement from the gesture
     * start; finished is true once at release, with zeros.
     */
    public interface OnScrollChangeListener {
        void OnScroll(float dt, float dx, float dy, boolean finished);
    }

}
