/*
 * Checks fisheye filter rules without a real GPU. A GLES20 shadow records which program each
 * uniform location belongs to and the last float set on it. With that record, the first test sees
 * that a filter group hands its parameter and size changes to each of its three member filters.
 * The other two tests pin the seek-bar mappings of the parameters, and the int codes of the
 * background, coloring and lens enums against the spinner label lists, since saved settings store
 * those ints.
 */
package com.alreno.fisheyelens;

import android.opengl.GLES20;
import android.widget.SeekBar;

import com.alreno.fisheyelens.OpenGL.FisheyeFilterGroup;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter.pars_struct;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeParametersSets;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.Ordinary.BackgroudBlurredFilters.ClassicalFisheye;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {

    /** GLES 2 as far as uniforms go: each program's uniform values are kept by name. */
    @Implements(GLES20.class)
    public static class UniformRecordingGLES20 extends ShadowGLES20 {
        /**
         * Maps each location handed out to the uniform name it was asked for.
         */
        static final Map<Integer, String> names = new HashMap<>();
        /**
         * Last value per program and uniform, keyed as program/name.
         */
        static final Map<String, Float> values = new HashMap<>();
        /**
         * Programs in the order glUseProgram was called.
         */
        static final List<Integer> used_programs = new ArrayList<>();

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            // Each lookup gets a fresh location, program*1000 plus the number of earlier lookups;
            // for example, program 3's lookup with names still empty stores and returns 3000.
            // Recovering the program by /1000 holds only while fewer than 1000 lookups have been
            // made.
            names.put(program * 1000 + names.size(), name);
            return program * 1000 + names.size() - 1;
        }

        @Implementation
        protected static void glUseProgram(int program) { used_programs.add(program); }

        @Implementation
        protected static void glUniform1f(int location, float value) {
            // location/1000 recovers the program, and a later set of the same uniform overwrites
            // the earlier value.
            values.put(location / 1000 + "/" + names.get(location), value);
        }

        /**
         * Null when that uniform was never set for that program.
         */
        static Float uniform(int program, String name) { return values.get(program + "/" + name); }
    }

    @Test
    @Config(shadows = UniformRecordingGLES20.class)
    public void groupPassesParameterChangesToEachOfItsFilters() {
        // FisheyeFilter.parameters is static and shared, so it is reset to a preset before the
        // group is built on it.
        FisheyeFilter.parameters = new pars_struct(FisheyeParametersSets.circle_sinusoidal_blurred_fullscreen_circleColorFiltering_conv);
        ClassicalFisheye group = new ClassicalFisheye(FisheyeFilter.parameters);
        group.init();
        group.onOutputSizeChanged(480, 640);

        // 0.7 must reach distortion_parameter in every member filter.
        group.setParameter(0.7f);
        // the camera-texture filter gets the visible 80% of the 640 px side; the two blurs, in
        // screen orientation, get the 480 px side
        group.setVisibleAreaSize(0.8f, 1.f, 640, 480, false);
        // An all-zero quad is enough, because the test reads uniforms, not pixels.
        FloatBuffer quad = FloatBuffer.wrap(new float[8]);
        // Cleared so that only the programs used by this draw are counted.
        UniformRecordingGLES20.used_programs.clear();
        group.onDraw(1, quad, quad);

        // each filter of the group draws with its own program, in order
        int fisheye = UniformRecordingGLES20.used_programs.get(0);
        int blur_horizontal = UniformRecordingGLES20.used_programs.get(1);
        int blur_vertical = UniformRecordingGLES20.used_programs.get(2);
        for (int program : new int[]{fisheye, blur_horizontal, blur_vertical})
            assertEquals(0.7f, UniformRecordingGLES20.uniform(program, "distortion_parameter"), 0.f);
        // 0.8 of the 640 px side is 512, while the blurs get the 480 px side.
        assertEquals(512.f, UniformRecordingGLES20.uniform(fisheye, "width_pix"), 0.f);
        assertEquals(480.f, UniformRecordingGLES20.uniform(blur_horizontal, "width_pix"), 0.f);
        assertEquals(480.f, UniformRecordingGLES20.uniform(blur_vertical, "width_pix"), 0.f);
    }

    @Test
    public void seekBarsMapToTheParameters() {
        FisheyeFilter.parameters = new pars_struct(FisheyeParametersSets.circle_sinusoidal_blurred_fullscreen_circleColorFiltering_conv);
        FisheyeFilter filter = new ClassicalFisheye(FisheyeFilter.parameters);
        // Progress p fits p/50 - 1: 0 gives -1, 100 gives 1 and 75 gives 0.5, and updateSeekBar
        // maps 0.5 back to 75.
        filter.adjustDistortionParameter(0);
        assertEquals(-1.f, FisheyeFilter.parameters.distortion_parameter, 1e-6f);
        filter.adjustDistortionParameter(100);
        assertEquals(1.f, FisheyeFilter.parameters.distortion_parameter, 1e-6f);
        filter.adjustDistortionParameter(75);
        assertEquals(0.5f, FisheyeFilter.parameters.distortion_parameter, 1e-6f);
        SeekBar bar = new SeekBar(RuntimeEnvironment.getApplication());
        filter.updateSeekBar(bar);
        assertEquals(75, bar.getProgress());

        // The radius runs from 0.1 at progress 0 to 0.975 at progress 100.
        filter.adjustRadiusParameter(0);
        assertEquals(0.1f, FisheyeFilter.parameters.fisheye_radius, 1e-6f);
        filter.adjustRadiusParameter(100);
        assertEquals(0.975f, FisheyeFilter.parameters.fisheye_radius, 1e-6f);
        // Progress 30 gives a vignette radius of 0.3.
        filter.adjustVignetteRadius(30);
        assertEquals(0.3f, FisheyeFilter.parameters.gradient_radius, 1e-6f);
    }

    @Test
    public void enumMapsStayInStepWithTheSpinnersAndTheSavedInts() {
        // The label lists are filled from resources, so they are loaded before they are compared.
        StaticStrings.load_from_resources(RuntimeEnvironment.getApplication());
        String[] background_labels = {"Not filtered", "Blurred", "Transparent", "Color"};
        pars_struct.BCG_MODE[] background_modes = {pars_struct.BCG_MODE.NOT_FILTERED, pars_struct.BCG_MODE.BLURRED, pars_struct.BCG_MODE.TRANSPARENT, pars_struct.BCG_MODE.COLOR};
        // For each index, the spinner label, the enum made from the int and the int made from the
        // enum must all agree; reordering a list or an enum alone would change what the saved ints
        // mean.
        for (int i = 0; i < 4; i++) {
            assertEquals(background_labels[i], StaticStrings.background_modes.get(i));
            assertEquals(background_modes[i], pars_struct.fromIntToBCGmodeEnum(i));
            assertEquals(i, pars_struct.fromBcgModeEnumToInt(background_modes[i]));
        }
        pars_struct.COLOR_FILTERING_MODE[] coloring_modes = {pars_struct.COLOR_FILTERING_MODE.ONLY_CIRCLE, pars_struct.COLOR_FILTERING_MODE.ONLY_BCG, pars_struct.COLOR_FILTERING_MODE.ALL_AREA};
        String[] coloring_labels = {"Inside the circle", "Outside the circle", "Whole image"};
        pars_struct.FisheyeType[] lens_types = {pars_struct.FisheyeType.SPHERICAL, pars_struct.FisheyeType.SINUSOIDAL, pars_struct.FisheyeType.ARBITRARY};
        // The coloring-mode and lens-type enums each use the indices 0 to 2.
        for (int i = 0; i < 3; i++) {
            assertEquals(coloring_labels[i], StaticStrings.coloring_modes.get(i));
            assertEquals(coloring_modes[i], pars_struct.fromIntToColorFilteringModeEnum(i));
            assertEquals(i, pars_struct.fromColorFilteringModeEnumToInt(coloring_modes[i]));
            assertEquals(lens_types[i], pars_struct.fromIntToFisheyeEnum(i));
            assertEquals(i, pars_struct.fromFisheyeTypeEnumToInt(lens_types[i]));
        }
    }
}
