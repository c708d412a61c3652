/*
 * Builds a filter whose fragment shader remaps inputImageTexture radially around a center point,
 * moving each lookup along its offset by a reshaped, radius-normalized distance. main decides per
 * pixel between a black square-area border, a background for points beyond distortion_radius, and
 * the distorted sample. colorFilter can then replace a sampled pixel outright with a tile of
 * inputImageTexture2 chosen by the pixel's brightness, or with pure black or white at the
 * extremes, so both textures must be bound.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters.Simple;

import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;

/**
 * Adds nothing but the shader and constructor to FisheyeFilter. In main, the square-area test uses
 * scale while the distortion uses scale_current, so a pixel is blacked out when its offset times
 * scale passes 0.5 on either axis. When is_full_frame is 0 and t exceeds distortion_radius,
 * bcg_mode 0 or 1 keeps the image at its own coordinate, 2 gives transparent black, 3 gives
 * bcg_color, and any other value continues into distortion. color_filtering_mode 0 filters only
 * the distorted area, 1 only the outer area, 2 both.
 */
public class SimpleFisheyeSketch extends FisheyeFilter
{
    /**
     * distortion_mode picks how t becomes d: 0 keeps it, 1 uses sin(t * pi/2) or, with
     * is_convex_sinusoidal = 1, asin(t) * 2/pi, and 2 uses t * ((t - 1) * (a * (t - 1) + b) + 1).
     * All three map 0 to 0 and 1 to 1. At t = 0.5 these give 0.5, 0.707 or 1/3, and with a = 0, b
     * = 1 the polynomial gives 0.25, so samples come from nearer the center.
     */
    public SimpleFisheyeSketch(pars_struct default_parameters){
        // NO_FILTER_VERTEX_SHADER is inherited; the shader expects from it only the varying
        // textureCoordinate, matched by name and type at link time. The class's simple name is
        // passed as a string, so a rename changes it. Uniform names here must match the names the
        // caller sets; an unset uniform reads as zero.
        super(NO_FILTER_VERTEX_SHADER,
                FRAGMENT_SHADER, SimpleFisheyeSketch.class.getSimpleName(), true, default_parameters);
    }

    /**
     * colorFilter takes gray from the 0.299, 0.587, 0.114 luma weights, alpha excluded. The
     * coordinate modulo 0.08333, times 6, spans about 0 to 0.5, one quadrant of
     * inputImageTexture2: r.y = 0.2 gives int(2.4) = 2, frac_y = 0.03334, loc_r.y = 0.2. Gray
     * under 0.03 is opaque black, 0.63 or more opaque white, and the bands between return the
     * quadrant at (0.5,0.5), (0,0.5), (0.5,0) or (0,0) directly, discarding the source color.
     */
    public static final String FRAGMENT_SHADER = "precision mediump float;\n"
                                        +"#define M_PI 3.1415926535897932384626433832795\n"
                                        +"varying vec2 textureCoordinate;\n"
                                        +"uniform sampler2D inputImageTexture;\n"
                                        +"uniform sampler2D inputImageTexture2;\n"
                                        +"uniform vec2 wh;\n"
                                        +"uniform float width_pix;\n"
                                        +"uniform float height_pix;\n"
                                        +"uniform vec2 scale;\n"
                                        +"uniform vec2 scale_current;\n"
                                        +"uniform float radius;\n"
                                        +"uniform vec2 center;\n"
                                        +"uniform float distortion_parameter;\n"
                                        +"uniform int distortion_mode;\n"
                                        +"uniform int is_square_area;\n"
                                        +"uniform int is_full_frame;\n"
                                        +"uniform int bcg_mode;\n"
                                        +"uniform vec4 bcg_color;\n"
                                        +"uniform int color_filtering_mode;\n"
                                        +"uniform float gradient_radius;\n"
                                        +"uniform float distortion_radius;\n"
                                        +"uniform int is_convex_sinusoidal;\n"
                                        +"uniform float a;\n"
                                        +"uniform float b;\n"

