/*
 * Wraps a RenderScript script named fisheye_filter_2 for Java callers. The constructor loads it
 * from a raw resource, each setter writes one numbered global of the script and keeps a Java copy
 * for the matching getter, and forEach_root launches the root kernel over an output allocation of
 * four-byte pixels. Allocations, floats and ints go to setVar directly. Unsigned 32-bit values and
 * booleans are packed into reusable FieldPackers, and float vectors into fresh packers tagged with
 * their element type. Calls on one RenderScript context run in order, so forEach_root or
 * invoke_init_fisheye_filter sees the globals set before it.
 */
package com.alreno.fisheyelens;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Float2;
import android.renderscript.Float4;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 * Extends ScriptC, which holds the loaded script; every accessor below works through its setVar,
 * createFieldID, forEach and invoke methods.
 */
public class ScriptC_fisheye_filter_2 extends ScriptC {
    /**
     * Name of the raw resource that holds the script's code, resolved at run time in the app's own
     * package.
     */
    private static final String __rs_resource_name = "fisheye_filter_2";
    // Constructor
    public  ScriptC_fisheye_filter_2(RenderScript rs) {
        // Looks up the raw resource id for __rs_resource_name in the application's package and
        // passes it to the three-argument constructor.
        this(rs,
            rs.getApplicationContext().getResources(),
            rs.getApplicationContext().getResources().getIdentifier(
                __rs_resource_name, "raw",
                rs.getApplicationContext().getPackageName()));
    }

    /**
     * Loads the script through ScriptC and creates the Element descriptors once, so the vector
     * setters and forEach_root reuse them on every call.
     */
    public  ScriptC_fisheye_filter_2(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        __ALLOCATION = Element.ALLOCATION(rs);
        __U32 = Element.U32(rs);
        __F32 = Element.F32(rs);
        __I32 = Element.I32(rs);
        __F32_4 = Element.F32_4(rs);
        __BOOLEAN = Element.BOOLEAN(rs);
        __F32_2 = Element.F32_2(rs);
        __U8_4 = Element.U8_4(rs);
    }

    private Element __ALLOCATION;
    private Element __U32;
    private Element __F32;
    private Element __I32;
    private Element __F32_4;
    private Element __BOOLEAN;
    private Element __F32_2;
    private Element __U8_4;
    /**
     * Reusable packers, created on first use by the setters that need them and rewound with
     * reset() before each later use.
     */
    private FieldPacker __rs_fp_ALLOCATION;
    private FieldPacker __rs_fp_U32;
    private FieldPacker __rs_fp_F32;
    private FieldPacker __rs_fp_I32;
    private FieldPacker __rs_fp_F32_4;
    private FieldPacker __rs_fp_BOOLEAN;
    private FieldPacker __rs_fp_F32_2;
    /**
     * setVar addresses each global by a fixed slot number, so this number has to match the
     * variable's position among the script's exported globals; otherwise the value lands in a
     * different global.
     */
    private final static int mExportVarIdx_gIn = 0;
    /**
     * Java-side copy of the last value set through this object; get_gIn returns it without reading
     * script memory, so it is null until set_gIn is called and does not show changes the script
     * makes itself.
     */
    private Allocation mExportVar_gIn;
    /**
     * An allocation is bound by reference, so later writes into v's contents reach the script
     * without calling this setter again.
     */
    public synchronized void set_gIn(Allocation v) {
        setVar(mExportVarIdx_gIn, v);
        mExportVar_gIn = v;
    }

    public Allocation get_gIn() {
        return mExportVar_gIn;
    }

    /**
     * Returns a FieldID handle for slot 0, letting APIs that address globals by handle bind the
     * same variable that set_gIn writes.
     */
    public Script.FieldID getFieldID_gIn() {
        return createFieldID(mExportVarIdx_gIn, null);
    }

    private final static int mExportVarIdx_gInBlur = 1;
    private Allocation mExportVar_gInBlur;
    /**
     * Same binding pattern as set_gIn, for the slot-1 allocation.
     */
    public synchronized void set_gInBlur(Allocation v) {
        setVar(mExportVarIdx_gInBlur, v);
        mExportVar_gInBlur = v;
    }

    public Allocation get_gInBlur() {
        return mExportVar_gInBlur;
    }

    public Script.FieldID getFieldID_gInBlur() {
        return createFieldID(mExportVarIdx_gInBlur, null);
    }

    private final static int mExportVarIdx_sketch_tex = 2;
    private Allocation mExportVar_sketch_tex;
    public synchronized void set_sketch_tex(Allocation v) {
        setVar(mExportVarIdx_sketch_tex, v);
        mExportVar_sketch_tex = v;
    }

