/*
 * GPU stand-in for Robolectric: a shadow of android.opengl.GLSurfaceView that calls the app's
 * renderer on the calling thread, since Robolectric's GL thread waits for a surface that never
 * comes. The first render with a size (and any later size change) calls onSurfaceCreated and
 * onSurfaceChanged; every requestRender calls onDrawFrame; queueEvent runs its task at once.
 * GLES20 stays Robolectric's: its calls do nothing and return small ids.
 */
package com.alreno.fisheyelens.stubs;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewOnCallingThread extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private boolean created;
    private int width, height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * The render mode is ignored, so continuous mode never redraws by itself here, unlike
     * GLSurfaceView. Frames come only from requestRender.
     */
    @Implementation
    protected void setRenderMode(int renderMode) { }

    @Implementation
    protected void requestRender() {
        if (renderer == null || view.getWidth() == 0 || view.getHeight() == 0) return;
        if (!created) {
            renderer.onSurfaceCreated(null, null);
            created = true;
        }
        if (width != view.getWidth() || height != view.getHeight()) {
            width = view.getWidth();
            height = view.getHeight();
            renderer.onSurfaceChanged(null, width, height);
        }
        renderer.onDrawFrame(null);
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        r.run();
    }
}
