/*
 * Square Android view that plots a lens distortion curve over a unit square scaled to the view,
 * and lets the user drag control nodes to reshape it. Each draw reads the mode and parameters from
 * the static FisheyeFilter.parameters and samples the matching FisheyeFunctions curve. As nodes
 * move, the new parameters go to FilterManager.mFilter. Setup that needs pixel sizes waits for the
 * first onDraw. Arbitrary-mode node positions are stored in SettingsManager as fractions of the
 * view size and written back on release or on a visibility change, while a listener hears when a
 * drag starts, each step and when it stops.
 */
package com.alreno.fisheyelens.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.fisheyelens.FilterManager;
import com.alreno.fisheyelens.FisheyeFunctions;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.Settings.SettingsManager;
import com.alreno.fisheyelens.StaticStrings;
import com.alreno.fisheyelens.Utils.FromScanner.Vector2d;

public class LensView extends View implements View.OnTouchListener {
    /**
     * move_coeff scales finger motion for arbitrary nodes only; critical_distance is the pixel
     * radius around a node that a touch must land in to grab it; text_default_coeff is both the
     * curve parameter of the initial spherical node and the fraction of the view width the area
     * labels span.
     */
    private static final float move_coeff = 0.5f, critical_distance = 60f, text_default_coeff = 0.5f;
    private static final int default_text_size = 80,curves_nodes_bcg_size=21,curves_nodes_size=16,cs_axes_line_size=4, number_fill_lines=5, cs_fill_lines_size=2, curve_line_width=6, middle_line_size=3, cs_nodes_size=5, curve_resolution=30;
    private static final float cs_numbers_size=20f;

    //region parameters
    private Path convex_area = new Path(), concave_area = new Path();
    /**
     * After initialization these hold pixel coordinates; the stored settings keep the hyperbolic
     * ones as fractions of width and height.
     */
    private Vector2d spherical_node, hyperbolic_nodes[] = new Vector2d[2];                //positions of nodes
    private onParametersChangeListener parsChangeListener = null;

    //region drawing
    private Paint convex_area_paint, concave_area_paint, convex_area_text_paint, concave_area_text_paint,
    axes_paint, fill_lines_paint, cs_nodes_paint, cs_numbers_paint, middle_line_paint, lens_curve_paint, curves_nodes_paint,curves_nodes_background_paint;
    Rect text_rect = new Rect();

    //region node moving
    private Vector2d start_pos;
    /**
     * Scratch vectors reused on every draw and move, so the curve loop and drag handling allocate
     * fewer objects.
     */
    Vector2d prev_p = new Vector2d(), curr_p = new Vector2d(), buf_1 = new Vector2d(), buf_2 = new Vector2d(), buf_3 = new Vector2d();
    /**
     * Set on ACTION_DOWN when the touch lands near a node; it gates every move and release step
     * until the next down.
     */
    private boolean have_to_move_node;
    /**
     * Index into hyperbolic_nodes of the node being dragged, chosen on touch down.
     */
    private int id_nearest;
    //endregion
    //endregion

