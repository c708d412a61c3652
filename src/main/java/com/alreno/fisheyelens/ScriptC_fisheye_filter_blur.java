/*
 * Java binding for the RenderScript script loaded from the raw resource named fisheye_filter_blur.
 * Each setter writes its value into the script global at a fixed slot and caches a Java copy, and
 * the matching getter returns that cached copy rather than reading the script. forEach_root runs
 * the root kernel over an output allocation only, and set_gIn supplies the input allocation as a
 * global. invoke_init_fisheye_blur_filter calls the script's invokable at slot 0.
 */
package com.alreno.fisheyelens;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Float2;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_fisheye_filter_blur extends ScriptC {
    private static final String RESOURCE_NAME = "fisheye_filter_blur";
    private Allocation gIn;
    private Float2 scale;
    private Float2 scaleCurrent;
    private float radius;
    private boolean isAllArea;
    private boolean isHoriz;
    /**
     * Sent to the script as a 32-bit int, unlike the two flags above, which are packed as
     * booleans.
     */
    private int isSquareArea;
    private float distortionRadius;
    private Float2 center;
    private Float2 scaleToGlsl;
    /**
     * The width and height checks are unsigned 32-bit globals, so they are held in longs; a Java
     * int cannot hold the top half of that range.
     */
    private long widthCheck;
    private long heightCheck;
    private Element elementAllocation;
    private Element elementF32_2;
    private Element elementF32;
    private Element elementBoolean;
    private Element elementI32;
    private Element elementU32;
    private Element elementU8_4;
    /**
     * Kernel slot of root, used by both getKernelID_root and forEach_root.
     */
    private static final int FOR_EACH_ROOT = 0;
    /**
     * Slot numbers must match the order of the globals in the compiled script.
     */
    private static final int VAR_GIN = 0;
    private static final int VAR_SCALE = 1;
    private static final int VAR_SCALE_CURRENT = 2;
    private static final int VAR_RADIUS = 3;
    private static final int VAR_IS_ALL_AREA = 4;
    private static final int VAR_IS_HORIZ = 5;
    private static final int VAR_IS_SQUARE_AREA = 6;
    private static final int VAR_DISTORTION_RADIUS = 7;
    private static final int VAR_CENTER = 8;
    private static final int VAR_SCALE_TO_GLSL = 9;
    private static final int VAR_WIDTH_CHECK = 10;
    private static final int VAR_HEIGHT_CHECK = 11;
    /**
     * Slot of the script's invokable init function.
     */
    private static final int FUNC_INIT_FISHEYE_BLUR_FILTER = 0;
    private FieldPacker fpF32_2;
    private FieldPacker fpF32;
    private FieldPacker fpBoolean;
    private FieldPacker fpI32;
    private FieldPacker fpU32;

    public ScriptC_fisheye_filter_blur(RenderScript rs) {
        // Resolves the resource id by name and type raw within the application's package;
        // getIdentifier returns 0 when no such resource exists.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier(RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public ScriptC_fisheye_filter_blur(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        // Elements are created once here and reused for the setVar type descriptors and the output
        // type check.
        this.elementAllocation = Element.ALLOCATION(rs);
        this.elementF32_2 = Element.F32_2(rs);
        this.elementF32 = Element.F32(rs);
        this.elementBoolean = Element.BOOLEAN(rs);
        this.elementI32 = Element.I32(rs);
        this.elementU32 = Element.U32(rs);
        this.elementU8_4 = Element.U8_4(rs);
    }

    public synchronized void set_gIn(Allocation v) {
        this.setVar(VAR_GIN, v);
        this.gIn = v;
    }

    public Allocation get_gIn() {
        return this.gIn;
    }

    public FieldID getFieldID_gIn() {
        return this.createFieldID(VAR_GIN, null);
    }

    public synchronized void set_scale(Float2 v) {
        this.scale = v;
        // Eight bytes hold the two 32-bit floats of a Float2; the dimension array {1} describes a
        // single element.
        FieldPacker fp = new FieldPacker(8);
        fp.addF32(v);
        int[] fd = new int[]{1};
        this.setVar(VAR_SCALE, fp, this.elementF32_2, fd);
    }

    public Float2 get_scale() {
        return this.scale;
    }

    public FieldID getFieldID_scale() {
        return this.createFieldID(VAR_SCALE, null);
    }

    public synchronized void set_scale_current(Float2 v) {
        this.scaleCurrent = v;
        FieldPacker fp = new FieldPacker(8);
        fp.addF32(v);
        int[] fd = new int[]{1};
        this.setVar(VAR_SCALE_CURRENT, fp, this.elementF32_2, fd);
    }

    public Float2 get_scale_current() {
        return this.scaleCurrent;
    }

    public FieldID getFieldID_scale_current() {
        return this.createFieldID(VAR_SCALE_CURRENT, null);
    }

    public synchronized void set_radius(float v) {
        this.setVar(VAR_RADIUS, v);
        this.radius = v;
    }

    public float get_radius() {
        return this.radius;
    }

    public FieldID getFieldID_radius() {
        return this.createFieldID(VAR_RADIUS, null);
    }

    public synchronized void set_is_all_area(boolean v) {
        // The boolean setters share one 1-byte packer; reset rewinds it so each call writes from
        // the start, and the synchronized setters fill it one at a time.
        if (this.fpBoolean != null) {
            this.fpBoolean.reset();
        } else {
            this.fpBoolean = new FieldPacker(1);
        }

        this.fpBoolean.addBoolean(v);
        this.setVar(VAR_IS_ALL_AREA, this.fpBoolean);
        this.isAllArea = v;
    }

    public boolean get_is_all_area() {
        return this.isAllArea;
    }

    public FieldID getFieldID_is_all_area() {
        return this.createFieldID(VAR_IS_ALL_AREA, null);
    }

    public synchronized void set_is_horiz(boolean v) {
        if (this.fpBoolean != null) {
            this.fpBoolean.reset();
        } else {
            this.fpBoolean = new FieldPacker(1);
        }

        this.fpBoolean.addBoolean(v);
        this.setVar(VAR_IS_HORIZ, this.fpBoolean);
        this.isHoriz = v;
    }

    public boolean get_is_horiz() {
        return this.isHoriz;
    }

    public FieldID getFieldID_is_horiz() {
        return this.createFieldID(VAR_IS_HORIZ, null);
    }

    public synchronized void set_is_square_area(int v) {
        this.setVar(VAR_IS_SQUARE_AREA, v);
        this.isSquareArea = v;
    }

    public int get_is_square_area() {
        return this.isSquareArea;
    }

    public FieldID getFieldID_is_square_area() {
        return this.createFieldID(VAR_IS_SQUARE_AREA, null);
    }

    public synchronized void set_distortion_radius(float v) {
        this.setVar(VAR_DISTORTION_RADIUS, v);
        this.distortionRadius = v;
    }

    public float get_distortion_radius() {
        return this.distortionRadius;
    }

    public FieldID getFieldID_distortion_radius() {
        return this.createFieldID(VAR_DISTORTION_RADIUS, null);
    }

    public synchronized void set_center(Float2 v) {
        this.center = v;
        FieldPacker fp = new FieldPacker(8);
        fp.addF32(v);
        int[] fd = new int[]{1};
        this.setVar(VAR_CENTER, fp, this.elementF32_2, fd);
    }

    public Float2 get_center() {
        return this.center;
    }

    public FieldID getFieldID_center() {
        return this.createFieldID(VAR_CENTER, null);
    }

    public synchronized void set_scale_to_glsl(Float2 v) {
        this.scaleToGlsl = v;
        FieldPacker fp = new FieldPacker(8);
        fp.addF32(v);
        int[] fd = new int[]{1};
        this.setVar(VAR_SCALE_TO_GLSL, fp, this.elementF32_2, fd);
    }

    public Float2 get_scale_to_glsl() {
        return this.scaleToGlsl;
    }

    public FieldID getFieldID_scale_to_glsl() {
        return this.createFieldID(VAR_SCALE_TO_GLSL, null);
    }

    public synchronized void set_width_check(long v) {
        // The width and height setters share one 4-byte packer that is rewound on each call;
        // addU32 packs the long as an unsigned 32-bit value.
        if (this.fpU32 != null) {
            this.fpU32.reset();
        } else {
            this.fpU32 = new FieldPacker(4);
        }

        this.fpU32.addU32(v);
        this.setVar(VAR_WIDTH_CHECK, this.fpU32);
        this.widthCheck = v;
    }

    public long get_width_check() {
        return this.widthCheck;
    }

    public FieldID getFieldID_width_check() {
        return this.createFieldID(VAR_WIDTH_CHECK, null);
    }

    public synchronized void set_height_check(long v) {
        if (this.fpU32 != null) {
            this.fpU32.reset();
        } else {
            this.fpU32 = new FieldPacker(4);
        }

        this.fpU32.addU32(v);
        this.setVar(VAR_HEIGHT_CHECK, this.fpU32);
        this.heightCheck = v;
    }

    public long get_height_check() {
        return this.heightCheck;
    }

    public FieldID getFieldID_height_check() {
        return this.createFieldID(VAR_HEIGHT_CHECK, null);
    }

    public KernelID getKernelID_root() {
        return this.createKernelID(FOR_EACH_ROOT, 58, null, null);
    }

    public void forEach_root(Allocation aout) {
        // The output must hold four unsigned bytes per cell; any other element type throws before
        // the kernel launches.
        if (!aout.getType().getElement().isCompatible(this.elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            // No input allocation is passed; the kernel gets its source through the gIn global, so
            // set_gIn has to be given a value first.
            this.forEach(FOR_EACH_ROOT, (Allocation)null, aout, null);
        }
    }

    public void invoke_init_fisheye_blur_filter() {
        // The script function takes no arguments.
        this.invoke(FUNC_INIT_FISHEYE_BLUR_FILTER);
    }
}
