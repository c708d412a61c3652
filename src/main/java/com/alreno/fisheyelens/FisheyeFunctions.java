/*
 * Static curve functions mapping a parameter t, usually in 0..1, to 2D points: a cubic Bezier, a
 * cubic "hyperbolic" curve through (0,0) and (1,1), a circular arc and sine or arcsine curves.
 * Most come in two forms, one returning a new Vector2d and one writing into a caller's vector to
 * avoid allocation. The point-array hyperbolicCurve writes the static hyp_par_buf on each call, so
 * all callers share that buffer.
 */
package com.alreno.fisheyelens;

import com.alreno.fisheyelens.Utils.FromScanner.Vector2d;

public class FisheyeFunctions {
    /**
     * Cubic Bezier in Bernstein form over four control points; t=0 gives p[0] and t=1 gives p[3].
     */
    public static Vector2d bezieCurve(Vector2d[] p, float t) {
        return p[0].multiplyRet((float) Math.pow(1.0 - t, 3))
                .addReturnVector2d(p[1].multiplyRet((float) (3 * t * Math.pow(1.0 - t, 2))))
                .addReturnVector2d(p[2].multiplyRet(3 * t * t * (1 - t)))
                .addReturnVector2d(p[3].multiplyRet(t * t * t));
    }

    public static void getDefaultHyperbolicParameters(Vector2d out_v) {
        // The default points (0.3, 0.4) and (0.6, 0.7) give a ≈ 0.198 and b ≈ −0.337.
        calculateHyperbolicParameters(
                new Vector2d(0.3f, 0.4f),
                new Vector2d(0.6f, 0.7f), out_v);
    }

    /**
     * Solves a and b so that y = t(1 + (t−1)(a(t−1)+b)) passes through p1 and p2; that curve
     * passes through (0,0) and (1,1) for any a and b. x1 and x2 must differ and avoid 0 and 1, or
     * the float division yields infinity or NaN.
     */
    public static void calculateHyperbolicParameters(Vector2d p1, Vector2d p2, Vector2d out_v) {
        float x1 = p1.x;
        float y1 = p1.y;
        float x2 = p2.x;
        float y2 = p2.y;

        out_v.setV(((x1 * x1 - x1 * x2 + (x2 - 1) * y1) * x2 - (x1 - 1) * x1 * y2) / ((x1 - 1) * x1 * (x1 - x2) * (x2 - 1) * x2),
                ((-x1 * (x1 - x2) * x2 * (x1 + x2 - 2) - (x2 - 1) * (x2 - 1) * x2 * y1 + (x1 - 1) * (x1 - 1) * x1 * y2) / ((x1 - 1) * x1 * (x1 - x2) * (x2 - 1) * x2)));
    }

    static Vector2d hyp_par_buf = new Vector2d();

    public static void calculateHyperbolicParameters(Vector2d[] p, Vector2d out_v) {
        float x1 = p[0].x;
        float y1 = p[0].y;
        float x2 = p[1].x;
        float y2 = p[1].y;

        out_v.setV(((x1 * x1 - x1 * x2 + (x2 - 1) * y1) * x2 - (x1 - 1) * x1 * y2) / ((x1 - 1) * x1 * (x1 - x2) * (x2 - 1) * x2),
                ((-x1 * (x1 - x2) * x2 * (x1 + x2 - 2) - (x2 - 1) * (x2 - 1) * x2 * y1 + (x1 - 1) * (x1 - 1) * x1 * y2) / ((x1 - 1) * x1 * (x1 - x2) * (x2 - 1) * x2)));
    }

    /**
     * Recomputes a and b from p on every call before evaluating the curve.
     */
    public static Vector2d hyperbolicCurve(float t, Vector2d[] p) {
        calculateHyperbolicParameters(p, hyp_par_buf);

        return new Vector2d(t, t * (1 + (t - 1) * (hyp_par_buf.x * (t - 1) + hyp_par_buf.y)));
    }

    public static Vector2d hyperbolicCurve(float t, float a, float b) {
        // With a = b = 0 this reduces to the line y = t.
        return new Vector2d(t, t * (1 + (t - 1) * (a * (t - 1) + b)));
    }

    public static void hyperbolicCurve(float t, float a, float b, Vector2d out) {
        out.setV(t, t * (1 + (t - 1) * (a * (t - 1) + b)));
    }

