/*
 * Builds a fisheye filter whose whole effect lives in one GLSL fragment shader, passed to
 * FisheyeFilter with the caller's parameter set. For each output pixel, main first blacks out
 * anything outside the centred width-by-height window, then measures the distance t from the
 * centre in units of radius. Outside the lens circle, when is_full_frame is 0, bcg_mode 0 to 3
 * chooses the background: the source pixel, a horizontal blur two texels per step, transparent
 * black or bcg_color. Otherwise t is remapped through one of three distortion curves and the input
 * is sampled there, fading into bcg_color near the circle's edge.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters.Old;

import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;

/**
 * In the shader, dr_default, scaled by scale_x and scale_y, only cuts square-area output at a
 * half-extent of 0.5, while dr, the vector actually distorted, uses the current scales except in
 * full-frame mode without a square area. After distortion the point is divided back by those
 * scales, and in full-frame square mode also by width and height. In full-frame mode isBadPixel
 * then blacks out points beyond 0.5, a bound shrunk by width_pix/height_pix along the longer pixel
 * axis for square areas; survivors are scaled back before re-centring and always pass through
 * colorFilter.
 */
public class GPUImageFisheyeCartoon extends FisheyeFilter {
    /**
     * default_parameters goes to the parent unchanged; every uniform the shader declares is read
     * on some path of main, so each needs a value before drawing, and a zero radius makes t divide
     * by zero.
     */
    public GPUImageFisheyeCartoon(FisheyeFilter.pars_struct default_parameters) {
        // Passes the parent the NO_FILTER_VERTEX_SHADER constant, FRAGMENT_SHADER, the simple
        // class name and the caller's parameters along with a true flag; FRAGMENT_SHADER is a
        // compile-time constant, so it is already set when this call runs even though it is
        // declared below.
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER, GPUImageFisheyeCartoon.class.getSimpleName(),true, default_parameters);
    }
    /**
     * Distortion mode 0 maps t along a circular arc of radius newR centred at newC; for
     * distortion_parameter 1, t_par is 0.25, newR 1.125 and newC about (-0.119, 1.119), giving
     * d/radius 0 at t 0 and 1 at t 1, while a parameter under 0.07 in size leaves d unchanged.
     * Modes 1 and 2 also keep 0 and 1 fixed. The fog band starts at
     * distortion_radius*(1-gradient_radius): with 1 and 0.2, t 0.9 gives a linear weight 0.5,
     * eased to sqrt(0.75), about 0.87 of the sample over bcg_color. colorFilter adds one amount to
     * all four components, so gray 0.2 rises to 0.4.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "#define M_PI 3.1415926535897932384626433832795\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float width;\n" +
            "uniform float height;\n" +
            "uniform float width_pix;\n" +
            "uniform float height_pix;\n" +
            "uniform float scale_x;\n" +
            "uniform float scale_y;\n" +
            "uniform float scale_x_current;\n" +
            "uniform float scale_y_current;\n" +
            "uniform float radius;\n" +
            "uniform float texelWidth; \n" +
            "uniform float texelHeight; \n" +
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
            "vec4 GaussianBlur( sampler2D tex0, vec2 centreUV, vec2 pixelOffset )\n" +
            "{\n" +
            "   return 0.10855 * (texture2D( tex0, centreUV + 0.66293 * pixelOffset ) + texture2D( tex0, centreUV - 0.66293 * pixelOffset )) + \n" +
            "   0.13135 * (texture2D( tex0, centreUV + 2.47904 * pixelOffset ) + texture2D( tex0, centreUV - 2.47904 * pixelOffset )) + \n" +
            "   0.10406 * (texture2D( tex0, centreUV + 4.46232 * pixelOffset ) + texture2D( tex0, centreUV - 4.46232 * pixelOffset )) + \n" +
            "   0.07216 * (texture2D( tex0, centreUV + 6.44568 * pixelOffset ) + texture2D( tex0, centreUV - 6.44568 * pixelOffset )) + \n" +
            "   0.04380 * (texture2D( tex0, centreUV + 8.42917 * pixelOffset ) + texture2D( tex0, centreUV - 8.42917 * pixelOffset )) + \n" +
            "   0.02328 * (texture2D( tex0, centreUV + 10.41281 * pixelOffset ) + texture2D( tex0, centreUV - 10.41281 * pixelOffset )) + \n" +
            "   0.01083 * (texture2D( tex0, centreUV + 12.39664 * pixelOffset ) + texture2D( tex0, centreUV - 12.39664 * pixelOffset )) + \n" +
            "   0.00441 * (texture2D( tex0, centreUV + 14.38070 * pixelOffset ) + texture2D( tex0, centreUV - 14.38070 * pixelOffset )) +\n" +
            "   0.00157 * (texture2D( tex0, centreUV + 16.36501 * pixelOffset ) + texture2D( tex0, centreUV - 16.36501 * pixelOffset ));\n" +
            "}\n" +
            "bool isBadPixel(vec2 r){\n" +
            "   if(is_full_frame == 1 && is_square_area == 1){\n" +
            "       bool h_less = height_pix < width_pix;\n" +
            "       float wh_ratio = width_pix/height_pix;\n" +
            "       return abs(r.x) > (h_less ? 0.5/wh_ratio : 0.5) || abs(r.y) > (h_less ? 0.5 : 0.5*wh_ratio);\n" +
            "   }\n" +
            "   return abs(r.x) > 0.5 || abs(r.y) > 0.5;\n" +
            "}\n" +
            "vec4 getPixelWithChecking(sampler2D tex0, vec2 r){\n" +
            "   if(r.x < 0.0 || r.x > 1.0 || r.y < 0.0 || r.y > 1.0)\n" +
            "   { \n" +
            "       return vec4(0.0,0.0,0.0,1.0); \n" +
            "   } \n" +
            "   return texture2D(tex0, r);\n" +
            "}\n" +
            "vec4 colorFilter(vec4 input_color)\n" +
            "{\n" +
            "    lowp float gray = dot( input_color, vec4(0.299, 0.587, 0.114, 0.0) );\n" +
            "    if(gray < 0.05)\n" +
            "        return input_color + (0.05 - gray);\n" +
            "     else if(gray < 0.15)\n" +
            "        return input_color + (0.2 - gray);\n" +
            "    else if(gray < 0.3)\n" +
            "        return input_color + (0.4 - gray);\n" +
            "    else if(gray < 0.5)\n" +
            "        return input_color + (0.7 - gray);\n" +
            "    else if(gray < 0.6)\n" +
            "        return input_color + (0.8 - gray);\n" +
            "    else if(gray < 1.0)\n" +
            "        return input_color + (0.9 - gray);" +
            "    else \n" +
            "        return vec4(1.0, 1.0, 1.0, 1.0); \n" +
            "}\n" +
            "vec4 colorFilter(sampler2D tex0, vec2 r)\n" +
            "{\n" +
            "     return colorFilter(getPixelWithChecking(tex0, r));\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   if(abs(textureCoordinate.x - 0.5) > 0.5 * width || abs(textureCoordinate.y - 0.5) > 0.5*height){\n" +
            "       gl_FragColor = vec4(0.0,0.0,0.0,1.0);\n" +
            "       return;\n" +
            "   }\n" +
            "   const vec2 center = vec2(0.5,0.5);\n" +
            "   vec2 r = vec2(textureCoordinate.x, textureCoordinate.y);\n" +
            "   vec2 dr_default = (r - center)*vec2(scale_x, scale_y);\n" +
            "   highp vec2 dr = (r - center) * (is_full_frame == 0 || (is_full_frame == 1 && is_square_area == 1) ? vec2(scale_x_current, scale_y_current) : vec2(1.0, 1.0));\n" +
            "   float d = length(dr);\n" +
            "   vec2 unit_vector = dr/d;\n" +
            "   float t = d/radius;\n" +
            "   if(is_square_area == 1){\n" +
            "       if(abs(dr_default.x) > 0.5 || abs(dr_default.y) > 0.5){\n" +
            "           gl_FragColor = vec4(0.0,0.0,0.0,1.0);\n" +
            "           return;\n" +
            "       }\n" +
            "   }\n" +
            "   if(is_full_frame == 0){\n" +
            "       if(t > distortion_radius){\n" +
            "           if(bcg_mode == 0){\n" +
            "               if(color_filtering_mode == 1 || color_filtering_mode == 2)\n" +
            "                   gl_FragColor = colorFilter(inputImageTexture, textureCoordinate);\n" +
            "               else\n" +
            "                   gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "               return;\n" +
            "           }\n" +
            "           if(bcg_mode == 1){\n" +
            "               if(color_filtering_mode == 1 || color_filtering_mode == 2)\n" +
            "                   gl_FragColor = colorFilter(GaussianBlur( inputImageTexture, textureCoordinate, vec2( 2.0*texelWidth, 0.0 ) ));\n" +
            "               else\n" +
            "                   gl_FragColor = GaussianBlur( inputImageTexture, textureCoordinate, vec2( 2.0*texelWidth, 0.0 ) );\n" +
            "               gl_FragColor.w = 1.0;\n" +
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
            "   if(distortion_mode == 0){\n" +
            "       bool not_deform = abs(distortion_parameter) < 0.07;\n" +
            "       const vec2 delta_convex = vec2(-0.7071067811865475, 0.7071067811865475);\n" +
            "       const vec2 delta_concave = vec2(0.7071067811865475, -0.7071067811865475);\n" +
            "       bool is_convex = distortion_parameter > 0.0;\n" +
            "       float t_par = abs(0.25 * distortion_parameter);\n" +
            "       float newR = not_deform ? 0.0 : 0.25/t_par + 0.5*t_par;\n" +
            "       vec2 newC = not_deform ? vec2(0.0,0.0) : vec2(0.5,0.5) + (is_convex ? delta_convex : delta_concave) * vec2(0.25/t_par - 0.5*t_par);\n" +
            "       d = not_deform ? radius * t : radius * (newC.y + (is_convex ? -1.0 : 1.0) * sqrt(newR*newR - (t - newC.x)*(t - newC.x) ));\n" +
            "   }else if(distortion_mode == 1){" +
            "       d = radius * (is_convex_sinusoidal == 1 ? asin(t) * 2.0/M_PI : sin(t*M_PI/2.0));\n" +
            "   }else if(distortion_mode == 2){\n" +
            "       d = radius * t*((t - 1.0)*(a*(t - 1.0) + b) + 1.0);" +
            "   }\n" +
            "   r = unit_vector * d / (is_full_frame == 1 && is_square_area == 1 ? vec2(width*scale_x_current, height*scale_y_current) : vec2(scale_x_current, scale_y_current));\n" +
            "   if(is_full_frame == 1){\n" +
            "       if(isBadPixel(r)){\n" +
            "           gl_FragColor = vec4(0.0,0.0,0.0,1.0);\n" +
            "           return;\n" +
            "       }else{\n" +
            "           r *= (is_square_area == 1 ? vec2(width, height) : vec2(scale_x_current, scale_y_current));\n" +
            "       }\n" +
            "   }\n" +
            "   r = r + center;\n" +
            "   if(is_full_frame == 0){\n" +
            "       float start_fog = distortion_radius - gradient_radius*distortion_radius;\n" +
            "       if(t > start_fog){" +
            "           float fog_param = (distortion_radius - t)*(1.0/(gradient_radius*distortion_radius));" +
            "           fog_param = sqrt(1.0-(1.0-fog_param)*(1.0-fog_param));" +
            "           gl_FragColor = mix(bcg_color, (color_filtering_mode == 0 || color_filtering_mode == 2) ? colorFilter(inputImageTexture, r) : texture2D(inputImageTexture, r), fog_param);\n" +
            "           return;\n" +
            "       }\n" +
            "   }\n" +
            "   if(is_full_frame == 0){\n" +
            "       gl_FragColor = (color_filtering_mode == 0 || color_filtering_mode == 2) ? colorFilter(inputImageTexture, r) : texture2D(inputImageTexture, r);\n" +
            "       return;\n" +
            "   }else{\n" +
            "       gl_FragColor = colorFilter(inputImageTexture, r);\n" +
            "       return;\n" +
            "   }\n" +
            "   gl_FragColor = getPixelWithChecking(inputImageTexture, r);\n" +
            "}";
}
