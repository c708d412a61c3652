package com.alreno.fisheyelens.OpenGL.FilterContainer;

public class GPUImageEmbossFilter extends GPUImage3x3ConvolutionFilter {
    private float mIntensity;

    public GPUImageEmbossFilter() {
        this(1.0f);
    }

    public GPUImageEmbossFilter(final float intensity) {
        mIntensity = intensity;
    }

    /**
     * The kernel can only be uploaded once the GL context exists, so the stored intensity is
     * applied here.
     */
    @Override public void onInit() {
        super.onInit();
        // Set the intensity when the GLES context is available
        setIntensity(mIntensity);
    }

    /**
     * The strength of the emboss, with 1.0 as the default level,
     * 0.0 as no emboss at all, and higher values resulting in a more highlighted
     * image.
     *
     * @param intensity emboss strength, 1.0 as the default level
     */
    public void setIntensity(final float intensity) {
        mIntensity = intensity;
        // The weights sum to 1 for any intensity, so flat areas keep their brightness. Intensity 0
        // gives the identity kernel, and 1 gives [-2,-1,0; -1,1,1; 0,1,2].
        setConvolutionKernel(new float[] {
                -2.0f * intensity, -intensity, 0.0f,
                -intensity, 1.0f, intensity,
                0.0f, intensity, 2.0f * intensity
        });
    }

    public float getIntensity() {
        return mIntensity;
    }
}
