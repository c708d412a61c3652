/*
 * Grayscale variant of the single-pass fisheye: it applies the same radial remap, square mask,
 * background modes and three distortion curves as SimpleFisheyeClassical, and can also turn chosen
 * regions gray. A luminance helper turns a color into opaque gray, and color_filtering_mode
 * decides whether the distorted inside, the untouched outside, or both are grayed.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters.Simple;

import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;

/**
 * color_filtering_mode works per region. Outside distortion_radius with bcg_mode 0 or 1, modes 1
 * and 2 gray the background and other values keep the original; bcg_mode 2 and 3 fills are never
 * grayed. Inside, when not full frame, modes 0 and 2 gray the distorted image and other values
 * keep color. So 0 grays only the inside, 1 only the outside, 2 both. In full-frame mode the whole
 * remapped image is grayed whatever the mode.
 */
public class SimpleFisheyeGrayscale extends FisheyeFilter {

    public SimpleFisheyeGrayscale(FisheyeFilter.pars_struct default_parameters){
        // Same arguments as SimpleFisheyeClassical except the fourth, which is true here.
        super(NO_FILTER_VERTEX_SHADER,
                FRAGMENT_SHADER, SimpleFisheyeGrayscale.class.getSimpleName(), true, default_parameters);
    }

    /**
     * colorFilter takes the dot product of RGBA with (0.299, 0.587, 0.114, 0), so input alpha has
     * no effect, and returns that value in all three channels with alpha 1.0; pure red gives 0.299
     * and white gives 1.0. The second overload samples the texture, then grays the result. The
     * curves match SimpleFisheyeClassical, with 2/π and π/2 written inline. The remapped offset r
     * is computed once, then either grayed or sampled directly at r + center.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n"+
                    "#define M_PI 3.1415926535897932384626433832795\n"+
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
                    "vec4 colorFilter(vec4 input_color)\n"+
                    "{\n"+
                    "     lowp float gray = dot( input_color, vec4(0.299, 0.587, 0.114, 0.0) );\n"+
                    "     return vec4(gray,gray,gray,1.0);\n"+
                    "}\n"+
                    "vec4 colorFilter(sampler2D tex0, vec2 r)\n"+
                    "{\n"+
                    "     return colorFilter(texture2D(tex0, r));\n"+
                    "}\n"+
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
                    "               if(color_filtering_mode == 1 || color_filtering_mode == 2)\n"+
                    "                   gl_FragColor = colorFilter(inputImageTexture, textureCoordinate);\n"+
                    "               else\n"+
                    "                   gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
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
                    "       d = is_convex_sinusoidal == 1 ? asin(t) * 2.0/M_PI : sin(t*M_PI/2.0);\n"+
                    "   }else if(distortion_mode == 2){\n"+
                    "       d = t*((t - 1.0)*(a*(t - 1.0) + b) + 1.0);"+
                    "   }\n"+
                    "   vec2 r = unit_vector * (radius * d) / (is_full_frame == 1 && is_square_area == 1 ? wh * scale_current : scale_current);\n"+
                    "   if(is_full_frame == 0){\n"+
                    "       gl_FragColor = (color_filtering_mode == 0 || color_filtering_mode == 2) ? colorFilter(inputImageTexture, r + center) : texture2D(inputImageTexture, r + center);\n"+
                    "       return;\n"+
                    "   }else{\n"+
                    "       gl_FragColor = colorFilter(inputImageTexture, r + center);\n"+
                    "       return;\n"+
                    "   }\n"+
                    "   gl_FragColor = texture2D(inputImageTexture, r + center);\n"+
                    "}";
}
