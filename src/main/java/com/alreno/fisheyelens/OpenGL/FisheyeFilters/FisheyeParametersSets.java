/*
 * Builds a fixed catalogue of fisheye filter settings as public static pars_struct objects, filled
 * in once by the static initializer when the class loads. The initializer first asks
 * FisheyeFunctions for the default hyperbolic pair. It then constructs nine presets directly from
 * shared local values, and finally derives two more by copying a finished preset and changing only
 * its color filtering mode. The fields are public and not final, so any code that reassigns them
 * or mutates their contents changes them for every later reader.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters;

import android.graphics.Color;

import com.alreno.fisheyelens.FisheyeFunctions;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter.pars_struct;
import com.alreno.fisheyelens.Utils.FromScanner.Vector2d;

/**
 * Fixed presets for the fisheye filter, built once when the class is loaded. All share
 * distortion_parameter, gradient_radius, fisheye_radius, a black color and the default hyperbolic
 * pair held in buf.
 */
public class FisheyeParametersSets {

    /**
     * Each field starts as a default-constructed pars_struct, but the static block below reassigns
     * every one of them during class loading, so other classes see the preset values rather than
     * these placeholders.
     */
    public static pars_struct
            circle_sinusoidal_blurred_fullscreen_circleColorFiltering_conv = new pars_struct(),
            circle_spherical_not_filtered_fullscreen_circleColorFiltering_conv = new pars_struct(),
            circle_spherical_not_filtered_fullscreen_outColorFiltering_conv = new pars_struct(),
            circle_sinusoidal_not_filtered_fullscreen_circleColorFiltering_conv = new pars_struct(),
            circle_sinusoidal_not_filtered_fullscreen_outColorFiltering_conv = new pars_struct(),
            circle_sinusoidal_blurred_square_circleColorFiltering_conv = new pars_struct(),
            circle_sinusoidal_blurred_fullscreen_bcgColorFiltering_conc = new pars_struct(),
            circle_sinusoidal_transparent_fullscreen_circleColorFiltering_conc = new pars_struct(),
            circle_sinusoidal_color_fullscreen_circleColorFiltering_conv = new pars_struct(),
            fullframe_sinusoidal_fullscreen_conv = new pars_struct(),
            fullframe_sinusoidal_square_conv = new pars_struct();