    public LensView(Context context, AttributeSet attrs) {
        // Paints are built once here; the two label paints get their text size only later, in
        // dimensions_initialization, once the width is known.
        super(context, attrs);

        convex_area_text_paint = new Paint();
            convex_area_text_paint.setColor(Color.YELLOW);
            convex_area_text_paint.setAlpha(80);
        concave_area_text_paint = new Paint();
            concave_area_text_paint.setColor(Color.BLUE);
            concave_area_text_paint.setAlpha(80);
        convex_area_paint = new Paint();
            convex_area_paint.setAntiAlias(true);
            convex_area_paint.setStyle(Paint.Style.FILL);
            convex_area_paint.setColor(Color.YELLOW);
            convex_area_paint.setAlpha(30);
        concave_area_paint = new Paint();
            concave_area_paint.setAntiAlias(true);
            concave_area_paint.setStyle(Paint.Style.FILL);
            concave_area_paint.setColor(Color.BLUE);
            concave_area_paint.setAlpha(30);
        axes_paint = new Paint();
            axes_paint.setStrokeWidth(8f);
            axes_paint.setStyle(Paint.Style.STROKE);
            axes_paint.setColor(Color.WHITE);
        fill_lines_paint = new Paint();
            fill_lines_paint.setStrokeWidth(cs_fill_lines_size);
            fill_lines_paint.setStyle(Paint.Style.STROKE);
            fill_lines_paint.setColor(Color.parseColor("#88DDDDDD"));
        cs_nodes_paint = new Paint();
            cs_nodes_paint.setColor(Color.YELLOW);
            cs_nodes_paint.setStyle(Paint.Style.FILL);
        cs_numbers_paint = new Paint();
            cs_numbers_paint.setColor(Color.BLACK);
            cs_numbers_paint.setTextSize(cs_numbers_size);
        middle_line_paint = new Paint();
            middle_line_paint.setStrokeWidth(middle_line_size);
            middle_line_paint.setColor(Color.WHITE);
            middle_line_paint.setStyle(Paint.Style.STROKE);
            middle_line_paint.setPathEffect(new DashPathEffect(new float[]{20, 40}, 0));
        lens_curve_paint = new Paint();
            lens_curve_paint.setStrokeWidth(curve_line_width);
            lens_curve_paint.setStyle(Paint.Style.STROKE);
            lens_curve_paint.setColor(Color.WHITE);
        curves_nodes_paint = new Paint();
            curves_nodes_paint.setColor(Color.BLUE);
            curves_nodes_paint.setStyle(Paint.Style.FILL);
        curves_nodes_background_paint = new Paint();
            curves_nodes_background_paint.setColor(Color.WHITE);
            curves_nodes_background_paint.setStyle(Paint.Style.FILL);

        // The view handles its own touches, so every gesture goes through onTouch below.
        setOnTouchListener(this);

        initiated = false;
    }

    public void setOnParsChangeListener(onParametersChangeListener callback){
        parsChangeListener = callback;
    }

    /**
     * Forces a square: the height copies the measured width, so the unit square maps evenly and
     * spherical distances measured against the width also fit the height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

    /**
     * Set true after the first onDraw has run the size-dependent setup; clearing it makes the next
     * draw run that setup again.
     */
    public boolean initiated;
    private void dimensions_initialization(){
        try {
            // The spherical node starts on the spherical curve at t = 0.5 for the current
            // distortion_parameter, then is scaled from unit to pixel coordinates and pulled
            // within range of the center.
            spherical_node = FisheyeFunctions.sphericalCurve(text_default_coeff, FisheyeFilter.parameters.distortion_parameter);
            spherical_node.multiplyScalar(this.getWidth(), this.getHeight());
            checkSphericalNodePosition();
            read_nodes_coordinates();
        }
        catch (Exception ex){ex.printStackTrace();}

        String convex_area_text = StaticStrings.convex + " " + StaticStrings.area;
        convex_area_text_paint.setTextSize(default_text_size);
        convex_area_text_paint.getTextBounds(convex_area_text, 0, convex_area_text.length(), text_rect);
        // Measures the label at size 80 and rescales so it spans half the view width; e.g. 400 px
        // wide in a 1000 px view gives ratio 0.4, d_ratio 1.25, new size 100, so the text becomes
        // about 500 px wide.
        float current_ratio = (float) text_rect.width() / this.getWidth();
        float d_ratio = text_default_coeff / current_ratio;
        convex_area_text_paint.setTextSize(default_text_size * d_ratio);
        // Both label paints get the same size, which draw_rotated_text relies on when it measures
        // with the convex paint alone.
        concave_area_text_paint.setTextSize(default_text_size * d_ratio);
    }

