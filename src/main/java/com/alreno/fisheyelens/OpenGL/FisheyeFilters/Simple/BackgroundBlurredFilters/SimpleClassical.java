/*
 * Builds a three-stage filter group: the classical fisheye filter, configured with the given
 * parameters, then two FisheyeRotatedBlur passes that differ only in their boolean argument.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters.Simple.BackgroundBlurredFilters;

import com.alreno.fisheyelens.OpenGL.FisheyeFilterGroup;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeRotatedBlur;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.Simple.SimpleFisheyeClassical;

public class SimpleClassical extends FisheyeFilterGroup {

    public SimpleClassical(FisheyeFilter.pars_struct default_parameters) {
        // The group is created empty, and stages run in the order addFilter is called.
        super(null);
        addFilter(new SimpleFisheyeClassical(default_parameters));
        addFilter(new FisheyeRotatedBlur(true));
        addFilter(new FisheyeRotatedBlur(false));
    }

}
