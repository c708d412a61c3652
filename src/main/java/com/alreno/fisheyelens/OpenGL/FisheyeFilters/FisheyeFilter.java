/*
 * Maps a shared, static set of fisheye settings onto the uniforms of a GPU shader program and
 * keeps them in sync as the user changes them. The nested pars_struct holds the settings and
 * converts its enums to and from the integers the shader reads. onInit must run first to look up
 * the uniform locations; onInitialized then pushes the center, background color, distortion
 * strength and the remaining settings. Later, seek-bar adjusters and setters change the static
 * parameters, push the matching uniforms and notify one static listener. setVisibleAreaSize
 * derives aspect-ratio scales and a radius from the frame and visible-area sizes.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters;

import android.graphics.Color;
import android.opengl.GLES20;
import android.widget.SeekBar;

import com.alreno.fisheyelens.FisheyeFunctions;
import com.alreno.fisheyelens.OpenGL.GPUImageFilter;
import com.alreno.fisheyelens.Utils.FromScanner.Vector2d;

public class FisheyeFilter extends GPUImageFilter {

    /**
     * Plain holder for every fisheye setting; the copy constructor copies field by field, so enums
     * and the color int are shared by value.
     */
    public static class pars_struct{
        public enum BCG_MODE{TRANSPARENT, COLOR, NOT_FILTERED, BLURRED}
        public enum FisheyeType{SPHERICAL, SINUSOIDAL, ARBITRARY}
        public enum COLOR_FILTERING_MODE{ONLY_CIRCLE, ONLY_BCG, ALL_AREA}
        public float distortion_parameter;
        public FisheyeType distortion_mode;
        public boolean is_square_area, is_full_frame;
        public BCG_MODE bcg_mode;

        public int bcg_color;
        public COLOR_FILTERING_MODE color_filtering_mode;
        public float gradient_radius;
        public float fisheye_radius;

        public float a, b;
        public boolean is_sinusoidal_convex;

        public pars_struct(){ }
        public pars_struct(float distortion_parameter, FisheyeType distortion_mode, boolean is_square_area, boolean is_full_frame, BCG_MODE bcg_mode, int bcg_color, COLOR_FILTERING_MODE color_filtering_mode, float gradient_radius, float fisheye_radius, float a, float b, boolean is_sinusoidal_convex)
        { this.distortion_parameter = distortion_parameter; this.distortion_mode = distortion_mode; this.is_square_area = is_square_area; this.is_full_frame = is_full_frame; this.bcg_mode = bcg_mode; this.fisheye_radius = fisheye_radius; this.bcg_color = bcg_color; this.color_filtering_mode = color_filtering_mode; this.gradient_radius = gradient_radius; this.a = a; this.b = b; this.is_sinusoidal_convex = is_sinusoidal_convex;}
        public pars_struct(pars_struct other_pars){
            this.distortion_parameter = other_pars.distortion_parameter;
            this.distortion_mode = other_pars.distortion_mode;
            this.is_square_area = other_pars.is_square_area;
            this.is_full_frame = other_pars.is_full_frame;
            this.bcg_mode = other_pars.bcg_mode;
            this.bcg_color = other_pars.bcg_color;
            this.color_filtering_mode = other_pars.color_filtering_mode;
            this.gradient_radius = other_pars.gradient_radius;
            this.fisheye_radius = other_pars.fisheye_radius;
            this.a = other_pars.a; this.b = other_pars.b;
            this.is_sinusoidal_convex =other_pars.is_sinusoidal_convex;
        }

        /**
         * Integer codes follow the FisheyeType declaration order; any code other than 0 or 1
         * (negative values included) falls through to ARBITRARY.
         */
        public static FisheyeType fromIntToFisheyeEnum(int i){
            return i==0 ? FisheyeType.SPHERICAL : i==1 ? FisheyeType.SINUSOIDAL : FisheyeType.ARBITRARY;
        }
        public static int fromFisheyeTypeEnumToInt(FisheyeType t){
            return t==FisheyeType.SPHERICAL ? 0 : t==FisheyeType.SINUSOIDAL ? 1 : 2;
        }

        /**
         * Steps cyclically SPHERICAL, SINUSOIDAL, ARBITRARY, then back to SPHERICAL.
         */
        public static FisheyeType nextFisheyeType(FisheyeType current_fisheyeType){
            return current_fisheyeType==FisheyeType.SPHERICAL ? FisheyeType.SINUSOIDAL : current_fisheyeType==FisheyeType.SINUSOIDAL ? FisheyeType.ARBITRARY : FisheyeType.SPHERICAL;
        }

        /**
         * This integer order differs from the enum declaration order: NOT_FILTERED=0, BLURRED=1,
         * TRANSPARENT=2, COLOR=3, and the shader gets these codes. Keep this method,
         * fromIntToBCGmodeEnum and nextBCGmode consistent.
         */
        public static int fromBcgModeEnumToInt(BCG_MODE bcg_mode){
            return (bcg_mode==BCG_MODE.NOT_FILTERED) ? 0 : bcg_mode==BCG_MODE.BLURRED ? 1 : (bcg_mode==BCG_MODE.TRANSPARENT) ? 2 : 3;
        }

        /**
         * Any value outside 0..2 maps to COLOR.
         */
        public static BCG_MODE fromIntToBCGmodeEnum(int bcg_mode){
            return bcg_mode==0 ? BCG_MODE.NOT_FILTERED : bcg_mode==1 ? BCG_MODE.BLURRED : bcg_mode==2 ? BCG_MODE.TRANSPARENT : BCG_MODE.COLOR;
        }

        /**
         * Cycles in the same 0..3 order as the integer codes, wrapping from COLOR to NOT_FILTERED.
         */
        public static BCG_MODE nextBCGmode(BCG_MODE bcg_mode){
            return bcg_mode==BCG_MODE.NOT_FILTERED ? BCG_MODE.BLURRED : bcg_mode==BCG_MODE.BLURRED ? BCG_MODE.TRANSPARENT : bcg_mode==BCG_MODE.TRANSPARENT ? BCG_MODE.COLOR : BCG_MODE.NOT_FILTERED;
        }

        /**
         * ONLY_CIRCLE=0, ONLY_BCG=1, ALL_AREA=2; in the reverse mapping below, any unknown integer
         * becomes ALL_AREA.
         */
        public static int fromColorFilteringModeEnumToInt(COLOR_FILTERING_MODE color_mode){
            return (color_mode==COLOR_FILTERING_MODE.ONLY_CIRCLE) ? 0 : color_mode==COLOR_FILTERING_MODE.ONLY_BCG ? 1 : 2;
        }
        public static COLOR_FILTERING_MODE fromIntToColorFilteringModeEnum(int color_mode){
            return color_mode==0 ? COLOR_FILTERING_MODE.ONLY_CIRCLE : color_mode==1 ? COLOR_FILTERING_MODE.ONLY_BCG : COLOR_FILTERING_MODE.ALL_AREA;
        }
        public static COLOR_FILTERING_MODE nextFilteringMode(COLOR_FILTERING_MODE current_color_mode){
            return current_color_mode==COLOR_FILTERING_MODE.ONLY_CIRCLE ? COLOR_FILTERING_MODE.ONLY_BCG : current_color_mode==COLOR_FILTERING_MODE.ONLY_BCG ? COLOR_FILTERING_MODE.ALL_AREA : COLOR_FILTERING_MODE.ONLY_CIRCLE;
        }

    }
    /**
     * Uniform locations filled by onInit; each stays -1 when the linked program has no uniform of
     * that name.
     */
    private int distortionParameterLocation;
    private int whVectorLocation;
    private int scaleVectorLocation;
    private int scaleCurrentVectorLocation;
    private int widthPixLocation;
    private int heightPixLocation;
    private int radiusLocation;
    private int centerLocation;
    private int distortionModeLocation, squareAreaFlagLocation, fullFrameFlagLocation, bcgModeLocation, colorFilteringModeLocation, gradientRadiusLocation, distortionRadiusLocation, bcgColorLocation;
    private int aLocation, bLocation, sinusoidalFlagLocation;

    /**
     * Static, so every filter instance reads and writes the same settings object.
     */
    public static pars_struct parameters = new pars_struct();
    /**
     * Set by setParameter: true when |distortion_parameter| < 0.1, and then newR is 0 and newC is
     * (0,0).
     */
    public static boolean not_deform;
    public static float newR;
    public static Vector2d newC = new Vector2d();




    public interface OnParamsChanged{
        void OnParametersChanged();
    }
    /**
     * Holds a single listener; a later call replaces the earlier one, and null disables
     * notifications.
     */
    public static void setOnParsChangedListener(OnParamsChanged Listener){ NewParsListener = Listener; }
    static OnParamsChanged NewParsListener = null;

    private int texelWidthLocation, texelHeightLocation;
    public boolean is_colorful;
    public FisheyeFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                NO_FILTER_FRAGMENT_SHADER);
    }
    public FisheyeFilter(String VertexShader, String FragmentShader){super(VertexShader, FragmentShader); }
    /**
     * Stores the name and colorful flag for getFilter_name and isColorfull.
     */
    public FisheyeFilter(String VertexShader, String FragmentShader, String filter_name, boolean is_colorful, pars_struct default_parameters)
    { super(VertexShader, FragmentShader); this.filter_name = filter_name; this.is_colorful = is_colorful;
    }

    public String getFilter_name(){ return filter_name; } String filter_name;

    /**
     * Assigns the reference, so later changes through the passed object are seen by all filters.
     */
    public static void SetStaticParameters(pars_struct static_pars){parameters = static_pars;}

    @Override
    public void onInit() {
        super.onInit();
        distortionParameterLocation = GLES20.glGetUniformLocation(getProgram(), "distortion_parameter");
        whVectorLocation = GLES20.glGetUniformLocation(getProgram(), "wh");
        scaleVectorLocation = GLES20.glGetUniformLocation(getProgram(), "scale");
        scaleCurrentVectorLocation = GLES20.glGetUniformLocation(getProgram(), "scale_current");
        widthPixLocation = GLES20.glGetUniformLocation(getProgram(),"width_pix");
        heightPixLocation = GLES20.glGetUniformLocation(getProgram(),"height_pix");
        texelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        texelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
        radiusLocation = GLES20.glGetUniformLocation(getProgram(),"radius");
        centerLocation = GLES20.glGetUniformLocation(getProgram(),"center");
        distortionModeLocation = GLES20.glGetUniformLocation(getProgram(),"distortion_mode");
        squareAreaFlagLocation = GLES20.glGetUniformLocation(getProgram(),"is_square_area");
        fullFrameFlagLocation  = GLES20.glGetUniformLocation(getProgram(),"is_full_frame");
        bcgModeLocation  = GLES20.glGetUniformLocation(getProgram(),"bcg_mode");
        colorFilteringModeLocation  = GLES20.glGetUniformLocation(getProgram(),"color_filtering_mode");
        gradientRadiusLocation  = GLES20.glGetUniformLocation(getProgram(),"gradient_radius");
        distortionRadiusLocation  = GLES20.glGetUniformLocation(getProgram(),"distortion_radius");
        bcgColorLocation = GLES20.glGetUniformLocation(getProgram(),"bcg_color");
        sinusoidalFlagLocation = GLES20.glGetUniformLocation(getProgram(),"is_convex_sinusoidal");
        aLocation = GLES20.glGetUniformLocation(getProgram(),"a");
        bLocation = GLES20.glGetUniformLocation(getProgram(),"b");
    }
    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        // Texel sizes are one pixel in texture coordinates, e.g. width 1080 gives about 0.000926;
        // a zero size would yield float infinity.
        super.onOutputSizeChanged(width, height);
        setFloat(texelWidthLocation, 1.f/width);
        setFloat(texelHeightLocation, 1.f/height);
    }
    public pars_struct getDefaultParameters(){ return parameters; }
    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatVec2(centerLocation, new float[] {0.5f, 0.5f});

       set_background_color(parameters.bcg_color);

        setParameter(parameters.distortion_parameter);

        setParameters();
    }
    @Override
    public void updateSeekBar(SeekBar seekBar){ seekBar.setProgress((int)(50.f*(parameters.distortion_parameter+1.f)));}
    public void adjustDistortionParameter(int value) {
        // Progress 0..100 becomes -1..1, e.g. 75 gives 0.5.
        setParameter(0.02f * value - 1.f);
    }
    public void adjustVignetteRadius(int value) {
        // Progress 100 gives a gradient radius of 1.0.
        parameters.gradient_radius = value*0.01f;
        updateFilterModeParameters();
    }
    public void adjustRadiusParameter(int value) {
        // Progress 0 gives 0.1 and 100 gives 0.975.
        parameters.fisheye_radius = 0.1f + 0.00875f*value;
        updateFilterModeParameters();
    }
    /**
     * wc and hc are the visible fractions of width and height. Scales normalise by the shorter
     * side: landscape 1920x1080 with hc=1 gives scale (1.778, 1); portrait divides by wc instead.
     */
    public void setVisibleAreaSize(float wc, float hc, float w_pix, float h_pix, boolean is_second_filter) {
        boolean h_is_less = (h_pix<w_pix);
        float scale_x, scale_y;
        if(h_is_less){ scale_x = (1.f/hc)*w_pix/h_pix; scale_y = (1.f/hc)*1.f; }
        else{ scale_x = (1.f/wc)*1.f; scale_y = (1.f/wc)*h_pix/w_pix; }
        float scale_x_current, scale_y_current;
        // Outside full-frame mode the current scale equals the base scale computed above.
        if(!parameters.is_full_frame) {
            if (h_is_less) {
                scale_x_current = (1.f / hc) * w_pix / h_pix;
                scale_y_current = (1.f / hc) * 1.f;
            } else {
                scale_x_current = (1.f / wc) * 1.f;
                scale_y_current = (1.f / wc) * h_pix / w_pix;
            }
        }else {
            if (parameters.is_square_area) {
                scale_x_current = scale_x;
                scale_y_current = scale_y;
            }else{
                 scale_x_current = wc;
                 scale_y_current = hc;
            }
        }
        float radius = 0.5f;
        if (parameters.is_full_frame) {
            if (parameters.is_square_area){
                // Half the diagonal of a unit square, sqrt(0.5).
                radius = 0.70710677f;
            }else{
                // Half-diagonal of the visible area, e.g. wc=1, hc=0.5 gives sqrt(0.25+0.0625),
                // about 0.559.
                float half_w = wc*0.5f, half_h = hc*0.5f;
                radius = (float)Math.sqrt(half_w*half_w+half_h*half_h);
            }
        }

        // The second-filter branch sends the same values with x and y swapped in every width,
        // height and scale uniform.
        if(!is_second_filter) {
            setFloat(widthPixLocation, w_pix * wc);
            setFloat(heightPixLocation, h_pix * hc);
            setFloatVec2(whVectorLocation, new float[]{wc, hc});
            setFloatVec2(scaleVectorLocation, new float[]{scale_x, scale_y});
            setFloatVec2(scaleCurrentVectorLocation, new float[]{scale_x_current, scale_y_current});
        }else{
            setFloat(widthPixLocation, h_pix * hc);
            setFloat(heightPixLocation, w_pix * wc);
            setFloatVec2(whVectorLocation, new float[]{hc, wc});
            setFloatVec2(scaleVectorLocation, new float[]{scale_y, scale_x});
            setFloatVec2(scaleCurrentVectorLocation, new float[]{scale_y_current, scale_x_current});
        }
        setFloat(radiusLocation, radius);
    }
    // range from -1 to 1
    public void setParameter(float p){
        // Besides the uniform, updates the static newR and newC derived from p;
        // setOnlyShaderParameter changes the uniform alone.
        parameters.distortion_parameter = p;
        not_deform = (Math.abs(p)<0.1f);
        boolean is_convex = p>0.f;
        // While deforming, |p| lies in 0.1..1, so t lies in 0.02..0.2.
        float t = Math.abs(0.2f*p);
        // E.g. p=1 gives t=0.2 and newR=0.1+1.25=1.35; at |p|=0.1 newR reaches 12.51.
        newR = not_deform ? 0.f : 0.5f*t+0.25f/t;
        Vector2d center = new Vector2d(0.5f, 0.5f);
        // The center moves from (0.5, 0.5) along the chosen direction by d=0.25/t-0.5t; newR
        // squared minus d squared is always 0.5, e.g. 1.35 squared minus 1.15 squared.
        newC.setV((not_deform) ? new Vector2d(0.f, 0.f) : center.addReturnVector2d((is_convex?FisheyeFunctions.spherical_unit_conv_dir: FisheyeFunctions.spherical_unit_concave_dir).multiplyScalarRet(
                0.25f/t - 0.5f*t)
                 ));

        setFloat(distortionParameterLocation, p);

        // Every setter here notifies the listener, if set, after updating the state.
        if(NewParsListener!=null) NewParsListener.OnParametersChanged();

    }

    /**
     * The shader receives the convexity flag as integer 1 or 0.
     */
    public void setDistortionSinusoidalParameters(boolean is_convex) {
        parameters.is_sinusoidal_convex = is_convex;
        setInteger(sinusoidalFlagLocation, parameters.is_sinusoidal_convex ? 1 : 0);
        if(NewParsListener!=null) NewParsListener.OnParametersChanged();
    }

    /**
     * Stores both values in the shared parameters, then mirrors them into the a and b uniforms.
     */
    public void setDistortionSplineParameters(float a, float b){
        parameters.a = a;
        parameters.b = b;

        setFloat(aLocation, a);
        setFloat(bLocation, b);

        if(NewParsListener!=null) NewParsListener.OnParametersChanged();
    }

    /**
     * Leaves parameters, not_deform, newR and newC unchanged, so the shader can differ from the
     * stored distortion value.
     */
    public void setOnlyShaderParameter(float p){
        setFloat(distortionParameterLocation, p);
        if(NewParsListener!=null) NewParsListener.OnParametersChanged();

    }

    /**
     * Pushes every stored setting except the background color and the center, which onInitialized
     * and set_background_color handle.
     */
    private void setParameters(){
        setInteger(distortionModeLocation, pars_struct.fromFisheyeTypeEnumToInt(parameters.distortion_mode));
        setInteger(squareAreaFlagLocation, parameters.is_square_area ? 1 : 0);
        setInteger(fullFrameFlagLocation, parameters.is_full_frame ? 1 : 0);
        setInteger(bcgModeLocation, pars_struct.fromBcgModeEnumToInt(parameters.bcg_mode));
        setInteger(colorFilteringModeLocation, pars_struct.fromColorFilteringModeEnumToInt(parameters.color_filtering_mode));
        setFloat(gradientRadiusLocation, parameters.gradient_radius);
        setFloat(distortionRadiusLocation, parameters.fisheye_radius);
        setFloat(aLocation, parameters.a);
        setFloat(bLocation, parameters.b);
        setInteger(sinusoidalFlagLocation, parameters.is_sinusoidal_convex ? 1 : 0);
        setFloat(distortionParameterLocation, parameters.distortion_parameter);
        if(NewParsListener!=null) NewParsListener.OnParametersChanged();
    }

    public void set_background_color(int bcg_color){
        // Splits the ARGB int into normalised components in RGBA order, e.g. red 128 gives about
        // 0.502.
        float []bcg_colors = new float[] { Color.red(bcg_color)/255.f, Color.green(bcg_color)/255.f, Color.blue(bcg_color)/255.f, Color.alpha(bcg_color)/255.f };
        parameters.bcg_color = bcg_color;
        setFloatVec4(bcgColorLocation, bcg_colors);
        if(NewParsListener!=null) NewParsListener.OnParametersChanged();
    }

    /**
     * Called after radius adjustments so the full uniform set, not only the changed value, is
     * resent.
     */
    public void updateFilterModeParameters(){ setParameters(); }

    public boolean isColorfull(){ return is_colorful; }
}