    //region Reading/Writing data
    @Override
    public void setVisibility(int visibility){
        super.setVisibility(visibility);
        // Any visibility change saves the current node positions.
        write_nodes_coordinates();
    }
    /**
     * Reads the two nodes as unit-square fractions, with defaults (0.3, 0.4) and (0.6, 0.7) when
     * nothing is stored.
     */
    private void read_nodes_coordinates() {
        hyperbolic_nodes[0] = new Vector2d(SettingsManager.get_float("arbitrary node1x", 0.3f),
                SettingsManager.get_float("arbitrary node1y", 0.4f));
        hyperbolic_nodes[1] = new Vector2d(SettingsManager.get_float("arbitrary node2x", 0.6f),
                SettingsManager.get_float("arbitrary node2y", 0.7f));

        Vector2d buf= new Vector2d();
        // The hyperbolic a and b are computed from the unit coordinates, so this must run before
        // the pixel scaling below, matching how the move handler normalizes before the same
        // calculation.
        FisheyeFunctions.calculateHyperbolicParameters(hyperbolic_nodes, buf);
        FisheyeFilter.parameters.a = buf.x;
        FisheyeFilter.parameters.b = buf.y;

        for(int i=0;i<hyperbolic_nodes.length;++i)
            hyperbolic_nodes[i].multiplyScalar(this.getWidth(),this.getHeight());
    }
    /**
     * Nodes stay null until the first draw reads them, so the guard skips saving when visibility
     * changes earlier.
     */
    private void write_nodes_coordinates(){
        if(hyperbolic_nodes!=null && hyperbolic_nodes.length!=0 && hyperbolic_nodes[0]!=null && hyperbolic_nodes[1]!=null) {
            // Divides pixel positions by the view size, so saved values are fractions that
            // read_nodes_coordinates scales back.
            SettingsManager.write_float("arbitrary node1x", hyperbolic_nodes[0].x / this.getWidth());
            SettingsManager.write_float("arbitrary node1y", hyperbolic_nodes[0].y / this.getHeight());
            SettingsManager.write_float("arbitrary node2x", hyperbolic_nodes[1].x / this.getWidth());
            SettingsManager.write_float("arbitrary node2y", hyperbolic_nodes[1].y / this.getHeight());
        }
    }
    //endregion