                                        +"float RGBAtoGray(vec4 input_color){\n"
                                        +"   return dot(input_color, vec4(0.299, 0.587, 0.114, 0.0));\n"
                                        +"}\n"
                                        +"vec4 colorFilter(vec4 input_color, vec2 r)\n"
                                        +"{\n"
                                        +"   float gray = RGBAtoGray(input_color);\n"
                                        +"   float frac_x = r.x - float(int(r.x/0.08333)) * 0.08333;\n"
                                        +"   float frac_y = r.y - float(int(r.y/0.08333)) * 0.08333;\n"
                                        +"   vec2 loc_r = vec2( frac_x * 6.0, frac_y * 6.0 );\n"
                                        +"   vec4 out_color;\n"
                                        +"   if(gray < 0.03){\n"
                                        +"       return vec4(0.0, 0.0, 0.0, 1.0);\n"
                                        +"   }else if(gray < 0.12){\n"
                                        +"       return texture2D(inputImageTexture2, vec2(0.5,0.5) + loc_r);\n"
                                        +"   }else if(gray < 0.3){\n"
                                        +"       return texture2D(inputImageTexture2, vec2(0.0,0.5) + loc_r);\n"
                                        +"   }else if(gray < 0.5){\n"
                                        +"       return texture2D(inputImageTexture2, vec2(0.5,0.0) + loc_r);\n"
                                        +"   }else if(gray < 0.63){\n"
                                        +"       return texture2D(inputImageTexture2, vec2(0.0,0.0) + loc_r);\n"
                                        +"   }else\n"
                                        +"       return vec4(1.0, 1.0, 1.0, 1.0);\n"
                                        +"}\n"
                                        +"vec4 colorFilter(sampler2D tex0, vec2 r)\n"
                                        +"{\n"
                                        +"     return colorFilter(texture2D(tex0, r), r);\n"
                                        +"}\n"
                                        +"\n"
                                        +"void main()\n"
                                        +"{\n"
                                        +"   highp vec2 dr = (textureCoordinate - center) * (is_full_frame == 0 || (is_full_frame == 1 && is_square_area == 1) ? scale_current : vec2(1.0, 1.0));\n"
                                        +"   float d = length(dr);\n"
                                        +"   vec2 unit_vector = dr/d;\n"
                                        +"   float t = d/radius;\n"
                                        +"   if(is_square_area == 1){\n"
                                        +"       vec2 dr_default = (textureCoordinate - center)*scale;\n"
                                        +"       if(abs(dr_default.x) > 0.5 || abs(dr_default.y) > 0.5){\n"
                                        +"           gl_FragColor = vec4(0.0,0.0,0.0,1.0);\n"
                                        +"           return;\n"
                                        +"       }\n"
                                        +"   }\n"
                                        +"   if(is_full_frame == 0){\n"
                                        +"       if(t > distortion_radius){\n"
                                        +"           if(bcg_mode == 0 || bcg_mode == 1){\n"
                                        +"               if(color_filtering_mode == 1 || color_filtering_mode == 2)\n"
                                        +"                   gl_FragColor = colorFilter(inputImageTexture, textureCoordinate);\n"
                                        +"               else\n"
                                        +"                   gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                                        +"               return;\n"
                                        +"           }\n"
                                        +"           if(bcg_mode == 2){\n"
                                        +"               gl_FragColor = vec4(0.0, 0.0, 0.0, 0.0);\n"
                                        +"               return;\n"
                                        +"           }\n"
                                        +"           if(bcg_mode == 3){\n"
                                        +"               gl_FragColor = bcg_color;\n"
                                        +"               return;\n"
                                        +"           }\n"
                                        +"       }\n"
                                        +"   }\n"
                                        +"   if(distortion_mode == 0){\n"
                                        +"           d = t;"
                                        +"   }else if(distortion_mode == 1){"
                                        +"       d = is_convex_sinusoidal == 1 ? asin(t) * 2.0/M_PI : sin(t*M_PI/2.0);\n"
                                        +"   }else if(distortion_mode == 2){\n"
                                        +"       d = t*((t - 1.0)*(a*(t - 1.0) + b) + 1.0);"
                                        +"   }\n"
                                        +"   vec2 r = unit_vector * (radius * d) / (is_full_frame == 1 && is_square_area == 1 ? wh * scale_current : scale_current);\n"
                                        +"   if(is_full_frame == 0){\n"
                                        +"       gl_FragColor = (color_filtering_mode == 0 || color_filtering_mode == 2) ? colorFilter(inputImageTexture, r + center) : texture2D(inputImageTexture, r + center);\n"
                                        +"       return;\n"
                                        +"   }else{\n"
                                        +"       gl_FragColor = colorFilter(inputImageTexture, r + center);\n"
                                        +"       return;\n"
                                        +"   }\n"
                                        +"   gl_FragColor = texture2D(inputImageTexture, r + center);\n"
                                        +"}";
}