    public Allocation get_sketch_tex() {
        return mExportVar_sketch_tex;
    }

    public Script.FieldID getFieldID_sketch_tex() {
        return createFieldID(mExportVarIdx_sketch_tex, null);
    }

    /**
     * Unsigned 32-bit globals are cached in Java longs because an int cannot hold values above
     * 2147483647.
     */
    private final static int mExportVarIdx_width_check = 3;
    private long mExportVar_width_check;
    /**
     * setVar's long overload would send 8 bytes, so v is packed into exactly 4 bytes to match the
     * 32-bit global.
     */
    public synchronized void set_width_check(long v) {
        {
            // reset() rewinds the packer so this value lands at offset 0 rather than after the
            // previous call's bytes. All six U32 setters share this one packer, and because their
            // methods are synchronized on the same instance, two calls never fill it at once.
            if (__rs_fp_U32!= null) {
                __rs_fp_U32.reset();
            } else {
                __rs_fp_U32 = new FieldPacker(4);
            }
            // addU32 accepts 0 to 4294967295 and throws IllegalArgumentException outside that
            // range, so a call with -1 fails here and setVar never runs.
            __rs_fp_U32.addU32(v);
            setVar(mExportVarIdx_width_check, __rs_fp_U32);;
        }
        // The cache changes only after setVar returns, so a rejected value leaves the previous
        // cached value in place.
        mExportVar_width_check = v;
    }

    public long get_width_check() {
        return mExportVar_width_check;
    }

    public Script.FieldID getFieldID_width_check() {
        return createFieldID(mExportVarIdx_width_check, null);
    }

    private final static int mExportVarIdx_height_check = 4;
    private long mExportVar_height_check;
    /**
     * Same 4-byte packing as set_width_check, for slot 4.
     */
    public synchronized void set_height_check(long v) {
        {
            if (__rs_fp_U32!= null) {
                __rs_fp_U32.reset();
            } else {
                __rs_fp_U32 = new FieldPacker(4);
            }
            __rs_fp_U32.addU32(v);
            setVar(mExportVarIdx_height_check, __rs_fp_U32);;
        }
        mExportVar_height_check = v;
    }

    public long get_height_check() {
        return mExportVar_height_check;
    }

    public Script.FieldID getFieldID_height_check() {
        return createFieldID(mExportVarIdx_height_check, null);
    }

    private final static int mExportVarIdx_width_check_blur = 5;
    private long mExportVar_width_check_blur;
    /**
     * Same packing again, for slot 5; it also reuses __rs_fp_U32, so it depends on the reset step
     * above.
     */
    public synchronized void set_width_check_blur(long v) {
        {
            if (__rs_fp_U32!= null) {
                __rs_fp_U32.reset();
            } else {
                __rs_fp_U32 = new FieldPacker(4);
            }
            __rs_fp_U32.addU32(v);
            setVar(mExportVarIdx_width_check_blur, __rs_fp_U32);;
        }
        mExportVar_width_check_blur = v;
    }

    public long get_width_check_blur() {
        return mExportVar_width_check_blur;
    }

    public Script.FieldID getFieldID_width_check_blur() {
        return createFieldID(mExportVarIdx_width_check_blur, null);
    }

    private final static int mExportVarIdx_height_check_blur = 6;
    private long mExportVar_height_check_blur;
    public synchronized void set_height_check_blur(long v) {
        {
            if (__rs_fp_U32!= null) {
                __rs_fp_U32.reset();
            } else {
                __rs_fp_U32 = new FieldPacker(4);
            }
            __rs_fp_U32.addU32(v);
            setVar(mExportVarIdx_height_check_blur, __rs_fp_U32);;
        }
        mExportVar_height_check_blur = v;
    }

    public long get_height_check_blur() {
        return mExportVar_height_check_blur;
    }

    public Script.FieldID getFieldID_height_check_blur() {
        return createFieldID(mExportVarIdx_height_check_blur, null);
    }

    private final static int mExportVarIdx_width_sketch_tex = 7;
    private long mExportVar_width_sketch_tex;
    public synchronized void set_width_sketch_tex(long v) {
        {
            if (__rs_fp_U32!= null) {
                __rs_fp_U32.reset();
            } else {
                __rs_fp_U32 = new FieldPacker(4);
            }
            __rs_fp_U32.addU32(v);
            setVar(mExportVarIdx_width_sketch_tex, __rs_fp_U32);;
        }
        mExportVar_width_sketch_tex = v;
    }