    //region drawing
    @Override
    public void onDraw(Canvas canvas) {
        //region postponed initialization
        if(!initiated){
            // Runs here rather than in the constructor because the view has no width or height
            // until it is laid out.
            dimensions_initialization();
            // The filter may not exist yet on the first draw; when it does, it is told to refresh
            // its mode parameters.
            if(FilterManager.mFilter != null)
                FilterManager.mFilter.updateFilterModeParameters();

            initiated = true;
        }
        //endregion

        check_nodes_position();

        // Order sets the layering: grid and axes first, tinted areas and labels over them, then
        // the curve, then the nodes on top.
        draw_cs(canvas);
        draw_other_info(canvas);
        draw_curve(canvas);
        draw_curve_attributes(canvas);
    }
    private void draw_other_info(Canvas canvas){
        //region areas
        convex_area.reset();
        // Lower-left triangle under the diagonal (screen y grows downward); the next path is the
        // upper-right one.
        convex_area.moveTo(0,0);
        convex_area.lineTo(getWidth(),getHeight());
        convex_area.lineTo(0,getHeight());
        convex_area.close();
        boolean is_arbitrary_type = (FisheyeFilter.parameters.distortion_mode == FisheyeFilter.pars_struct.FisheyeType.ARBITRARY);
        // In ARBITRARY mode the two triangles swap paints, and draw_plot_text swaps their labels
        // to match.
        canvas.drawPath(convex_area, is_arbitrary_type? concave_area_paint : convex_area_paint );
        concave_area.reset();
        concave_area.moveTo(0,0);
        concave_area.lineTo(getWidth(),0);
        concave_area.lineTo(getWidth(),getHeight());
        concave_area.close();
        canvas.drawPath(concave_area, is_arbitrary_type? convex_area_paint : concave_area_paint );
        //endregion

        draw_plot_text(canvas);
    }
    private void draw_plot_text(Canvas canvas){
        boolean is_arbitrary_type = (FisheyeFilter.parameters.distortion_mode == FisheyeFilter.pars_struct.FisheyeType.ARBITRARY);
        String convex_area_text = StaticStrings.convex + " " + StaticStrings.area;
        String concave_area_text = StaticStrings.concave + " " + StaticStrings.area;
        // Label centers at (w/4, h/2) and (3w/4, h/2) fall inside the lower-left and upper-right
        // triangles respectively, and the text runs along the 45 degree diagonal.
        draw_rotated_text(canvas, is_arbitrary_type? concave_area_text : convex_area_text, getWidth()/4, getHeight()/2, 45f , is_arbitrary_type? concave_area_text_paint: convex_area_text_paint);
        draw_rotated_text(canvas, is_arbitrary_type? convex_area_text : concave_area_text, 3*getWidth()/4, getHeight()/2, 45f , is_arbitrary_type? convex_area_text_paint : concave_area_text_paint);
    }
    private void draw_rotated_text(Canvas canvas, String text, int x, int y, float rotate_degree, Paint text_paint){
        float[] src = { x, y };
        float[] dst = { 0 ,0 };

        Matrix transform_sc = new Matrix();
        // The canvas is rotated +45 degrees about the origin, so the anchor is first rotated -45
        // degrees; after the canvas rotation it lands back at (x, y).
        transform_sc.setRotate(-rotate_degree);
        transform_sc.mapPoints(dst, src);

        // Bounds come from the convex paint; both label paints share one size, so the measurement
        // fits either.
        convex_area_text_paint.getTextBounds(text, 0, text.length(), text_rect);

        canvas.save();
        canvas.rotate(rotate_degree, 0, 0);
        // Shifts left by half the text width and down by half its height in the rotated frame,
        // centering the text on the anchor.
        canvas.translate(-text_rect.width()/2, text_rect.height()/2);
        canvas.drawText(text, dst[0], dst[1], text_paint);
        canvas.restore();
    }
    private void draw_cs(Canvas canvas){
        //region mesh
        float dx = getWidth() / (float) (number_fill_lines+1);
        float x = dx;
        for (int i =0; i < number_fill_lines; ++i, x+=dx)
            canvas.drawLine(x,0 ,x,getHeight(),fill_lines_paint);

        float dy = getHeight() / (float) (number_fill_lines+1);
        float y = dy;
        for (int i =0; i < number_fill_lines; ++i,y+=dy)
            canvas.drawLine(0,y ,getWidth(),y,fill_lines_paint);
        //endregion

        //region axes
        canvas.drawLine(0,0,getWidth(),getHeight(),middle_line_paint);

            canvas.drawLine(0,0,getWidth(),0,axes_paint);
            canvas.drawLine(0,0,0,getHeight(),axes_paint);
            canvas.drawLine(0,getHeight(),getWidth(),getHeight(),axes_paint);
            canvas.drawLine(getWidth(),0,getWidth(),getHeight(),axes_paint);

        canvas.drawCircle(0,0,cs_nodes_size,cs_nodes_paint);
        canvas.drawCircle(getWidth(),0,cs_nodes_size,cs_nodes_paint);
        canvas.drawCircle(0,getHeight(),cs_nodes_size,cs_nodes_paint);
        canvas.drawCircle(getWidth(),getHeight(),cs_nodes_size,cs_nodes_paint);

        canvas.drawText("0",0,-20,cs_numbers_paint);
        canvas.drawText("1",getWidth(),-20,cs_numbers_paint);
        canvas.drawText("1",-20,getHeight(),cs_numbers_paint);
        //endregion
    }
    /**
     * With no parameters or no mode, this falls back to the sinusoidal case, as
     * abstractCurveImplementation does for the curve itself.
     */
    private void draw_curve_attributes(Canvas canvas){
        if(FisheyeFilter.parameters == null)
            drawSinusoidalTypeAttributes(canvas);
        else {
            if(FisheyeFilter.parameters.distortion_mode == null)
                drawSinusoidalTypeAttributes(canvas);
            else {
                switch (FisheyeFilter.parameters.distortion_mode) {
                    case SPHERICAL:
                        drawSphereTypeAttributes(canvas);
                        break;
                    case SINUSOIDAL:
                        drawSinusoidalTypeAttributes(canvas);
                        break;
                    case ARBITRARY:
                        drawArbitraryTypeAttributes(canvas);
                        break;
                }
            }
        }
    }
    private void drawSphereTypeAttributes(Canvas canvas){
        // Dashed line from the spherical node to the view center, the point its drag range is
        // measured from.
        canvas.drawLine(spherical_node.x, spherical_node.y, getWidth() / 2, getHeight() / 2, middle_line_paint);

        // A white disk 21 px in radius under a blue one of 16 px gives each node a 5 px white
        // ring.
        canvas.drawCircle(spherical_node.x, spherical_node.y, curves_nodes_bcg_size, curves_nodes_background_paint);
        canvas.drawCircle(spherical_node.x, spherical_node.y, curves_nodes_size, curves_nodes_paint);
    }
    /**
     * The sinusoidal mode has no draggable node, so it draws nothing extra.
     */
    private void drawSinusoidalTypeAttributes(Canvas canvas){
    }
    private void drawArbitraryTypeAttributes(Canvas canvas){
        for(int i=0; i<hyperbolic_nodes.length; ++i) {
            canvas.drawCircle(hyperbolic_nodes[i].x, hyperbolic_nodes[i].y, curves_nodes_bcg_size, curves_nodes_background_paint);
            canvas.drawCircle(hyperbolic_nodes[i].x, hyperbolic_nodes[i].y, curves_nodes_size, curves_nodes_paint);
        }
    }
    private void draw_curve(Canvas canvas){
        // With curve_resolution 30, t steps by 1/30 from 0 to 1, giving 31 samples joined by 30
        // segments; prev_p starts at t = 0.
        float dx = 1f/curve_resolution, x= dx;
        abstractCurveImplementation(x-dx, prev_p);
        curr_p.setV(0, 0);
        for(int i = 0; i < curve_resolution; ++i, x+=dx) {
            abstractCurveImplementation(x, curr_p);
            canvas.drawLine(prev_p.x, prev_p.y, curr_p.x, curr_p.y, lens_curve_paint);
            // Each segment's end becomes the next segment's start.
            prev_p.setV(curr_p);
        }
    }
    /**
     * Maps t in [0, 1] to a pixel point on the curve for the current mode; no parameters or no
     * mode means the convex sinusoidal curve.
     */
    private void abstractCurveImplementation(float t, Vector2d out){
        if(FisheyeFilter.parameters == null)
            out.setV(FisheyeFunctions.sinusoidalCurve(t, true).multiplyScalarRet(getWidth(), getHeight()));
        else {
            if(FisheyeFilter.parameters.distortion_mode == null)
                out.setV(FisheyeFunctions.sinusoidalCurve(t, true).multiplyScalarRet(getWidth(), getHeight()));
            else {
                switch (FisheyeFilter.parameters.distortion_mode) {
                    case SPHERICAL:
                        float curv_param = FisheyeFilter.parameters.distortion_parameter;
                        // When |distortion_parameter| is 0.1 or below, the spherical curve is
                        // replaced by the straight diagonal.
                        boolean is_deform = Math.abs(curv_param) > 0.1f;
                        if(is_deform)
                            out.setV(FisheyeFunctions.sphericalCurve(t, FisheyeFilter.parameters.distortion_parameter).multiplyScalarRet(getWidth(), getHeight()));
                        else
                            out.setV(getWidth()*t,getHeight()*t);

                        break;
                    case SINUSOIDAL:
                        out.setV(FisheyeFunctions.sinusoidalCurve(t, FisheyeFilter.parameters.is_sinusoidal_convex)
                                .multiplyScalarRet(getWidth(), getHeight()));
                        break;
                    case ARBITRARY:
                        // Arbitrary mode draws the hyperbolic curve from the a and b last stored
                        // in the filter parameters.
                        out.setV(FisheyeFunctions.hyperbolicCurve(t, FisheyeFilter.parameters.a, FisheyeFilter.parameters.b)
                                .multiplyScalarRet(getWidth(), getHeight()));
                        break;
                }
            }
        }
    }
    //endregion

