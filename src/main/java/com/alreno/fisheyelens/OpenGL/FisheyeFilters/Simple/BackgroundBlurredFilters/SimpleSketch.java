/*
 * Builds a three-stage filter group: the sketch fisheye filter with its second-texture flag turned
 * on, then two FisheyeRotatedBlur passes that differ only in their boolean argument.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters.Simple.BackgroundBlurredFilters;

import com.alreno.fisheyelens.OpenGL.FisheyeFilterGroup;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeRotatedBlur;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.Simple.SimpleFisheyeSketch;

public class SimpleSketch extends FisheyeFilterGroup {

    public SimpleSketch(FisheyeFilter.pars_struct default_parameters) {
        super(null);
        SimpleFisheyeSketch sketch_filter = new SimpleFisheyeSketch(default_parameters);
        // The flag is set before the filter is added, so the group only ever holds the configured
        // instance.
        sketch_filter.use_second_texture = true;

        addFilter(sketch_filter);
        addFilter(new FisheyeRotatedBlur(true));
        addFilter(new FisheyeRotatedBlur(false));
    }

}
