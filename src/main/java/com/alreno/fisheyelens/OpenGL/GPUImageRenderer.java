/*
 * The camera thread converts each NV21 preview frame through setPreviewData and raises
 * mHasNewFrame. onDrawFrame, on the GL thread, first runs queued tasks such as filter swaps. It
 * then uploads the shared RGBA buffer while holding NV21_to_RGBA_convertor.lock_preview, and draws
 * it through the filter with texture coordinates that carry the camera rotation and mirroring.
 * setRotation and setPreviewSize must be called before frames arrive, because the upload size
 * comes from them. scaleView publishes the on-screen share of the view and hands it to fisheye
 * filters.
 */
package com.alreno.fisheyelens.OpenGL;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.alreno.fisheyelens.FilterManager;
import com.alreno.fisheyelens.MainActivity;
import com.alreno.fisheyelens.NV21_to_RGBA_convertor;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Uploads each converted camera frame as a texture and draws it through the current filter.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {
    /**
     * Full-viewport triangle strip in clip coordinates: bottom-left, bottom-right, top-left,
     * top-right.
     */
    static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    /**
     * Share of the GL view's width and height that is on the screen; the view grows past the
     * screen to keep the preview's ratio.
     */
    public static float ratioWidth = 1.f, ratioHeight = 1.f;

    /**
     * The listener is static and runs at the end of every onSurfaceChanged, so it fires again on
     * each resize.
     */
    public interface OnFinishInit { void OnFinish(); }
    private static OnFinishInit onFinishInitListener;
    public static void setOnFinishInitListener(OnFinishInit listener) { onFinishInitListener = listener; }

    private GPUImageFilter mFilter;
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();
    private final FloatBuffer mGLCubeBuffer = floatBuffer(CUBE);
    private FloatBuffer mGLTextureBuffer = floatBuffer(textureCoordinates(0, false, false));
    private int mGLTextureId = GPUImageFilter.NO_TEXTURE;
    private SurfaceTexture mSurfaceTexture;
    private int mOutputWidth, mOutputHeight;
    /** Preview size as the screen shows it, and the rotation that turns camera frames that way. */
    private int mPreviewWidth, mPreviewHeight, mRotation;
    /**
     * Volatile, because it is written on the camera thread and read on the GL thread.
     */
    private volatile boolean mHasNewFrame;

    public GPUImageRenderer(GPUImageFilter filter) {
        mFilter = filter;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Runs on every new surface, so the filter's program is rebuilt whenever the surface is
        // recreated.
        mFilter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(mFilter.getProgram());
        mFilter.onOutputSizeChanged(width, height);
        if (onFinishInitListener != null) onFinishInitListener.OnFinish();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        runAll();
        // The flag and buffer are checked without the lock; the upload itself holds lock_preview.
        if (mHasNewFrame && NV21_to_RGBA_convertor.mGLRgbBuffer != null) {
            synchronized (NV21_to_RGBA_convertor.lock_preview) {
                // The texture is created once, on the first frame, and glTexImage2D replaces its
                // contents on every frame after that.
                if (mGLTextureId == GPUImageFilter.NO_TEXTURE) {
                    int[] textures = new int[1];
                    GLES20.glGenTextures(1, textures, 0);
                    mGLTextureId = textures[0];
                }
                GPUImageFilter.bindNewTexture(mGLTextureId);
                NV21_to_RGBA_convertor.mGLRgbBuffer.position(0);
                // Example: a screen preview of 1080x1920 at 90 degrees uploads 1920x1080, so the
                // buffer must hold 1920*1080*4 bytes.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frameWidth(), frameHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, NV21_to_RGBA_convertor.mGLRgbBuffer);
                mHasNewFrame = false;
            }
        }
        // The filter draws on every frame, even without a new camera frame. Until the first frame,
        // mGLTextureId is NO_TEXTURE and the filter skips binding it.
        mFilter.onDraw(mGLTextureId, mGLCubeBuffer, mGLTextureBuffer);
    }

    /**
     * Camera thread: converts one NV21 frame into the RGBA buffer that the next draw uploads.
     */
    public void setPreviewData(byte[] data) {
        // Runs on the caller's thread; the flag is set only after the conversion returns.
        FilterManager.nv21_to_rgba_convertor.convert(data);
        mHasNewFrame = true;
    }

    void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    private boolean isRotated() { return mRotation == 90 || mRotation == 270; }
    /**
     * frameWidth and frameHeight swap the screen-oriented size back to the camera frame's axes for
     * 90 and 270 degrees. Example: 1080x1920 at 270 gives 1920x1080.
     */
    private int frameWidth() { return isRotated() ? mPreviewHeight : mPreviewWidth; }
    private int frameHeight() { return isRotated() ? mPreviewWidth : mPreviewHeight; }

    void setUpSurfaceTexture(Camera camera) {
        // The frames come through the preview callback; the texture only gives the camera a
        // surface to stream to, so it is never updated.
        if (mSurfaceTexture == null) mSurfaceTexture = new SurfaceTexture(0);
        try {
            camera.setPreviewTexture(mSurfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void setRotation(int degrees, boolean flipHorizontal, boolean flipVertical) {
        mRotation = degrees;
        // The buffer is replaced rather than changed in place.
        mGLTextureBuffer = floatBuffer(textureCoordinates(degrees, flipHorizontal, flipVertical));
    }

    void setFilter(final GPUImageFilter filter) {
        // Queued so that destroy and init run on the GL thread in the next onDrawFrame.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GPUImageFilter oldFilter = mFilter;
                mFilter = filter;
                // The old filter is destroyed only when it differs, so setting the same filter
                // again keeps its program.
                if (oldFilter != null && oldFilter != filter) oldFilter.destroy();
                // A filter that is already initialised is not built again.
                if (!mFilter.isInitialized()) mFilter.init();
                GLES20.glUseProgram(mFilter.getProgram());
                mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
                scaleView();
            }
        });
    }

    /**
     * Gives the filter the part of the GL view that the screen shows, in the camera frame's axes,
     * with the frame's pixel size.
     */
    public void scaleView() {
        // Before onSurfaceChanged the output size is 0, and nothing is scaled.
        if (mOutputWidth == 0 || mOutputHeight == 0) return;
        ratioWidth = Math.min(1.f, (float) MainActivity.display_width / mOutputWidth);
        ratioHeight = Math.min(1.f, (float) MainActivity.display_height / mOutputHeight);
        if (mFilter instanceof FisheyeFilter) {
            // Rotated frames have the screen axes swapped, so the screen's height share goes to
            // the frame's width axis.
            if (isRotated())
                ((FisheyeFilter) mFilter).setVisibleAreaSize(ratioHeight, ratioWidth, frameWidth(), frameHeight(), false);
            else
                ((FisheyeFilter) mFilter).setVisibleAreaSize(ratioWidth, ratioHeight, frameWidth(), frameHeight(), false);
        }
        // Every filter is told, fisheye or not; the base version does nothing.
        mFilter.updateDimAndScale();
    }

    void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) { mRunOnDraw.addLast(runnable); }
    }

    private void runAll() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) mRunOnDraw.removeFirst().run();
        }
    }

    static FloatBuffer floatBuffer(float[] values) {
        // glVertexAttribPointer with client arrays needs a direct buffer in native byte order, at
        // 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Texture coordinates for the CUBE corners, turned by 0, 90, 180 or 270 degrees and mirrored.
     */
    static float[] textureCoordinates(int degrees, boolean flipHorizontal, boolean flipVertical) {
        // One (s, t) pair per CUBE vertex, in the same order.
        float[] corners = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        float[] result = new float[8];
        for (int i = 0; i < 8; i += 2) {
            float x = corners[i], y = corners[i + 1];
            // The turn count is brought into 0..3: -90 gives 3 and 450 gives 1, and 100 truncates
            // to 1. Each turn maps (x, y) to (y, 1-x); for example, corner (0, 1) at 90 degrees
            // becomes (1, 1).
            for (int turn = 0; turn < ((degrees / 90) % 4 + 4) % 4; turn++) {
                float turned = y;
                y = 1.0f - x;
                x = turned;
            }
            // Mirroring is applied after turning.
            result[i] = flipHorizontal ? 1.0f - x : x;
            result[i + 1] = flipVertical ? 1.0f - y : y;
        }
        return result;
    }
}