    //region OnTouch

    //region arbitrary type
    private void arbitraryTypeTouchDownImpl(MotionEvent event){
        float d1 = hyperbolic_nodes[0].distance(event.getX(), event.getY());
        float d2 = hyperbolic_nodes[1].distance(event.getX(), event.getY());
        // Picks the closer node, with ties going to node 1; since it is the nearer, it is within
        // range whenever either node is.
        id_nearest = (d1<d2)?0:1;
        have_to_move_node = d1 < critical_distance || d2 < critical_distance;
    }
    private void arbitraryTypeTouchMoveImpl(MotionEvent event, Vector2d dr){
        // The node moves half as far as the finger: a 40 px drag step moves it 20 px.
        hyperbolic_nodes[id_nearest].add(dr.multiplyScalarRet(move_coeff));

        // Keeps the dragged node inside the view so its stored fractions stay within 0 to 1.
        if(hyperbolic_nodes[id_nearest].x < 0) hyperbolic_nodes[id_nearest].x = 0;
        if(hyperbolic_nodes[id_nearest].x > getWidth()) hyperbolic_nodes[id_nearest].x = getWidth();
        if(hyperbolic_nodes[id_nearest].y < 0) hyperbolic_nodes[id_nearest].y = 0;
        if(hyperbolic_nodes[id_nearest].y > getHeight()) hyperbolic_nodes[id_nearest].y = getHeight();

        // Both nodes are normalized to unit coordinates before the hyperbolic parameters are
        // computed, as in read_nodes_coordinates.
        buf_1.setV(hyperbolic_nodes[0].x/this.getWidth(),hyperbolic_nodes[0].y/this.getHeight());
        buf_2.setV(hyperbolic_nodes[1].x/this.getWidth(),hyperbolic_nodes[1].y/this.getHeight());

        FisheyeFunctions.calculateHyperbolicParameters(buf_1, buf_2, buf_3);

        // The new a and b go straight to the filter on every move step, so the preview follows the
        // drag.
        FilterManager.mFilter.setDistortionSplineParameters(buf_3.x, buf_3.y);

        if (parsChangeListener!=null)
            parsChangeListener.onChange();
    }
    //endregion