    public long get_width_sketch_tex() {
        return mExportVar_width_sketch_tex;
    }

    public Script.FieldID getFieldID_width_sketch_tex() {
        return createFieldID(mExportVarIdx_width_sketch_tex, null);
    }

    private final static int mExportVarIdx_height_sketch_tex = 8;
    private long mExportVar_height_sketch_tex;
    /**
     * Same shared-packer pattern, for slot 8.
     */
    public synchronized void set_height_sketch_tex(long v) {
        {
            if (__rs_fp_U32!= null) {
                __rs_fp_U32.reset();
            } else {
                __rs_fp_U32 = new FieldPacker(4);
            }
            __rs_fp_U32.addU32(v);
            setVar(mExportVarIdx_height_sketch_tex, __rs_fp_U32);;
        }
        mExportVar_height_sketch_tex = v;
    }

    public long get_height_sketch_tex() {
        return mExportVar_height_sketch_tex;
    }

    public Script.FieldID getFieldID_height_sketch_tex() {
        return createFieldID(mExportVarIdx_height_sketch_tex, null);
    }

    private final static int mExportVarIdx_sketch_scale_factor = 9;
    private float mExportVar_sketch_scale_factor;
    /**
     * Floats and ints use setVar's direct overloads, which send their 4 bytes as they are, with no
     * packer.
     */
    public synchronized void set_sketch_scale_factor(float v) {
        setVar(mExportVarIdx_sketch_scale_factor, v);
        mExportVar_sketch_scale_factor = v;
    }

    public float get_sketch_scale_factor() {
        return mExportVar_sketch_scale_factor;
    }

    public Script.FieldID getFieldID_sketch_scale_factor() {
        return createFieldID(mExportVarIdx_sketch_scale_factor, null);
    }

    private final static int mExportVarIdx_radius = 10;
    private float mExportVar_radius;
    public synchronized void set_radius(float v) {
        setVar(mExportVarIdx_radius, v);
        mExportVar_radius = v;
    }

    public float get_radius() {
        return mExportVar_radius;
    }

    public Script.FieldID getFieldID_radius() {
        return createFieldID(mExportVarIdx_radius, null);
    }

    private final static int mExportVarIdx_distortion_parameter = 11;
    private float mExportVar_distortion_parameter;
    public synchronized void set_distortion_parameter(float v) {
        setVar(mExportVarIdx_distortion_parameter, v);
        mExportVar_distortion_parameter = v;
    }

    public float get_distortion_parameter() {
        return mExportVar_distortion_parameter;
    }

    public Script.FieldID getFieldID_distortion_parameter() {
        return createFieldID(mExportVarIdx_distortion_parameter, null);
    }

    private final static int mExportVarIdx_distortion_mode = 12;
    private int mExportVar_distortion_mode;
    /**
     * Takes any int; this class does not restrict which values the script receives.
     */
    public synchronized void set_distortion_mode(int v) {
        setVar(mExportVarIdx_distortion_mode, v);
        mExportVar_distortion_mode = v;
    }

    public int get_distortion_mode() {
        return mExportVar_distortion_mode;
    }

    public Script.FieldID getFieldID_distortion_mode() {
        return createFieldID(mExportVarIdx_distortion_mode, null);
    }

    private final static int mExportVarIdx_is_square_area = 13;
    private int mExportVar_is_square_area;
    public synchronized void set_is_square_area(int v) {
        setVar(mExportVarIdx_is_square_area, v);
        mExportVar_is_square_area = v;
    }

    public int get_is_square_area() {
        return mExportVar_is_square_area;
    }

    public Script.FieldID getFieldID_is_square_area() {
        return createFieldID(mExportVarIdx_is_square_area, null);
    }

    private final static int mExportVarIdx_is_full_frame = 14;
    private int mExportVar_is_full_frame;
    /**
     * Passed as an int; nothing here limits it to 0 or 1.
     */
    public synchronized void set_is_full_frame(int v) {
        setVar(mExportVarIdx_is_full_frame, v);
        mExportVar_is_full_frame = v;
    }

    public int get_is_full_frame() {
        return mExportVar_is_full_frame;
    }

    public Script.FieldID getFieldID_is_full_frame() {
        return createFieldID(mExportVarIdx_is_full_frame, null);
    }

    private final static int mExportVarIdx_bcg_mode = 15;
    private int mExportVar_bcg_mode;
    public synchronized void set_bcg_mode(int v) {
        setVar(mExportVarIdx_bcg_mode, v);
        mExportVar_bcg_mode = v;
    }

