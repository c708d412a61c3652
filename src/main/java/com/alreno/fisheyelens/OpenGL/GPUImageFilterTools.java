/*
 * Holds FilterAdjuster, which keeps a reference to one filter and exposes no way to read or change
 * it.
 */
package com.alreno.fisheyelens.OpenGL;

public class GPUImageFilterTools {
    /**
     * Holds the filter that the adjusting controls work on.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }
    }
}