    //region Spherical type
    private void sphericalTypeTouchDownImpl(MotionEvent event){
        have_to_move_node = spherical_node.distance(event.getX(), event.getY()) < critical_distance;
    }
    private void checkSphericalNodePosition(){
        // The node may sit at most 0.2 of the width from the center; for a 1000 px view that is
        // 200 px.
        float crit_dist = 0.2f*getWidth();
        if(spherical_node.distance(getWidth() * 0.5f, getHeight() * 0.5f) > crit_dist) {
            Vector2d center = new Vector2d(getWidth() * 0.5f, getHeight() * 0.5f);
            // Out of range, the node is put back on the 200 px circle along the same direction
            // from the center.
            Vector2d dr = spherical_node.subtract(center).NormV();
            spherical_node.setV(center.addReturnVector2d(dr.multiplyRet(crit_dist)));
        }

        float curv_fac;
        float dist_to_center = spherical_node.distance(getWidth() * 0.5f, getHeight() * 0.5f) / getWidth();
        // Distance as a fraction of the 0.2-width limit, so par runs from 0 at the center to 1 at
        // the edge; e.g. 100 px in a 1000 px view gives 0.1 / 0.2 = 0.5.
        float par = dist_to_center / 0.2f;
        // The sign of the dot product with spherical_unit_conv_dir tells which side of the center
        // the node is on, which sets the sign of the curvature factor.
        float sign = spherical_node.subtract(getWidth() * 0.5f, getHeight() * 0.5f).scalarMultiplie(FisheyeFunctions.spherical_unit_conv_dir);
        curv_fac = Math.signum(sign) * par;

        // On a first draw before the filter exists, the nodes are still read.
        if(FilterManager.mFilter != null)
            FilterManager.mFilter.setParameter(curv_fac);
    }
    private void sphericalTypeTouchMoveImpl(MotionEvent event, Vector2d dr){

        // Keeps only the part of the drag along spherical_unit_conv_dir, so the node slides along
        // that line and sideways motion is ignored.
        float dr_project = dr.scalarMultiplie(FisheyeFunctions.spherical_unit_conv_dir);
        Vector2d dr_proj_v = FisheyeFunctions.spherical_unit_conv_dir.multiplyScalarRet(dr_project);
        spherical_node.add(dr_proj_v);

        // Clamps the moved node and sends the resulting curvature factor to the filter.
        checkSphericalNodePosition();


        if (parsChangeListener!=null)
            parsChangeListener.onChange();
    }
    public void sinusoidalCurvatureSwitch() {
        // Stops any drag in progress before the curve type flips.
        have_to_move_node = false;
        FisheyeFilter.parameters.is_sinusoidal_convex = !FisheyeFilter.parameters.is_sinusoidal_convex;
        // The flipped flag is pushed to the filter, reported as a finished change, and the view is
        // redrawn with the new curve.
        FilterManager.mFilter.setDistortionSinusoidalParameters(FisheyeFilter.parameters.is_sinusoidal_convex);
        if (parsChangeListener!=null)
            parsChangeListener.onStop();
        invalidate();
    }
    //endregion

