/*
 * Single-pass fisheye filter whose fragment shader remaps each pixel radially around a center. It
 * measures the pixel's distance from the center in radius units, may mask to a square or fill the
 * area beyond the distortion radius, then reshapes that distance with one of three curves and
 * samples the input there.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters.Simple;

import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;

/**
 * The offset from center is scaled by scale_current, except in full-frame mode without a square
 * area, where it stays in raw texture units; t is that length divided by radius. With
 * is_square_area set, a pixel whose offset scaled by scale lies outside ±0.5 on either axis turns
 * opaque black before any other test. Outside full frame, when t exceeds distortion_radius,
 * bcg_mode 0 or 1 keeps the original pixel, 2 gives transparent black, 3 gives bcg_color, and
 * other values fall through to the distortion.
 */
public class SimpleFisheyeClassical extends FisheyeFilter {

    public SimpleFisheyeClassical(FisheyeFilter.pars_struct default_parameters){
        // Passes NO_FILTER_VERTEX_SHADER, the shader below, the simple class name, false and the
        // caller's parameters to FisheyeFilter.
        super(NO_FILTER_VERTEX_SHADER,
                FRAGMENT_SHADER, SimpleFisheyeClassical.class.getSimpleName(), false, default_parameters);
    }

    /**
     * distortion_mode turns t into the sampling distance: 0 keeps t, 1 uses asin(t)·2/π when
     * is_convex_sinusoidal is 1 and sin(t·π/2) otherwise, 2 uses t((t−1)(a(t−1)+b)+1). For t = 0.5
     * the convex curve gives 1/3, so the pixel samples nearer the center and the middle is
     * magnified, while the sine gives about 0.707; with a = 0, b = 1 the cubic gives 0.25. Each
     * curve maps t = 1 to 1. The sample is the unit direction times radius·d, divided by
     * wh·scale_current in full-frame square mode and by scale_current otherwise, plus center.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n"+
                    "#define M_PI 3.1415926535897932384626433832795\n"+
                    "#define M_PI_2 1.5707963267948966192313216916398\n"+
                    "#define M_2_PI 0.63661977236758134307553505349006\n"+
                    "varying vec2 textureCoordinate;\n"+
                    "uniform sampler2D inputImageTexture;\n"+
                    "uniform vec2 wh;\n"+
                    "uniform float width_pix;\n"+
                    "uniform float height_pix;\n"+
                    "uniform vec2 scale;\n"+
                    "uniform vec2 scale_current;\n"+
                    "uniform float radius;\n"+
                    "uniform vec2 center;\n"+
                    "uniform float texelWidth; \n"+
                    "uniform float texelHeight; \n"+
                    "uniform float distortion_parameter;\n"+
                    "uniform int distortion_mode;\n"+
                    "uniform int is_square_area;\n"+
                    "uniform int is_full_frame;\n"+
                    "uniform int bcg_mode;\n"+
                    "uniform vec4 bcg_color;\n"+
                    "uniform int color_filtering_mode;\n"+
                    "uniform float gradient_radius;\n"+
                    "uniform float distortion_radius;\n"+
                    "uniform int is_convex_sinusoidal;\n"+
                    "uniform float a;\n"+
                    "uniform float b;\n"+
                    "\n"+
                    "void main()\n" +
                    "{\n"+
                    //calculating from center to current point
                    "   highp vec2 dr = (textureCoordinate - center) * (is_full_frame == 0 || (is_full_frame == 1 && is_square_area == 1) ? scale_current : vec2(1.0, 1.0));\n"+
                    //calculating unit vector in that direction:
                    "   float d = length(dr);\n"+
                    "   vec2 unit_vector = dr/d;\n"+
                    "   float t = d/radius;\n"+
                    "   if(is_square_area == 1){\n"+
                    "       vec2 dr_default = (textureCoordinate - center)*scale;\n"+
                    "       if(abs(dr_default.x) > 0.5 || abs(dr_default.y) > 0.5){\n"+
                    "           gl_FragColor = vec4(0.0,0.0,0.0,1.0);\n"+
                    "           return;\n"+
                    "       }\n"+
                    "   }\n"+
                    "   if(is_full_frame == 0){\n"+
                    "       if(t > distortion_radius){\n"+
                    "           if(bcg_mode == 0 || bcg_mode == 1){\n"+
                    "               gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                    "               return;\n"+
                    "           }\n"+
                    "           if(bcg_mode == 2){\n"+
                    "               gl_FragColor = vec4(0.0, 0.0, 0.0, 0.0);\n"+
                    "               return;\n"+
                    "           }\n"+
                    "           if(bcg_mode == 3){\n"+
                    "               gl_FragColor = bcg_color;\n"+
                    "               return;\n"+
                    "           }\n"+
                    "       }\n"+
                    "   }\n"+
                    "   if(distortion_mode == 0){\n"+
                    "           d = t;" +
                    "   }else if(distortion_mode == 1){"+
                    "       d = is_convex_sinusoidal == 1 ? asin(t) * M_2_PI : sin(t*M_PI_2);\n"+
                    "   }else if(distortion_mode == 2){\n"+
                    "       d = t*((t - 1.0)*(a*(t - 1.0) + b) + 1.0);"+
                    "   }\n"+
                    "   gl_FragColor = texture2D(inputImageTexture, unit_vector * (radius * d) / (is_full_frame == 1 && is_square_area == 1 ? wh * scale_current : scale_current) + center);\n"+
                    "}";
}