    /**
     * Curvatures with a magnitude under minimum_delta_sphere map to the identity line;
     * critical_delta_sphere scales curvature into the arc's sagitta.
     */
    public static final float critical_delta_sphere = 0.2f;
    public static final float minimum_delta_sphere = 0.1f;
    // spherical deformation unit direction vectors
    public static final Vector2d spherical_unit_conv_dir = new Vector2d(-(float) Math.sqrt(2) / 2.0f, (float) Math.sqrt(2) / 2.0f);
    public static final Vector2d spherical_unit_concave_dir = new Vector2d((float) Math.sqrt(2) / 2.0f, -(float) Math.sqrt(2) / 2.0f);

    /**
     * The circle has radius R = p/2 + 1/(4p) with p = 0.2·|t_curvature|. Its center lies on x+y=1,
     * R−p from (0.5,0.5), so it passes through (0,0) and (1,1) with a bulge of p from the
     * diagonal's midpoint. t sweeps the angle π/2..π when convex or 3π/2..2π when concave. For
     * curvature 1: p 0.2, R 1.35, center ≈ (1.313, −0.313).
     */
    public static void sphericalCurve(float t, float t_curvature, Vector2d out) {
        boolean not_deform = Math.abs(t_curvature) < minimum_delta_sphere;
        // Identity line y = t for near-zero curvature, as in the overload below.
        if (not_deform) {
            out.setV(t, t);
            return;
        }
        boolean is_convex = t_curvature > 0.0;

        float t_par = Math.abs(critical_delta_sphere * t_curvature);
        // calculating new sphere's parameters
        float newR = not_deform ? 1.0f : t_par * 0.5f + 0.25f / t_par;
        Vector2d new_c = not_deform ? new Vector2d(1, 0) : new Vector2d(0.5f, 0.5f).addReturnVector2d((is_convex ? spherical_unit_concave_dir : spherical_unit_conv_dir)
                .multiplyRet(newR - t_par));

        float f = is_convex ? (float) (Math.PI / 2 + t * Math.PI / 2) :
                (float) (Math.PI * 3.0 / 2.0 + t * Math.PI / 2);
        out.setV((float) (newR * Math.cos(f) + new_c.x),
                (float) (newR * Math.sin(f)) + new_c.y);
    }

    /**
     * Same arc as the overload above, returned as a new vector.
     */
    public static Vector2d sphericalCurve(float t, float t_curvature) {
        boolean not_deform = Math.abs(t_curvature) < minimum_delta_sphere;
        if (not_deform)
            return new Vector2d(t, t);
        boolean is_convex = t_curvature > 0.0;

        float t_par = Math.abs(critical_delta_sphere * t_curvature);
        // calculating new sphere's parameters
        float newR = not_deform ? 1.0f : t_par * 0.5f + 0.25f / t_par;
        Vector2d new_c = not_deform ? new Vector2d(1, 0) : new Vector2d(0.5f, 0.5f).addReturnVector2d((is_convex ? spherical_unit_concave_dir : spherical_unit_conv_dir)
                .multiplyRet(newR - t_par));

        float f = is_convex ? (float) (Math.PI / 2 + t * Math.PI / 2) :
                (float) (Math.PI * 3.0 / 2.0 + t * Math.PI / 2);
        return new Vector2d((float) (newR * Math.cos(f) + new_c.x),
                (float) (newR * Math.sin(f)) + new_c.y);
    }

    /**
     * Convex gives y = sin(πt/2); otherwise y = 2·asin(t)/π, with t above 1 capped at 1 so asin
     * stays defined. At t=0.5 these give 0.707 and 1/3.
     */
    public static Vector2d sinusoidalCurve(float t, boolean is_convex) {
        float x = 1;
        if (is_convex)
            x = (float) (t * Math.PI / 2);
        else if (!(t > 1)) x = t;

        return is_convex ? new Vector2d(t, (float) Math.sin(x)) : new Vector2d(t, (float) (2 * Math.asin(x) / Math.PI));
    }

    /**
     * Same curves as the overload above, written into out.
     */
    public static void sinusoidalCurve(float t, boolean is_convex, Vector2d out) {
        float x = 1;
        if (is_convex)
            x = (float) (t * Math.PI / 2);
        else if (!(t > 1)) x = t;

        out.setV(t, is_convex ? (float) Math.sin(x) : (float) (2 * Math.asin(x) / Math.PI));
    }
}
