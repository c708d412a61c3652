/*
 * Chains filters. onDraw runs them in list order: every filter but the last draws into its own
 * offscreen texture, the next one samples that texture, and the last draws to whatever framebuffer
 * is bound. onOutputSizeChanged creates one framebuffer fewer than there are filters, so it has to
 * run after the list is final and before the first draw. Fisheye parameter calls go only to
 * members that are FisheyeFilter; texture and task calls go to every member.
 */
package com.alreno.fisheyelens.OpenGL;

import android.opengl.GLES20;

import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws its filters one after another, each into a framebuffer that the next one samples; the
 * last one draws to the screen. Parameter calls on the group reach every filter in it, so their
 * uniforms all follow the shared FisheyeFilter.parameters.
 */
public class FisheyeFilterGroup extends FisheyeFilter {
    /**
     * The caller's list is stored itself, so later changes to that list change the group. A filter
     * added after onOutputSizeChanged has no framebuffer until the size is set again.
     */
    protected final List<GPUImageFilter> mFilters;
    private int[] mFrameBuffers, mFrameBufferTextures;
    /**
     * Quad and texture coordinates used by every pass after the first: mGLTextureBuffer is
     * unrotated, and mGLTextureFlipBuffer is the same coordinates mirrored vertically.
     */
    private final FloatBuffer mGLCubeBuffer = GPUImageRenderer.floatBuffer(GPUImageRenderer.CUBE);
    private final FloatBuffer mGLTextureBuffer = GPUImageRenderer.floatBuffer(GPUImageRenderer.textureCoordinates(0, false, false));
    private final FloatBuffer mGLTextureFlipBuffer = GPUImageRenderer.floatBuffer(GPUImageRenderer.textureCoordinates(0, false, true));

    public FisheyeFilterGroup(List<GPUImageFilter> filters) {
        // A null list becomes an empty one, and onDraw then returns without drawing until filters
        // are added.
        mFilters = filters == null ? new ArrayList<GPUImageFilter>() : filters;
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter != null) mFilters.add(filter);
    }

    /**
     * Rebuilt on every call, in list order and without plain GPUImageFilters, so index 0 is the
     * first fisheye member, which need not be the first filter.
     */
    private List<FisheyeFilter> fisheyeFilters() {
        List<FisheyeFilter> result = new ArrayList<FisheyeFilter>();
        for (GPUImageFilter filter : mFilters)
            if (filter instanceof FisheyeFilter) result.add((FisheyeFilter) filter);
        return result;
    }

    @Override
    public void onInit() {
        // super.onInit builds the group's own program; each member then builds its own, which
        // needs the GL thread.
        super.onInit();
        for (GPUImageFilter filter : mFilters) filter.init();
    }

    @Override
    public void onDestroy() {
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) filter.destroy();
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The old framebuffers are freed first, so a resize does not keep textures at the old
        // size.
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) filter.onOutputSizeChanged(width, height);

        // Example: three filters need two framebuffers. Pass 0 writes FB 0, pass 1 reads texture 0
        // and writes FB 1, and pass 2 reads texture 1 and draws to the bound target. A single
        // filter needs none and returns here.
        int count = mFilters.size() - 1;
        if (count <= 0) return;
        mFrameBuffers = new int[count];
        mFrameBufferTextures = new int[count];
        GLES20.glGenFramebuffers(count, mFrameBuffers, 0);
        GLES20.glGenTextures(count, mFrameBufferTextures, 0);
        for (int i = 0; i < count; i++) {
            GPUImageFilter.bindNewTexture(mFrameBufferTextures[i]);
            // Null data allocates empty storage of the output size for the pass to render into.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i], 0);
        }
        // Unbinding lets later draws go to the default framebuffer.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void destroyFramebuffers() {
        // Both arrays are set and cleared together, so one null check covers both.
        if (mFrameBuffers == null) return;
        GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
        GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
        mFrameBuffers = null;
        mFrameBufferTextures = null;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Runs the group's own queued tasks; each member runs its own inside its onDraw.
        runPendingOnDrawTasks();
        // With more than one filter, mFrameBuffers must already exist, so onOutputSizeChanged has
        // to have run before the first draw.
        if (!isInitialized() || mFilters.isEmpty()) return;
        int previousTexture = textureId;
        for (int i = 0; i < mFilters.size(); i++) {
            boolean isLast = i == mFilters.size() - 1;
            if (!isLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                GLES20.glClearColor(0, 0, 0, 0);
            }
            // Only the first pass gets the caller's quad and coordinates, which carry the camera
            // rotation and mirroring; later passes read framebuffer textures.
            if (i == 0) mFilters.get(i).onDraw(previousTexture, cubeBuffer, textureBuffer);
            // A framebuffer's rows come out upside down, so after an even number of passes the
            // last one flips them back.
            else mFilters.get(i).onDraw(previousTexture, mGLCubeBuffer, isLast && mFilters.size() % 2 == 0 ? mGLTextureFlipBuffer : mGLTextureBuffer);
            if (!isLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // The texture written by pass i becomes the input of pass i+1.
                previousTexture = mFrameBufferTextures[i];
            }
        }
    }

    @Override
    public void setParameter(float p) {
        // Members that are not FisheyeFilter ignore parameter calls; the same holds for the
        // forwarding methods below.
        for (FisheyeFilter filter : fisheyeFilters()) filter.setParameter(p);
    }

    @Override
    public void setOnlyShaderParameter(float p) {
        for (FisheyeFilter filter : fisheyeFilters()) filter.setOnlyShaderParameter(p);
    }

    @Override
    public void updateFilterModeParameters() {
        for (FisheyeFilter filter : fisheyeFilters()) filter.updateFilterModeParameters();
    }

    @Override
    public void set_background_color(int bcg_color) {
        for (FisheyeFilter filter : fisheyeFilters()) filter.set_background_color(bcg_color);
    }

    @Override
    public void setDistortionSinusoidalParameters(boolean is_convex) {
        for (FisheyeFilter filter : fisheyeFilters()) filter.setDistortionSinusoidalParameters(is_convex);
    }

    @Override
    public void setDistortionSplineParameters(float a, float b) {
        for (FisheyeFilter filter : fisheyeFilters()) filter.setDistortionSplineParameters(a, b);
    }

    /**
     * The first filter samples the camera texture; the ones after it sample a framebuffer in
     * screen orientation, so they get the swapped axes.
     */
    @Override
    public void setVisibleAreaSize(float wc, float hc, float w_pix, float h_pix, boolean is_second_filter) {
        // Example: with two fisheye members and is_second_filter false, the first gets false and
        // the second gets true.
        List<FisheyeFilter> filters = fisheyeFilters();
        for (int i = 0; i < filters.size(); i++)
            filters.get(i).setVisibleAreaSize(wc, hc, w_pix, h_pix, is_second_filter || i > 0);
    }

    @Override
    public void use_second_texture(boolean use) {
        // The flag is set on the group itself as well as on every member, fisheye or not.
        super.use_second_texture(use);
        for (GPUImageFilter filter : mFilters) filter.use_second_texture(use);
    }

    @Override
    public void clear_all_pending_tasks() {
        super.clear_all_pending_tasks();
        for (GPUImageFilter filter : mFilters) filter.clear_all_pending_tasks();
    }

    @Override
    public boolean isColorfull() {
        // Only the first fisheye member decides; a group without fisheye members reports false.
        List<FisheyeFilter> filters = fisheyeFilters();
        return !filters.isEmpty() && filters.get(0).isColorfull();
    }
}
