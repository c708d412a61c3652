/*
 * Runs one direction of a separable blur over the fisheye output; the direction is fixed at
 * construction. The constructor hands the fragment shader below to FisheyeFilter, onInit looks up
 * the is_horiz uniform once the superclass has built the program, and onInitialized then uploads 1
 * or 0 to it. In the shader, pixels outside the wh box, or outside the scaled square when
 * is_square_area is 1, become opaque black. Pixels whose length(dr)/radius is below
 * distortion_radius are copied unchanged, and the rest are blurred along one axis with alpha
 * forced to 1.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters;

import android.opengl.GLES20;

/**
 * The Gaussian taps come in nine mirrored pairs whose weights sum to about 0.50001, so both sides
 * together total about 1.00002 and brightness is kept. pixelOffset spans two texels, which puts
 * the farthest tap 16.36501 × 2 ≈ 32.7 texels from the centre; with a texelWidth of 1/1080, that
 * is about 0.030 of the texture width.
 */
public class FisheyeRotatedBlur  extends FisheyeFilter  {

    private int blurDirectionFlagLocation;
    /**
     * This flag is assigned only in the constructor and read only in onInitialized. A full
     * two-dimensional blur therefore takes one horizontal and one vertical instance.
     */
    private boolean is_horizontal;

    public FisheyeRotatedBlur(boolean is_horizontal) {
        super(NO_FILTER_VERTEX_SHADER,
                FRAGMENT_SHADER, FisheyeRotatedBlur.class.getSimpleName(), false, null);
        this.is_horizontal = is_horizontal;
    }

    @Override
    public void onInit() {
        super.onInit();

        // This lookup must follow super.onInit(), because the location is taken from the program
        // returned by getProgram(). The name matches the highp int uniform is_horiz in the shader.
        blurDirectionFlagLocation = GLES20.glGetUniformLocation(getProgram(), "is_horiz");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        // The value is sent through the location found in onInit. The shader compares is_horiz to
        // 1, so true selects the (2·texelWidth, 0) offset and false selects (0, 2·texelHeight).
        setInteger(blurDirectionFlagLocation, is_horizontal?1:0);
    }

    // One pass of a separable Gaussian blur; pixels inside the distortion radius are left sharp
    public static final String FRAGMENT_SHADER = "" +
            "precision mediump  float;\n" +
            "precision lowp  int;\n" +

            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 wh;\n" +

            "uniform float texelWidth; \n" +
            "uniform float texelHeight; \n" +

            "uniform vec2 scale;\n" +
            "uniform vec2 scale_current;\n" +
            "uniform float radius;\n" +
            "uniform vec2 center;\n" +
            "uniform int is_square_area;\n" +
            "uniform float distortion_radius;\n" +

            "uniform highp int is_horiz;\n" +

            "vec4 GaussianBlur( sampler2D tex0, vec2 centreUV, vec2 pixelOffset )\n" +
            "{\n" +
            "return 0.10855 * (texture2D( tex0, centreUV + 0.66293 * pixelOffset ) + texture2D( tex0, centreUV - 0.66293 * pixelOffset )) + \n" +
            "0.13135 * (texture2D( tex0, centreUV + 2.47904 * pixelOffset ) + texture2D( tex0, centreUV - 2.47904 * pixelOffset )) + \n" +
            "0.10406 * (texture2D( tex0, centreUV + 4.46232 * pixelOffset ) + texture2D( tex0, centreUV - 4.46232 * pixelOffset )) + \n" +
            "0.07216 * (texture2D( tex0, centreUV + 6.44568 * pixelOffset ) + texture2D( tex0, centreUV - 6.44568 * pixelOffset )) + \n" +
            "0.04380 * (texture2D( tex0, centreUV + 8.42917 * pixelOffset ) + texture2D( tex0, centreUV - 8.42917 * pixelOffset )) + \n" +
            "0.02328 * (texture2D( tex0, centreUV + 10.41281 * pixelOffset ) + texture2D( tex0, centreUV - 10.41281 * pixelOffset )) + \n" +
            "0.01083 * (texture2D( tex0, centreUV + 12.39664 * pixelOffset ) + texture2D( tex0, centreUV - 12.39664 * pixelOffset )) + \n" +
            "0.00441 * (texture2D( tex0, centreUV + 14.38070 * pixelOffset ) + texture2D( tex0, centreUV - 14.38070 * pixelOffset )) +\n" +
            "0.00157 * (texture2D( tex0, centreUV + 16.36501 * pixelOffset ) + texture2D( tex0, centreUV - 16.36501 * pixelOffset ));\n" +
            "}\n" +
            "\n" +

            "void main()\n" +
            "{\n" +
            "   if(abs(textureCoordinate.x - 0.5) > 0.5 * wh.x || abs(textureCoordinate.y - 0.5) > 0.5 * wh.y){\n" +
            "       gl_FragColor = vec4(0.0,0.0,0.0,1.0);\n" +
            "       return;\n" +
            "   }\n" +
            "   vec2 dr = (textureCoordinate - center) * scale_current;\n" +
            "   if(is_square_area == 1){\n" +
            "       vec2 dr_default = (textureCoordinate - center)*scale;\n" +
            "       if(abs(dr_default.x) > 0.5 || abs(dr_default.y) > 0.5){\n" +
            "           gl_FragColor = vec4(0.0,0.0,0.0,1.0);\n" +
            "           return;\n" +
            "       }\n" +
            "   }\n" +
            "if(length(dr)/radius < distortion_radius){\n" +
            "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "return;\n" +
            "}\n" +
            "if(is_horiz == 1)\n"+
            "gl_FragColor = GaussianBlur( inputImageTexture, textureCoordinate, vec2( 2.0*texelWidth, 0.0 ) );\n"+
            "else\n"+
            "gl_FragColor = GaussianBlur( inputImageTexture, textureCoordinate, vec2( 0.0, 2.0*texelHeight ) );\n"+
            "gl_FragColor.w = 1.0;\n" +
            "}\n";
}
