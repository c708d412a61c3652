/*
 * Applies a 3x3 convolution on the GPU: the fragment shader adds up nine neighbouring RGB samples,
 * each times one kernel entry, and keeps the centre pixel's alpha. onInit looks up the uniform
 * locations and onInitialized queues the stored kernel. onOutputSizeChanged queues a step of one
 * texel on each axis. Every uniform write is queued and runs on the GL thread at the next draw.
 */
package com.alreno.fisheyelens.OpenGL.FilterContainer;

import android.opengl.GLES20;

import com.alreno.fisheyelens.OpenGL.GPUImageFilter;

/**
 * Weights each pixel's 3x3 neighbourhood with a kernel given row by row, top row first.
 */
public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {
    /**
     * The kernel is uploaded without transposing, and a GLSL mat3 is column-major, so
     * convolutionMatrix[i][j] is kernel element 3*i+j. That element weights the sample moved (j-1)
     * texels along x and (i-1) texels along the texture's y axis.
     */
    public static final String CONVOLUTION_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump mat3 convolutionMatrix;\n" +
            "uniform float texelWidth;\n" +
            "uniform float texelHeight;\n" +
            "void main()\n" +
            "{\n" +
            "   vec3 sum = vec3(0.0);\n" +
            "   for (int i = 0; i < 3; i++)\n" +
            "       for (int j = 0; j < 3; j++)\n" +
            "           sum += convolutionMatrix[i][j] * texture2D(inputImageTexture, textureCoordinate + vec2(float(j - 1) * texelWidth, float(i - 1) * texelHeight)).rgb;\n" +
            "   gl_FragColor = vec4(sum, texture2D(inputImageTexture, textureCoordinate).a);\n" +
            "}";

    /**
     * The identity kernel: only element 4, the centre, is 1, so the image passes through unchanged
     * until another kernel is set.
     */
    private float[] mConvolutionKernel = new float[]{0.f, 0.f, 0.f, 0.f, 1.f, 0.f, 0.f, 0.f, 0.f};
    private int mConvolutionMatrixLocation, mTexelWidthLocation, mTexelHeightLocation;

    public GPUImage3x3ConvolutionFilter() {
        super(NO_FILTER_VERTEX_SHADER, CONVOLUTION_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mConvolutionMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "convolutionMatrix");
        mTexelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        mTexelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setConvolutionKernel(mConvolutionKernel);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The step is one pixel in 0..1 texture coordinates. Example: a width of 1080 gives about
        // 0.000926.
        setFloat(mTexelWidthLocation, 1.f / width);
        setFloat(mTexelHeightLocation, 1.f / height);
    }

    /**
     * The array is stored by reference and read when the queued task runs, so it must hold at
     * least nine floats. The location field is read at run time, after onInit. Because
     * onInitialized queues the stored array again, a kernel set before init still reaches the
     * program.
     */
    public void setConvolutionKernel(final float[] convolutionKernel) {
        mConvolutionKernel = convolutionKernel;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix3fv(mConvolutionMatrixLocation, 1, false, convolutionKernel, 0);
            }
        });
    }
}
