/*
 * Caches localized strings and lists of mode and filter names in static fields so they can be read
 * without a Context. load_from_resources must run before any field is read, because until then
 * every field is null. Each load builds new lists, so calling it again with another Context
 * replaces all the cached values.
 */
package com.alreno.fisheyelens;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StaticStrings {
    public static String app_name;
    public static String error;

    public static String convex, concave;

    public static String area;

    /**
     * List positions follow the order in which the loaders add the entries.
     */
    public static List<String> distortion_modes;
    public static List<String> background_modes;
    public static List<String> coloring_modes;
    public static List<String> filters_names;

    public static void load_from_resources(Context ctx) {
        app_name = ctx.getString(R.string.app_name);
        error = ctx.getString(R.string.error);

        convex = ctx.getString(R.string.convex);
        concave = ctx.getString(R.string.concave);

        area = ctx.getString(R.string.area);

        // ------- lists ----------
        // distortion modes
        distortion_modes = new ArrayList<String>();
        distortion_modes.add(ctx.getString(R.string.distortion_mode_spherical));
        distortion_modes.add(ctx.getString(R.string.distortion_mode_sinusoidal));
        distortion_modes.add(ctx.getString(R.string.distortion_mode_arbitrary));

        // The background and coloring lists come from their own public loaders, which can also be
        // called alone to rebuild only that list.
        load_strings_bcg_modes(ctx);
        load_strings_coloring_modes(ctx);

        // filters names
        filters_names = new ArrayList<String>();
        filters_names.add(ctx.getString(R.string.classical_fisheye));
        filters_names.add(ctx.getString(R.string.monochrome));
        filters_names.add(ctx.getString(R.string.sketch));
        filters_names.add(ctx.getString(R.string.pencil));
    }

    public static void load_strings_bcg_modes(Context ctx) {
        // create background modes list
        background_modes = new ArrayList<String>();
        // Four background entries in fixed order: not filtered, blurred, transparent, color.
        background_modes.add(ctx.getString(R.string.background_type_notfiltered));
        background_modes.add(ctx.getString(R.string.background_type_blurred));
        background_modes.add(ctx.getString(R.string.background_type_transparent));
        background_modes.add(ctx.getString(R.string.background_type_color));
    }

    public static void load_strings_coloring_modes(Context ctx) {
        // create coloring modes list
        coloring_modes = new ArrayList<String>();
        // Three coloring entries in fixed order: inside the circle, outside the circle, all.
        coloring_modes.add(ctx.getString(R.string.coloring_mode_inside_circle));
        coloring_modes.add(ctx.getString(R.string.coloring_mode_outside_circle));
        coloring_modes.add(ctx.getString(R.string.coloring_mode_all));
    }
}
