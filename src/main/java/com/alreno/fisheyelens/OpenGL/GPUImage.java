/*
 * Wraps one GPUImageRenderer, which starts with a pass-through filter, and connects it to a
 * MyGLSurfaceView. setGLSurfaceView must run before setPreviewRatioToGL, which uses the view.
 * Filter changes are queued by the renderer and take effect in the next frame the view draws.
 */
package com.alreno.fisheyelens.OpenGL;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.alreno.fisheyelens.MyGLSurfaceView;

/**
 * Joins the camera, the GL view and the renderer.
 */
public class GPUImage {
    public final GPUImageRenderer mRenderer;
    private MyGLSurfaceView mGlSurfaceView;

    /**
     * The context is not used.
     */
    public GPUImage(Context context) {
        mRenderer = new GPUImageRenderer(new GPUImageFilter());
    }

    public void setGLSurfaceView(MyGLSurfaceView view) {
        mGlSurfaceView = view;
        // The GLES 2 context has to be requested before setRenderer.
        mGlSurfaceView.setEGLContextClientVersion(2);
        mGlSurfaceView.setRenderer(mRenderer);
        // Frames are drawn only when requestRender is called.
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The preview size as the screen shows it: the view takes its ratio.
     */
    public void setPreviewRatioToGL(int width, int height) {
        mGlSurfaceView.setPreviewWH(width, height);
        mRenderer.setPreviewSize(width, height);
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        // Rotation is set first, so the texture coordinates and upload size match the camera
        // before frames arrive.
        mRenderer.setRotation(degrees, flipHorizontal, flipVertical);
        mRenderer.setUpSurfaceTexture(camera);
    }

    public void requestRender() {
        if (mGlSurfaceView != null) mGlSurfaceView.requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        mRenderer.setFilter(filter);
        // The swap is only queued, and the view draws on demand, so this render request is what
        // runs it.
        requestRender();
    }
}
