/*
 * RenderScript device stand-in for Robolectric: a shadow of android.renderscript.ScriptC whose
 * script creation returns a handle, so the app's ScriptC_* bindings construct and their calls
 * are accepted. No kernel runs on it (no compiled bitcode exists: no RenderScript compiler is
 * served here), so filtered bitmaps come back as the allocations leave them.
 */
package com.alreno.fisheyelens.stubs;

import android.content.res.Resources;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ScriptC.class)
public class ShadowScriptCDevice {
    @Implementation
    protected static long internalCreate(RenderScript rs, Resources resources, int resourceID) {
        // The resources and resource id are ignored, and every script gets handle 1.
        return 1;
    }
}