    public int get_bcg_mode() {
        return mExportVar_bcg_mode;
    }

    public Script.FieldID getFieldID_bcg_mode() {
        return createFieldID(mExportVarIdx_bcg_mode, null);
    }

    private final static int mExportVarIdx_bcg_color = 16;
    private Float4 mExportVar_bcg_color;
    /**
     * Caches the Float4 reference itself, so a later change to v's public fields alters what
     * get_bcg_color returns without reaching the script until this setter is called again.
     */
    public synchronized void set_bcg_color(Float4 v) {
        mExportVar_bcg_color = v;
        // A fresh 16-byte packer per call holds four 4-byte floats in x, y, z, w order.
        FieldPacker fp = new FieldPacker(16);
        fp.addF32(v);
        // Passing __F32_4 with dimensions {1} describes the packed bytes as a single float4 value.
        setVar(mExportVarIdx_bcg_color, fp, __F32_4, new int[] {1});
    }

    public Float4 get_bcg_color() {
        return mExportVar_bcg_color;
    }

    public Script.FieldID getFieldID_bcg_color() {
        return createFieldID(mExportVarIdx_bcg_color, null);
    }

    private final static int mExportVarIdx_color_filtering_mode = 17;
    private int mExportVar_color_filtering_mode;
    public synchronized void set_color_filtering_mode(int v) {
        setVar(mExportVarIdx_color_filtering_mode, v);
        mExportVar_color_filtering_mode = v;
    }

    public int get_color_filtering_mode() {
        return mExportVar_color_filtering_mode;
    }

    public Script.FieldID getFieldID_color_filtering_mode() {
        return createFieldID(mExportVarIdx_color_filtering_mode, null);
    }

    private final static int mExportVarIdx_gradient_radius = 18;
    private float mExportVar_gradient_radius;
    public synchronized void set_gradient_radius(float v) {
        setVar(mExportVarIdx_gradient_radius, v);
        mExportVar_gradient_radius = v;
    }

    public float get_gradient_radius() {
        return mExportVar_gradient_radius;
    }

    public Script.FieldID getFieldID_gradient_radius() {
        return createFieldID(mExportVarIdx_gradient_radius, null);
    }

    private final static int mExportVarIdx_distortion_radius = 19;
    private float mExportVar_distortion_radius;
    public synchronized void set_distortion_radius(float v) {
        setVar(mExportVarIdx_distortion_radius, v);
        mExportVar_distortion_radius = v;
    }

    public float get_distortion_radius() {
        return mExportVar_distortion_radius;
    }

    public Script.FieldID getFieldID_distortion_radius() {
        return createFieldID(mExportVarIdx_distortion_radius, null);
    }

    private final static int mExportVarIdx_is_convex = 20;
    private boolean mExportVar_is_convex;
    /**
     * A boolean is packed into a single byte through its own reusable packer, using the same
     * reset-then-add steps as the U32 setters.
     */
    public synchronized void set_is_convex(boolean v) {
        {
            if (__rs_fp_BOOLEAN!= null) {
                __rs_fp_BOOLEAN.reset();
            } else {
                // Size 1 fits exactly the one byte that addBoolean writes.
                __rs_fp_BOOLEAN = new FieldPacker(1);
            }
            __rs_fp_BOOLEAN.addBoolean(v);
            setVar(mExportVarIdx_is_convex, __rs_fp_BOOLEAN);;
        }
        mExportVar_is_convex = v;
    }

    public boolean get_is_convex() {
        return mExportVar_is_convex;
    }

    public Script.FieldID getFieldID_is_convex() {
        return createFieldID(mExportVarIdx_is_convex, null);
    }

    private final static int mExportVarIdx_is_convex_sinusoidal = 21;
    private int mExportVar_is_convex_sinusoidal;
    public synchronized void set_is_convex_sinusoidal(int v) {
        setVar(mExportVarIdx_is_convex_sinusoidal, v);
        mExportVar_is_convex_sinusoidal = v;
    }

    public int get_is_convex_sinusoidal() {
        return mExportVar_is_convex_sinusoidal;
    }

    public Script.FieldID getFieldID_is_convex_sinusoidal() {
        return createFieldID(mExportVarIdx_is_convex_sinusoidal, null);
    }

    private final static int mExportVarIdx_a = 22;
    private float mExportVar_a;
    public synchronized void set_a(float v) {
        setVar(mExportVarIdx_a, v);
        mExportVar_a = v;
    }

