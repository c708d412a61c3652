/*
 * Declares native converters from YUV bytes into packed int pixels; the gpuimage-library native
 * library loads when the class initializes.
 */
package com.alreno.fisheyelens.OpenGL.FilterContainer;

public class GPUImageNativeLibrary {

    public native static void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);
    public native static void YUVtoARBG(byte[] yuv, int width, int height, int[] out);

    static {
        System.loadLibrary("gpuimage-library");
    }
}
