/*
 * Single-pass fisheye filter with one fixed convex curve: pixels within distortion_radius of the
 * center, measured in radius units after scaling by scale_current, are resampled nearer the
 * center, and every other pixel keeps its own texel. Unlike SimpleFisheyeClassical, its shader
 * reads none of the square-area, full-frame, background or mode uniforms.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters.Simple;

import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;

public class SimpleFisheyeClassical2 extends FisheyeFilter {

    public SimpleFisheyeClassical2(FisheyeFilter.pars_struct default_parameters){
        // Same constructor arguments as SimpleFisheyeClassical: this class's shader, its simple
        // class name and false.
        super(NO_FILTER_VERTEX_SHADER,
                FRAGMENT_SHADER, SimpleFisheyeClassical2.class.getSimpleName(), false, default_parameters);
    }

    /**
     * Inside the area, dr is scaled by radius·asin(t)·(2/π)/d, divided by scale_current and
     * shifted back by center, so the pixel keeps its direction but samples at distance
     * radius·asin(t)·2/π. Example: t = 0.5 gives asin(0.5)·2/π = 1/3, so a pixel halfway out shows
     * the texel a third of the way out; at t = 1 the factor is 1 and the pixel samples itself.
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
                    "   highp vec2 dr = (textureCoordinate - center) * scale_current;\n"+
                    "   float d = length(dr);\n"+
                    "   float t = d/radius;\n"+
                    "   if(t > distortion_radius){\n"+
                    "       gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                    "   }else{" +
                    "       gl_FragColor = texture2D(inputImageTexture, dr * (radius * asin(t) * M_2_PI / d) / scale_current + center);\n"+
                    "   }\n"+
                    "}";
}
