/*
 * Finds how large a bitmap the device's GPU can draw and scales pictures to fit both that limit
 * and the screen. getMaxBitmapDimensions reads the GLES texture limit once into the shared static
 * max_bitmap_dim. getDownscaleFactorForDisplaying combines that value with MainActivity's display
 * size. The read should therefore happen before any factor is asked for; until then the 2048
 * default is used.
 */
package com.alreno.fisheyelens.Utils;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.alreno.fisheyelens.MainActivity;

public class MaxSupportedBitmapSize {
    /**
     * The largest bitmap side the device draws; 2048 is what every GLES 2 device takes, and it
     * stays when the device's own limit can't be read.
     */
    public static int max_bitmap_dim = 2048;
    /**
     * Set before the attempt, so a failed or partial read is never retried.
     */
    private static boolean is_read = false;

    /**
     * Reads GL_MAX_TEXTURE_SIZE once, in a small off-screen GLES 2 context of its own.
     */
    public static void getMaxBitmapDimensions() {
        if (is_read) return;
        // Marking first means that even a throw below leaves later calls returning at once, with
        // max_bitmap_dim unchanged.
        is_read = true;
        try {
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // The major and minor EGL versions land in version[0] and version[1]; on a failed
            // initialize the method returns and the default stays.
            if (display == null || !EGL14.eglInitialize(display, version, 0, version, 1)) return;
            EGLConfig[] configs = new EGLConfig[1];
            int[] config_count = new int[1];
            // Asks for at most one config that renders GLES 2 and supports pbuffer surfaces;
            // config_count stays 0 when none matches, and the context block is skipped.
            EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, config_count, 0);
            if (config_count[0] > 0) {
                EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                // A 1x1 pbuffer is enough, because glGetIntegerv only needs a current context, not
                // a visible surface.
                EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0], new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
                    int[] max_size = new int[1];
                    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, max_size, 0);
                    // Only a positive answer replaces the default.
                    if (max_size[0] > 0) max_bitmap_dim = max_size[0];
                    // The context is released from the thread before the surface and context are
                    // destroyed below.
                    EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                }
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglTerminate(display);
        } catch (Throwable e) {
            // Any Throwable is printed and swallowed, leaving max_bitmap_dim as it was.
            e.printStackTrace();
        }
    }

    /**
     * The factor, at most 1, that brings the bitmap's longer side within what the device draws
     * and what the screen shows.
     */
    public static float getDownscaleFactorForDisplaying(Bitmap bmp) {
        // The display sizes are 0 until MainActivity has stored them; then only the GPU limit
        // counts.
        int screen_dim = Math.max(MainActivity.display_width, MainActivity.display_height);
        int limit = screen_dim > 0 ? Math.min(max_bitmap_dim, screen_dim) : max_bitmap_dim;
        // Example: with limit 2048, a 4000x3000 bitmap gives 2048/4000 = 0.512. An 800x600 bitmap
        // gives 2.56, clamped to 1, so nothing is ever enlarged. A 0x0 bitmap divides to Infinity
        // in float and also yields 1.
        return Math.min(1.f, (float) limit / Math.max(bmp.getWidth(), bmp.getHeight()));
    }
}
