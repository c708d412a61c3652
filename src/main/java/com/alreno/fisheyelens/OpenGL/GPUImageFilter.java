/*
 * Base filter life cycle. init, on the GL thread, compiles and links the shaders and looks up
 * attribute and uniform locations. onDraw binds the quad, the texture coordinates and the input
 * texture, then draws a triangle strip. destroy deletes the program and the optional second
 * texture. Setters never call GL directly: they queue Runnables that onDraw runs right after
 * glUseProgram, so each uniform write lands in this filter's program. The shown subclasses
 * override the on* hooks and call super first.
 */
package com.alreno.fisheyelens.OpenGL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import android.widget.SeekBar;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Base of every filter: one GLES 2 program drawn over a full-screen quad. Uniform changes are
 * queued and run on the GL thread just before the next draw.
 */
public class GPUImageFilter {
    public static final int NO_TEXTURE = -1;
    /**
     * Positions pass through unchanged, and the first two texture-coordinate components go to the
     * fragment shader.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    /**
     * The stroke texture that the sketch and pencil shaders sample as inputImageTexture2.
     */
    public static Bitmap sketch_bmp;
    /**
     * When true and sketch_bmp is loaded, onDraw binds the stroke texture to unit 3.
     */
    public boolean use_second_texture;

    /**
     * Filled from any thread and drained on the GL thread; access is guarded by the list's own
     * monitor.
     */
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();
    private final String mVertexShader, mFragmentShader;
    private int mGLProgId, mGLAttribPosition, mGLAttribTextureCoordinate, mGLUniformTexture, mGLUniformTexture2;
    /**
     * Uploaded from sketch_bmp on the first draw that needs it; NO_TEXTURE means nothing has been
     * uploaded yet.
     */
    private int mSecondTextureId = NO_TEXTURE;
    protected int mOutputWidth, mOutputHeight;
    private boolean mIsInitialized;

    public GPUImageFilter() { this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER); }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /**
     * The new bitmap is shared by every filter, but a filter that already uploaded the old one
     * keeps it until it is destroyed.
     */
    public static void load_sketch_bitmap(int resId, Context context) {
        sketch_bmp = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * GL thread only: builds the program, then lets the filter push its uniforms.
     */
    public final void init() {
        // The locations exist before onInitialized runs, so the uniform tasks it queues have valid
        // targets.
        onInit();
        mIsInitialized = true;
        onInitialized();
    }

    public void onInit() {
        // A failed compile is only logged under "TEST"; the program id is returned either way.
        mGLProgId = loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        // Lookups return -1 for names a shader does not declare, and GL ignores uniform writes to
        // -1, so filters without a second texture need no special case.
        mGLUniformTexture2 = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture2");
    }

    public void onInitialized() { }

    public final void destroy() {
        // The flag is cleared first, so onDraw stops drawing; queued tasks are left in place.
        mIsInitialized = false;
        GLES20.glDeleteProgram(mGLProgId);
        // The reset makes a later draw upload the stroke bitmap again.
        if (mSecondTextureId != NO_TEXTURE) GLES20.glDeleteTextures(1, new int[]{mSecondTextureId}, 0);
        mSecondTextureId = NO_TEXTURE;
        onDestroy();
    }

    public void onDestroy() { }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void updateSeekBar(SeekBar seekBar) { }

    public void updateDimAndScale() { }

    public boolean isInitialized() { return mIsInitialized; }

    public int getProgram() { return mGLProgId; }

    public void use_second_texture(boolean use) { use_second_texture = use; }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program is made current before the tasks run, because glUniform writes to the
        // current program.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        // Tasks still run while the filter is uninitialised; only the draw is skipped.
        if (!mIsInitialized) return;

        // Positions are reset because GL reads from the buffer's current position. Each vertex
        // takes two floats, four vertices in all.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        // With NO_TEXTURE, unit 0 is left as it is.
        if (textureId != NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        // Unit 3 matches the 3 given to inputImageTexture2 below.
        if (use_second_texture && sketch_bmp != null) {
            if (mSecondTextureId == NO_TEXTURE) mSecondTextureId = loadTexture(sketch_bmp);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mSecondTextureId);
            GLES20.glUniform1i(mGLUniformTexture2, 3);
        }
        // The four vertices fill the quad in cubeBuffer; with CUBE that is the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Attributes are disabled and the texture unbound, so the next filter starts from the same
        // state.
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Runs tasks in the order they were queued. A task that queues another one still runs it in
     * this drain, because the monitor is reentrant and the loop checks again.
     */
    protected void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) mRunOnDraw.removeFirst().run();
        }
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) { mRunOnDraw.addLast(runnable); }
    }

    /**
     * Queued writes are dropped without running, so values set since the last draw never reach the
     * program.
     */
    public void clear_all_pending_tasks() {
        synchronized (mRunOnDraw) { mRunOnDraw.clear(); }
    }

    /**
     * The location is captured at call time, so it must come from onInit first; the same holds for
     * the setters below.
     */
    protected void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() { GLES20.glUniform1i(location, intValue); }
        });
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() { GLES20.glUniform1f(location, floatValue); }
        });
    }

    /**
     * The array is read only when the task runs, so changes made before the next draw show up in
     * the upload.
     */
    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() { GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue)); }
        });
    }

    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() { GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue)); }
        });
    }

    protected void setPoint(final int location, final PointF point) {
        setFloatVec2(location, new float[]{point.x, point.y});
    }

    /**
     * The new texture stays bound to GL_TEXTURE_2D on the active unit, sized to the bitmap.
     */
    static int loadTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        bindNewTexture(textures[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textures[0];
    }

    /**
     * Binds the texture with linear filtering and edges clamped, ready for glTexImage2D.
     */
    static void bindNewTexture(int textureId) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) Log.e("TEST", "Shader compilation failed: " + GLES20.glGetShaderInfoLog(shader));
        return shader;
    }

    private static int loadProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        int fragmentShader = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Deleting the shaders after linking is allowed; GL keeps them while they are attached to
        // the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }
}
