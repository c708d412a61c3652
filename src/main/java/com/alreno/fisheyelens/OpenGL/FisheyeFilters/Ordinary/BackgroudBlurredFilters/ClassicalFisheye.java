/*
 * Builds a three-stage filter group: a classical fisheye distortion set up from the given
 * parameters, followed by two rotated-blur filters that differ only in their boolean argument.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters.Ordinary.BackgroudBlurredFilters;

import com.alreno.fisheyelens.OpenGL.FisheyeFilterGroup;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeRotatedBlur;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.Ordinary.GPUImageFisheyeClassical;

public class ClassicalFisheye extends FisheyeFilterGroup {

    public ClassicalFisheye(FisheyeFilter.pars_struct default_parameters){
        super(null);

        addFilter(new GPUImageFisheyeClassical(default_parameters));
        // The two blur stages are added after the distortion filter, in this order.
        addFilter(new FisheyeRotatedBlur(true));
        addFilter(new FisheyeRotatedBlur(false));
    }
}