    static {
        // buf is a scratch holder that getDefaultHyperbolicParameters fills in place. Its x and y
        // become the last two numeric arguments of every preset below, so this call must run
        // before any constructor call.
        Vector2d buf = new Vector2d();
        FisheyeFunctions.getDefaultHyperbolicParameters(buf);
        //------HyperbolicFisheye------//
        // convenient modes
        float distortion_parameter = 0.5f;
        // gradient_radius and fisheye_radius go unchanged into every preset. distortion_parameter is
        // shared as well, but it is not final.
        final float gradient_radius = 0.1f;
        final float fisheye_radius = 0.97f;
        {
            // Arguments follow the pars_struct constructor order: distortion parameter, fisheye
            // type, two boolean flags, background mode, color, color filtering mode, gradient
            // radius, fisheye radius, hyperbolic x and y, and a final boolean. Across these
            // presets the first flag is true only in the two named square, and the second only in
            // the two named fullframe.
            circle_sinusoidal_blurred_fullscreen_circleColorFiltering_conv = new pars_struct(
                    distortion_parameter,
                    pars_struct.FisheyeType.SINUSOIDAL,
                    false,
                    false,
                    pars_struct.BCG_MODE.BLURRED,
                    Color.BLACK,
                    pars_struct.COLOR_FILTERING_MODE.ONLY_CIRCLE,
                    gradient_radius,
                    fisheye_radius,
                    buf.x,
                    buf.y,
                    true
            );
            // This is the only spherical preset, and the only NOT_FILTERED one whose final flag is
            // false. The spherical outColorFiltering variant is copied from it, so it must be
            // built before that copy.
            circle_spherical_not_filtered_fullscreen_circleColorFiltering_conv = new pars_struct(
                    distortion_parameter,
                    pars_struct.FisheyeType.SPHERICAL,
                    false,
                    false,
                    pars_struct.BCG_MODE.NOT_FILTERED,
                    Color.BLACK,
                    pars_struct.COLOR_FILTERING_MODE.ONLY_CIRCLE,
                    gradient_radius,
                    fisheye_radius,
                    buf.x,
                    buf.y,
                    false
            );
            circle_sinusoidal_not_filtered_fullscreen_circleColorFiltering_conv = new pars_struct(
                    distortion_parameter,
                    pars_struct.FisheyeType.SINUSOIDAL,
                    false,
                    false,
                    pars_struct.BCG_MODE.NOT_FILTERED,
                    Color.BLACK,
                    pars_struct.COLOR_FILTERING_MODE.ONLY_CIRCLE,
                    gradient_radius,
                    fisheye_radius,
                    buf.x,
                    buf.y,
                    true
            );
            // Identical to the first preset except that the first boolean flag is true.
            circle_sinusoidal_blurred_square_circleColorFiltering_conv = new pars_struct(
                    distortion_parameter,
                    pars_struct.FisheyeType.SINUSOIDAL,
                    true,
                    false,
                    pars_struct.BCG_MODE.BLURRED,
                    Color.BLACK,
                    pars_struct.COLOR_FILTERING_MODE.ONLY_CIRCLE,
                    gradient_radius,
                    fisheye_radius,
                    buf.x,
                    buf.y,
                    true
            );
            // This preset and the transparent one below are named conc and pass false as the final
            // flag, whereas every sinusoidal conv preset passes true.
            circle_sinusoidal_blurred_fullscreen_bcgColorFiltering_conc = new pars_struct(
                    distortion_parameter,
                    pars_struct.FisheyeType.SINUSOIDAL,
                    false,
                    false,
                    pars_struct.BCG_MODE.BLURRED,
                    Color.BLACK,
                    pars_struct.COLOR_FILTERING_MODE.ONLY_BCG,
                    gradient_radius,
                    fisheye_radius,
                    buf.x,
                    buf.y,
                    false
            );
            circle_sinusoidal_transparent_fullscreen_circleColorFiltering_conc = new pars_struct(
                    distortion_parameter,
                    pars_struct.FisheyeType.SINUSOIDAL,
                    false,
                    false,
                    pars_struct.BCG_MODE.TRANSPARENT,
                    Color.BLACK,
                    pars_struct.COLOR_FILTERING_MODE.ONLY_CIRCLE,
                    gradient_radius,
                    fisheye_radius,
                    buf.x,
                    buf.y,
                    false
            );
            circle_sinusoidal_color_fullscreen_circleColorFiltering_conv = new pars_struct(
                    distortion_parameter,
                    pars_struct.FisheyeType.SINUSOIDAL,
                    false,
                    false,
                    pars_struct.BCG_MODE.COLOR,
                    Color.BLACK,
                    pars_struct.COLOR_FILTERING_MODE.ONLY_CIRCLE,
                    gradient_radius,
                    fisheye_radius,
                    buf.x,
                    buf.y,
                    true
            );
            // The full-frame presets set the second flag, switch color filtering to ALL_AREA and
            // keep a COLOR background; the square variant below additionally sets the first flag.
            fullframe_sinusoidal_fullscreen_conv = new pars_struct(
                    distortion_parameter,
                    pars_struct.FisheyeType.SINUSOIDAL,
                    false,
                    true,
                    pars_struct.BCG_MODE.COLOR,
                    Color.BLACK,
                    pars_struct.COLOR_FILTERING_MODE.ALL_AREA,
                    gradient_radius,
                    fisheye_radius,
                    buf.x,
                    buf.y,
                    true
            );
            fullframe_sinusoidal_square_conv = new pars_struct(
                    distortion_parameter,
                    pars_struct.FisheyeType.SINUSOIDAL,
                    true,
                    true,
                    pars_struct.BCG_MODE.COLOR,
                    Color.BLACK,
                    pars_struct.COLOR_FILTERING_MODE.ALL_AREA,
                    gradient_radius,
                    fisheye_radius,
                    buf.x,
                    buf.y,
                    true
            );
        }
        // compound parameters
        {
            // The copy is taken from the already-built circle-filtering preset, so these lines
            // must stay after the block above. Placed earlier, they would copy the
            // default-constructed placeholder instead.
            circle_spherical_not_filtered_fullscreen_outColorFiltering_conv = new pars_struct(circle_spherical_not_filtered_fullscreen_circleColorFiltering_conv);
            // This filtering mode is the only value changed from the source preset: ONLY_CIRCLE
            // becomes ONLY_BCG.
            circle_spherical_not_filtered_fullscreen_outColorFiltering_conv.color_filtering_mode = pars_struct.COLOR_FILTERING_MODE.ONLY_BCG;

            // The sinusoidal not-filtered preset gets the same treatment: it is copied, then only
            // its color filtering mode is switched to ONLY_BCG.
            circle_sinusoidal_not_filtered_fullscreen_outColorFiltering_conv = new pars_struct(circle_sinusoidal_not_filtered_fullscreen_circleColorFiltering_conv);
            circle_sinusoidal_not_filtered_fullscreen_outColorFiltering_conv.color_filtering_mode = pars_struct.COLOR_FILTERING_MODE.ONLY_BCG;
        }
        //-----/HyperbolicFisheye-----//
    }
}
