/*
 * Builds a three-stage filter group: a sketch-style fisheye filter with its use_second_texture
 * flag switched on, followed by two rotated-blur filters that differ only in their boolean
 * argument.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters.Ordinary.BackgroudBlurredFilters;

import com.alreno.fisheyelens.OpenGL.FisheyeFilterGroup;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeRotatedBlur;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.Ordinary.GPUImageFisheyeSketch;

public class SketchFisheye extends FisheyeFilterGroup {

    public SketchFisheye(FisheyeFilter.pars_struct default_parameters){
        super(null);

        GPUImageFisheyeSketch sketch_filter = new GPUImageFisheyeSketch(default_parameters);
        // The flag is set on the sketch filter before the filter is handed to addFilter, so the
        // group receives it already configured.
        sketch_filter.use_second_texture = true;
        addFilter(sketch_filter);
        addFilter(new FisheyeRotatedBlur(true));
        addFilter(new FisheyeRotatedBlur(false));

    }
}
