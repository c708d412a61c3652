/*
 * Groups a GPUImageFisheyeCartoon pass built from the given parameters with two FisheyeRotatedBlur
 * passes, one constructed with true and one with false, added in that order.
 */
package com.alreno.fisheyelens.OpenGL.FisheyeFilters.Old;

import com.alreno.fisheyelens.OpenGL.FisheyeFilterGroup;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeRotatedBlur;

public class CartoonFisheye extends FisheyeFilterGroup {
    public CartoonFisheye(FisheyeFilter.pars_struct default_parameters) {
        super(null);
        addFilter(new GPUImageFisheyeCartoon(default_parameters));
        addFilter(new FisheyeRotatedBlur(true));
        addFilter(new FisheyeRotatedBlur(false));
    }
}
