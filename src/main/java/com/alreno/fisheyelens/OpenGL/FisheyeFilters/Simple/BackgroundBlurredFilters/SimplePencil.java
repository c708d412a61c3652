/*
 * Builds a three-stage filter group: the pencil fisheye filter with its second-texture flag turned
 * on, then two FisheyeRotatedBlur passes that differ only in their boolean argument.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters.Simple.BackgroundBlurredFilters;

import com.alreno.fisheyelens.OpenGL.FisheyeFilterGroup;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeRotatedBlur;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.Simple.SimpleFisheyePencil;

public class SimplePencil extends FisheyeFilterGroup {

    public SimplePencil(FisheyeFilter.pars_struct default_parameters) {
        super(null);
        SimpleFisheyePencil pencil_filter = new SimpleFisheyePencil(default_parameters);
        // The flag is set before the filter is added, so the group only ever holds the configured
        // instance.
        pencil_filter.use_second_texture = true;

        addFilter(pencil_filter);
        addFilter(new FisheyeRotatedBlur(true));
        addFilter(new FisheyeRotatedBlur(false));
    }

}