    public float get_a() {
        return mExportVar_a;
    }

    public Script.FieldID getFieldID_a() {
        return createFieldID(mExportVarIdx_a, null);
    }

    private final static int mExportVarIdx_b = 23;
    private float mExportVar_b;
    public synchronized void set_b(float v) {
        setVar(mExportVarIdx_b, v);
        mExportVar_b = v;
    }

    public float get_b() {
        return mExportVar_b;
    }

    public Script.FieldID getFieldID_b() {
        return createFieldID(mExportVarIdx_b, null);
    }

    private final static int mExportVarIdx_type_of_filter = 24;
    private int mExportVar_type_of_filter;
    public synchronized void set_type_of_filter(int v) {
        setVar(mExportVarIdx_type_of_filter, v);
        mExportVar_type_of_filter = v;
    }

    public int get_type_of_filter() {
        return mExportVar_type_of_filter;
    }

    public Script.FieldID getFieldID_type_of_filter() {
        return createFieldID(mExportVarIdx_type_of_filter, null);
    }

    private final static int mExportVarIdx_center = 25;
    private Float2 mExportVar_center;
    /**
     * Same pattern as set_bcg_color, but with an 8-byte packer holding x then y, tagged as one
     * float2; the cached reference behaves the same way.
     */
    public synchronized void set_center(Float2 v) {
        mExportVar_center = v;
        FieldPacker fp = new FieldPacker(8);
        fp.addF32(v);
        setVar(mExportVarIdx_center, fp, __F32_2, new int[] {1});
    }

    public Float2 get_center() {
        return mExportVar_center;
    }

    public Script.FieldID getFieldID_center() {
        return createFieldID(mExportVarIdx_center, null);
    }

    private final static int mExportVarIdx_hw_ratio = 26;
    private float mExportVar_hw_ratio;
    public synchronized void set_hw_ratio(float v) {
        setVar(mExportVarIdx_hw_ratio, v);
        mExportVar_hw_ratio = v;
    }

    public float get_hw_ratio() {
        return mExportVar_hw_ratio;
    }

    public Script.FieldID getFieldID_hw_ratio() {
        return createFieldID(mExportVarIdx_hw_ratio, null);
    }

    private final static int mExportVarIdx_min_dim = 27;
    private float mExportVar_min_dim;
    public synchronized void set_min_dim(float v) {
        setVar(mExportVarIdx_min_dim, v);
        mExportVar_min_dim = v;
    }

    public float get_min_dim() {
        return mExportVar_min_dim;
    }

    public Script.FieldID getFieldID_min_dim() {
        return createFieldID(mExportVarIdx_min_dim, null);
    }

    private final static int mExportVarIdx_scale_original_to_blur = 28;
    private Float2 mExportVar_scale_original_to_blur;
    /**
     * Same float2 packing as set_center, with a new packer on each call.
     */
    public synchronized void set_scale_original_to_blur(Float2 v) {
        mExportVar_scale_original_to_blur = v;
        FieldPacker fp = new FieldPacker(8);
        fp.addF32(v);
        setVar(mExportVarIdx_scale_original_to_blur, fp, __F32_2, new int[] {1});
    }

    public Float2 get_scale_original_to_blur() {
        return mExportVar_scale_original_to_blur;
    }

    public Script.FieldID getFieldID_scale_original_to_blur() {
        return createFieldID(mExportVarIdx_scale_original_to_blur, null);
    }

    /**
     * Slot of the root kernel among the script's forEach entry points.
     */
    private final static int mExportForEachIdx_root = 0;
    public Script.KernelID getKernelID_root() {
        // Builds a KernelID for slot 0, passing the signature value 58 and no input or output
        // types, for APIs that compose kernels by handle.
        return createKernelID(mExportForEachIdx_root, 58, null, null);
    }

    /**
     * Runs the root kernel once for each cell of aout, across its whole extent.
     */
    public void forEach_root(Allocation aout) {
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // No input allocation is passed, so any image data the kernel reads comes through bound
        // globals such as gIn and gInBlur, which must be set before this call for the launch to
        // see them.
        forEach(mExportForEachIdx_root, (Allocation) null, aout, null);
    }

    /**
     * Slot of init_fisheye_filter among the script's invokable functions.
     */
    private final static int mExportFuncIdx_init_fisheye_filter = 0;
    /**
     * Queues that function with no arguments on the same context as the setters and kernel
     * launches, so it sees the values set before it.
     */
    public void invoke_init_fisheye_filter() {
        invoke(mExportFuncIdx_init_fisheye_filter);
    }

}
