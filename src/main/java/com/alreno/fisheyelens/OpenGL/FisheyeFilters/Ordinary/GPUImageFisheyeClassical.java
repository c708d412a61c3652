/*
 * Bends the image radially around a chosen center by mapping each output pixel back to a source
 * point, and keeps the sampled colors unchanged. The fragment shader takes the pixel's offset from
 * center and divides its length by radius to get t. It remaps t through the curve picked by
 * distortion_mode, then samples along the same direction at radius times the new distance. In
 * full-frame mode that sample point is first compared against the frame's half-extents by
 * isBadPixel, and anything out of range is painted opaque black. The constructor hands this shader
 * source and a parameter set to FisheyeFilter.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters.Ordinary;

import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;

/**
 Fisheye distortion without color filtering
 */
public class GPUImageFisheyeClassical extends FisheyeFilter {

    /**
     * The classical curve applies only when the absolute value of distortion_parameter is above
     * 0.1. It then maps t onto an arc of a circle that passes through (0,0) and (1,1), and
     * positive values take the convex branch. For example, with parameter 1, t_par is 0.2, newR is
     * 1.35 and newC is about (-0.313, 1.313), so t 0.5 gives d near 0.235 and the center is
     * magnified. At t 0.5 the sinusoidal curve gives 0.333 (asin) or 0.707 (sin), and the
     * polynomial with a 1 and b 0 gives 0.625. Outside distortion_radius in windowed mode,
     * bcg_mode 0 or 1 keeps the source pixel, 2 makes it transparent, and 3 uses bcg_color.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision mediump  float;\n" +
            "precision lowp  int;\n" +
            "#define M_PI 3.1415926535897932384626433832795\n" +
            "#define M_PI_2 1.5707963267948966192313216916398\n" +
            "#define M_2_PI 0.63661977236758134307553505349006\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 wh;\n" +
            "uniform float width_pix;\n" +
            "uniform float height_pix;\n" +
            "uniform vec2 scale;\n" +
            "uniform vec2 scale_current;\n" +
            "uniform float radius;\n" +
            "uniform vec2 center;\n" +
            "uniform float distortion_parameter;\n" +
            "uniform int distortion_mode;\n" +
            "uniform int is_square_area;\n" +
            "uniform int is_full_frame;\n" +
            "uniform int bcg_mode;\n" +
            "uniform vec4 bcg_color;\n" +
            "uniform int color_filtering_mode;\n" +
            "uniform float gradient_radius;\n" +
            "uniform float distortion_radius;\n" +
            "uniform int is_convex_sinusoidal;\n" +
            "uniform float a;\n" +
            "uniform float b;\n" +
            "bool isBadPixel(vec2 r){\n" +
            "   if(is_full_frame == 1 && is_square_area == 1){\n" +
            "       bool h_less = height_pix < width_pix;\n" +
            "       float wh_ratio = width_pix/height_pix;\n" +
            "       return abs(r.x) > (h_less ? 0.5/wh_ratio : 0.5) || abs(r.y) > (h_less ? 0.5 : 0.5*wh_ratio);\n" +
            "   }\n" +
            "   return abs(r.x) > 0.5 || abs(r.y) > 0.5;\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   highp vec2 dr = (textureCoordinate - center) * (is_full_frame == 0 || (is_full_frame == 1 && is_square_area == 1) ? scale_current : vec2(1.0, 1.0));\n" +
            "   float d = length(dr);\n" +
            "   vec2 unit_vector = dr/d;\n" + // normalize
            "   float t = d/radius;\n" +

            "   if(is_square_area == 1){\n" +// check square texture area
            "       vec2 dr_default = (textureCoordinate - center)*scale;\n" +
            "       if(abs(dr_default.x) > 0.5 || abs(dr_default.y) > 0.5){\n" +
            "           gl_FragColor = vec4(0.0,0.0,0.0,1.0);\n" +
            "           return;\n" +
            "       }\n" +
            "   }\n" +


            "   if(is_full_frame == 0){\n" +
            "       if(t > distortion_radius){\n" +
            "           if(bcg_mode == 0 || bcg_mode == 1){\n" +
            "               gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "               return;\n" +
            "           }\n" +
            "           if(bcg_mode == 2){\n" +
            "               gl_FragColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
            "               return;\n" +
            "           }\n" +
            "           if(bcg_mode == 3){\n" +
            "               gl_FragColor = bcg_color;\n" +
            "               return;\n" +
            "           }\n" +
            "       }\n" +
            "   }\n" +

            "   if(distortion_mode == 0){\n" + // Classical distortion
            "       if(abs(distortion_parameter) > 0.1){\n" +
            "           bool is_convex = distortion_parameter > 0.0;\n" +
            "           float t_par = abs(0.2 * distortion_parameter);\n" +
            "           highp float newR = 0.25/t_par + 0.5*t_par;\n" +
            "           highp vec2 newC = vec2(0.5,0.5) + (is_convex ? vec2(-0.7071067811865475, 0.7071067811865475) : vec2(0.7071067811865475, -0.7071067811865475)) * vec2(0.25/t_par - 0.5*t_par);\n" +
            "           d =  newC.y + (is_convex ? -1.0 : 1.0) * sqrt(newR*newR - (t - newC.x)*(t - newC.x) );\n" +
            "       }else{\n" +
            "           d = t;\n" +
            "       }\n" +
            "   }else if(distortion_mode == 1){" + // Sinusoidal Distortion
            "       d = is_convex_sinusoidal == 1 ? asin(t) * M_2_PI : sin(t*M_PI_2);\n" +
            "   }else if(distortion_mode == 2){\n" + // Polynomial Distortion
            "       d = t*((t - 1.0)*(a*(t - 1.0) + b) + 1.0);" +
            "   }\n" +

            "   vec2 r = unit_vector * (radius * d) / (is_full_frame == 1 && is_square_area == 1 ? wh * scale_current : scale_current);\n" +// rescale to transforming space
            "   if(is_full_frame == 1){\n" +
            "       if(isBadPixel(r)){\n" +
            "           gl_FragColor = vec4(0.0,0.0,0.0,1.0);\n" +
            "           return;\n" +
            "       }else{\n" +
            "           r *= (is_square_area == 1 ? wh : scale_current);\n" +// up-scale to single texture space
            "       }\n" +
            "   }\n" +
            "   gl_FragColor = texture2D(inputImageTexture, r + center);\n" +

            "}";

    /**
     * Passes the default parameter set through unchanged to FisheyeFilter, together with the
     * pass-through vertex shader, this fragment shader and the class's simple name.
     */
    public GPUImageFisheyeClassical(pars_struct default_parameters) {
        // The fourth argument is false here and true in the grayscale filter. Apart from the
        // shader and the name, that is the only difference between the two constructors.
        super(NO_FILTER_VERTEX_SHADER,
                FRAGMENT_SHADER, GPUImageFisheyeClassical.class.getSimpleName(), false, default_parameters);
    }
}
