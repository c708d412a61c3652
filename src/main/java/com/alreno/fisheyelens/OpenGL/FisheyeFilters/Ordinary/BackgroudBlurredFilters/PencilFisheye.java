/*
 * Builds a three-stage filter group: a pencil-style fisheye filter with its use_second_texture
 * flag switched on, followed by two rotated-blur filters that differ only in their boolean
 * argument.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters.Ordinary.BackgroudBlurredFilters;

import com.alreno.fisheyelens.OpenGL.FisheyeFilterGroup;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeRotatedBlur;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.Ordinary.GPUImageFisheyePencil;

public class PencilFisheye extends FisheyeFilterGroup {

    public PencilFisheye(FisheyeFilter.pars_struct default_parameters){
        super(null);

        GPUImageFisheyePencil pencil_filter = new GPUImageFisheyePencil(default_parameters);
        // The flag is set on the pencil filter before the filter is handed to addFilter, so the
        // group receives it already configured.
        pencil_filter.use_second_texture = true;
        addFilter(pencil_filter);
        addFilter(new FisheyeRotatedBlur(true));
        addFilter(new FisheyeRotatedBlur(false));

    }
}
