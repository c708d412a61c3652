/*
 * Java side of a RenderScript script. The constructor loads the compiled script from a raw
 * resource found by name. The setters write exported globals by export index and keep a Java copy.
 * invoke_init_set_background_filter packs four arguments into one buffer for an exported function,
 * and forEach_root launches the root kernel over an output allocation.
 */
package com.alreno.fisheyelens;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

/**
 * Java binding for the "change_background_filter" RenderScript script, which keeps the image
 * inside the fisheye circle and sets the background outside it.
 */
public class ScriptC_change_background_filter extends ScriptC {
    private static final String __rs_resource_name = "change_background_filter";
    // Constructor
    public  ScriptC_change_background_filter(RenderScript rs) {
        // getIdentifier returns 0 when the package has no raw resource of that name.
        this(rs,
            rs.getApplicationContext().getResources(),
            rs.getApplicationContext().getResources().getIdentifier(
                __rs_resource_name, "raw",
                rs.getApplicationContext().getPackageName()));
    }

    public  ScriptC_change_background_filter(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        // Kept so forEach_root can check the element type of the output.
        __U8_4 = Element.U8_4(rs);
    }

    private Element __U8_4;

    /**
     * Export indices must match the order in which the script exports its variables and functions.
     */
    private final static int mExportVarIdx_gIn = 0;
    private Allocation mExportVar_gIn;
    /**
     * synchronized keeps the script variable and its Java copy in step across threads.
     */
    public synchronized void set_gIn(Allocation v) {
        setVar(mExportVarIdx_gIn, v);
        mExportVar_gIn = v;
    }

    private final static int mExportVarIdx_distortion_radius = 1;
    private float mExportVar_distortion_radius;
    public synchronized void set_distortion_radius(float v) {
        setVar(mExportVarIdx_distortion_radius, v);
        mExportVar_distortion_radius = v;
    }

    private final static int mExportForEachIdx_root = 0;
    public void forEach_root(Allocation aout) {
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // No input allocation is passed, so the kernel only writes aout.
        forEach(mExportForEachIdx_root, (Allocation) null, aout, null);
    }

    private final static int mExportFuncIdx_init_set_background_filter = 0;
    /**
     * The bool takes one byte and is padded to four, so each float starts on its own 4-byte slot.
     */
    public void invoke_init_set_background_filter(boolean is_transparent, float r, float g, float b) {
        // 16 bytes: one for the bool, three of padding, and three 4-byte floats.
        FieldPacker init_set_background_filter_fp = new FieldPacker(16);
        init_set_background_filter_fp.addBoolean(is_transparent);
        init_set_background_filter_fp.skip(3);
        init_set_background_filter_fp.addF32(r);
        init_set_background_filter_fp.addF32(g);
        init_set_background_filter_fp.addF32(b);
        invoke(mExportFuncIdx_init_set_background_filter, init_set_background_filter_fp);
    }

}