    private boolean check_point(Vector2d p){
        // Returns true when the point lies outside the view, i.e. when it needs resetting.
        return p.x < 0 || p.x > getWidth() || p.y < 0 || p.y > getHeight();
    }

    private void check_nodes_position(){
        boolean have_changes = false;
        if (FisheyeFilter.parameters != null) {
            switch (FisheyeFilter.parameters.distortion_mode) {
                case SPHERICAL:
                    if(check_point(spherical_node)) {
                        // An out-of-view spherical node is rebuilt as in initialization, and the
                        // filter gets the raw distortion_parameter back.
                        spherical_node = FisheyeFunctions.sphericalCurve(text_default_coeff, FisheyeFilter.parameters.distortion_parameter);
                        spherical_node.multiplyScalar(this.getWidth(), this.getHeight());
                        FilterManager.mFilter.setParameter(FisheyeFilter.parameters.distortion_parameter);
                        have_changes = true;
                    }
                    break;
                case ARBITRARY:
                    if(check_point(hyperbolic_nodes[0]) || check_point(hyperbolic_nodes[1])) {
                        // Out-of-view hyperbolic nodes are reloaded from the stored fractions,
                        // which also recomputes a and b.
                        read_nodes_coordinates();
                        have_changes = true;
                    }
                    break;
            }
            // A reset counts as a finished change: the listener is told and the view is redrawn.
            if(have_changes) {
                if(parsChangeListener!=null)
                    parsChangeListener.onStop();
                invalidate();
            }
        }
    }
    //endregion

    private void arbitraryTouchUp(){
        write_nodes_coordinates();
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Gestures with more than one finger are consumed but ignored.
        if(event.getPointerCount()>1)//multi-touch
            return true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    switch (FisheyeFilter.parameters.distortion_mode){
                        case SPHERICAL:
                            sphericalTypeTouchDownImpl(event);
                            break;
                        case SINUSOIDAL:
                            // Sinusoidal mode has no node to drag; its curvature changes through
                            // sinusoidalCurvatureSwitch.
                            have_to_move_node = false;
                            break;
                        case ARBITRARY:
                            arbitraryTypeTouchDownImpl(event);
                            break;
                    }
                    if (have_to_move_node) {
                        // Records where the drag began; each move step is measured from here.
                        start_pos = new Vector2d(event.getX(), event.getY());
                        if(parsChangeListener!=null)
                            parsChangeListener.onStart();
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (have_to_move_node){
                        // Delta since the previous event, not since the touch began.
                        Vector2d dr = new Vector2d(event.getX() - start_pos.x, event.getY() - start_pos.y);
                        switch (FisheyeFilter.parameters.distortion_mode){
                            case SPHERICAL:
                                sphericalTypeTouchMoveImpl(event, dr);
                                break;
                            case ARBITRARY:
                                arbitraryTypeTouchMoveImpl(event, dr);
                                break;
                        }

                        // Moves the reference to the current point, so the next delta is only the
                        // new motion.
                        start_pos.setV(event.getX(), event.getY());

                        invalidate();
                    }
                    break;
                }
                // A cancelled drag ends as a release does.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (have_to_move_node) {
                        // Only arbitrary-mode nodes are persisted; the spherical node is rebuilt
                        // from the filter parameters at startup.
                        if(FisheyeFilter.parameters.distortion_mode == FisheyeFilter.pars_struct.FisheyeType.ARBITRARY)
                            arbitraryTouchUp();

                        if(parsChangeListener!=null)
                            parsChangeListener.onStop();
                    }
                    break;
                }
                default:
                    // Other actions are not consumed and pass on to other handlers.
                    return false;
            }
            return true;
    }

    /**
     * onStart fires when a touch grabs a node, onChange on each drag step, onStop on release or
     * cancel of a drag and after a programmatic reset or curvature switch.
     */
    public interface onParametersChangeListener {
        void onChange();
        void onStart();
        void onStop();
    }
}
