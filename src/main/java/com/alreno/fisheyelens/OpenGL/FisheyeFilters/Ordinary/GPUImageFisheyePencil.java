/*
 * Warps each frame around a center point and then renders it as a pencil sketch, all inside one
 * fragment shader. For every output fragment, the shader scales its offset from the center,
 * divides it by radius and passes it through one of three radial curves picked by distortion_mode.
 * It then samples the input texture at the remapped point. The sampled color goes through a
 * luma-banded filter: dark pixels become solid black, bright ones solid white, and middle bands
 * take on the gray of one quadrant of inputImageTexture2. The constructor only hands this shader
 * to FisheyeFilter.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters.Ordinary;

import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;

/**
 * Pencil variant of the ordinary fisheye filters, differing from its parent only in the fragment
 * shader it supplies. The shader reads a second sampler, inputImageTexture2, as the pencil
 * texture, so that texture must be bound alongside the input image.
 */
public class GPUImageFisheyePencil extends FisheyeFilter {
    /**
     * Pixels outside distortion_radius are handled by bcg_mode when not full-frame: modes 0 and 1
     * pass the input through, 2 gives transparent black and 3 gives bcg_color; in full-frame mode,
     * remapped points failing isBadPixel turn opaque black. Mode 0 bends t along a circular arc
     * through (0,0) and (1,1); with distortion_parameter 1, t_par is 0.2, newR is 1.35 and newC is
     * about (-0.313, 1.313), so t 0 gives d near 0 and t 1 gives d near 1. The sinusoidal and
     * cubic curves also keep those endpoints. In colorFilter, r.x 0.2 leaves frac_x about 0.0333,
     * and times 6 that is 0.2 into the tile.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump  float;\n" +
            "precision lowp  int;\n" +
            "#define M_PI 3.1415926535897932384626433832795\n" +
            "#define M_PI_2 1.5707963267948966192313216916398\n" +
            "#define M_2_PI 0.63661977236758134307553505349006\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform vec2 wh;\n" +
            "uniform float width_pix;\n" +
            "uniform float height_pix;\n" +
            "uniform vec2 scale;\n" +            // default scale
            "uniform vec2 scale_current;\n" +    // current scale
            "uniform float radius;\n" +
            "uniform vec2 center;\n" +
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
            "float RGBAtoGray(vec4 input_color){\n" +
            "   return dot(input_color, vec4(0.299, 0.587, 0.114, 0.0));\n" +
            "}\n" +
            "bool isBadPixel(vec2 r){\n" +
            "   if(is_full_frame == 1 && is_square_area == 1){\n" +
            "       bool h_less = height_pix < width_pix;\n" +
            "       float wh_ratio = width_pix/height_pix;\n" +
            "       return abs(r.x) > (h_less ? 0.5/wh_ratio : 0.5) || abs(r.y) > (h_less ? 0.5 : 0.5*wh_ratio);\n" +
            "   }\n" +
            "   return abs(r.x) > 0.5 || abs(r.y) > 0.5;\n" +
            "}\n" +
            "vec4 colorFilter(vec4 input_color, vec2 r)\n" +
            "{\n" +
            "   float gray = RGBAtoGray(input_color);\n" +
            "   float frac_x = r.x - float(int(r.x/0.08333)) * 0.08333;\n" +
            "   float frac_y = r.y - float(int(r.y/0.08333)) * 0.08333;\n" +
            "   vec2 loc_r = vec2( frac_x * 6.0, frac_y * 6.0 );\n" +
            "   vec4 out_color;\n" +
            "   if(gray < 0.03){\n" +
            "       return vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "   }else if(gray < 0.12){\n" +
            "       float tex_gray = RGBAtoGray(texture2D(inputImageTexture2, vec2(0.5,0.5) + loc_r));\n" +
            "       return vec4(input_color.rgb + (tex_gray - gray), input_color.a);\n" +
            "   }else if(gray < 0.3){\n" +
            "       float tex_gray = RGBAtoGray(texture2D(inputImageTexture2, vec2(0.0,0.5) + loc_r));\n" +
            "       return vec4(input_color.rgb + (tex_gray - gray), input_color.a);\n" +
            "   }else if(gray < 0.5){\n" +
            "       float tex_gray = RGBAtoGray(texture2D(inputImageTexture2, vec2(0.5,0.0) + loc_r));\n" +
            "       return vec4(input_color.rgb + (tex_gray - gray), input_color.a);\n" +
            "   }else if(gray < 0.63){\n" +
            "       float tex_gray = RGBAtoGray(texture2D(inputImageTexture2, vec2(0.0,0.0) + loc_r));\n" +
            "       return vec4(input_color.rgb + (tex_gray - gray), input_color.a);\n" +
            "   }else\n" +
            "       return vec4(1.0, 1.0, 1.0, 1.0);\n" +
            "}\n" +
            "vec4 colorFilter(sampler2D tex0, vec2 r)\n" +
            "{\n" +
            "     return colorFilter(texture2D(tex0, r), r);\n" +
            "}\n" +

            "\n" +
            "void main()\n" +
            "{\n" +
            "   highp vec2 dr = (textureCoordinate - center) * (is_full_frame == 0 || (is_full_frame == 1 && is_square_area == 1) ? scale_current : vec2(1.0, 1.0));\n" +
            "   float d = length(dr);\n" +
            "   vec2 unit_vector = dr/d;\n" +
            "   float t = d/radius;\n" +
            "   if(is_square_area == 1){\n" +
            "       vec2 dr_default = (textureCoordinate - center)*scale;\n" +
            "       if(abs(dr_default.x) > 0.5 || abs(dr_default.y) > 0.5){\n" +
            "           gl_FragColor = vec4(0.0,0.0,0.0,1.0);\n" +
            "           return;\n" +
            "       }\n" +
            "   }\n" +
            "   if(is_full_frame == 0){\n" +
            "       if(t > distortion_radius){\n" +
            "           if(bcg_mode == 0 || bcg_mode == 1){\n" +
            "               if(color_filtering_mode == 1 || color_filtering_mode == 2)\n" +
            "                   gl_FragColor = colorFilter(inputImageTexture, textureCoordinate);\n" +
            "               else\n" +
            "                   gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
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
            "       if(abs(distortion_parameter) > 0.1){\n" +
            "           bool is_convex = distortion_parameter > 0.0;\n" +
            "           float t_par = abs(0.2 * distortion_parameter);\n" +
            "           highp float newR = 0.25/t_par + 0.5*t_par;\n" +
            "           highp vec2 newC = vec2(0.5,0.5) + (is_convex ? vec2(-0.7071067811865475, 0.7071067811865475) : vec2(0.7071067811865475, -0.7071067811865475)) * vec2(0.25/t_par - 0.5*t_par);\n" +
            "           d = newC.y + (is_convex ? -1.0 : 1.0) * sqrt(newR*newR - (t - newC.x)*(t - newC.x) );\n" +
            "       }else{\n" +
            "           d = t;" +
            "       }\n" +
            "   }else if(distortion_mode == 1){" +   // sinusoidal
            "       d = is_convex_sinusoidal == 1 ? asin(t) * M_2_PI : sin(t*M_PI_2);\n" +
            "   }else if(distortion_mode == 2){\n" +   // cubic polynomial with coefficients a and b
            "       d = t*((t - 1.0)*(a*(t - 1.0) + b) + 1.0);" +
            "   }\n" +
            "   vec2 r = unit_vector * (radius * d) / (is_full_frame == 1 && is_square_area == 1 ? wh * scale_current : scale_current);\n" +
            "   if(is_full_frame == 1){\n" +
            "       if(isBadPixel(r)){\n" +
            "           gl_FragColor = vec4(0.0,0.0,0.0,1.0);\n" +
            "           return;\n" +
            "       }else{\n" +
            "           r *= (is_square_area == 1 ? wh : scale_current);\n" +
            "       }\n" +
            "   }\n" +
            "   if(is_full_frame == 0){\n" +
            "       gl_FragColor = (color_filtering_mode == 0 || color_filtering_mode == 2) ? colorFilter(inputImageTexture, r + center) : texture2D(inputImageTexture, r + center);\n" +
            "       return;\n" +
            "   }else{\n" +
            "       gl_FragColor = colorFilter(inputImageTexture, r + center);\n" +
            "       return;\n" +
            "   }\n" +
            "   gl_FragColor = texture2D(inputImageTexture, r + center);\n" +
            "}";

    /**
     * default_parameters is passed straight to the superclass, unchanged and unchecked, so any
     * defaults and null handling are whatever FisheyeFilter does with it. Each call builds a new
     * filter around the same static FRAGMENT_SHADER string.
     */
    public GPUImageFisheyePencil(pars_struct default_parameters) {
        // Pairs the shared NO_FILTER_VERTEX_SHADER with this class's FRAGMENT_SHADER. That vertex
        // shader must supply the textureCoordinate varying the fragment shader reads. The simple
        // class name and the true flag are passed on as the superclass expects; their use is not
        // shown here.
        super(NO_FILTER_VERTEX_SHADER,
                FRAGMENT_SHADER, GPUImageFisheyePencil.class.getSimpleName(), true, default_parameters);
    }
}
