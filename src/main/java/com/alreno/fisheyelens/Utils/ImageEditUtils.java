/*
 * Produces new bitmaps cropped, rotated or mirrored from a source by calling Bitmap.createBitmap
 * with a region or a matrix. The contour cropBitmap overloads take a rectangle given in a
 * width_source × height_source space. They place that space centered inside the bitmap at the
 * largest scale that fits, map the corners through it, and pass the result to the float-bounds
 * overload, which clamps it to the bitmap and cuts.
 */
package com.alreno.fisheyelens.Utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.alreno.fisheyelens.Utils.FromScanner.Vector2d;

public class ImageEditUtils {

    //------------------------------------------
    public static Bitmap cropRectBitmap(Bitmap bmp) {
        // Takes the centered square whose side equals the shorter dimension, e.g. 1000×600 gives
        // diff 400, so the crop starts at x 200 and is 600×600.
        float diff = bmp.getWidth() - bmp.getHeight();
        return diff > 0
                ? Bitmap.createBitmap(bmp, (int)(diff*0.5f), 0, bmp.getHeight(), bmp.getHeight())
                : Bitmap.createBitmap(bmp, 0, (int)(Math.abs(diff)*0.5f), bmp.getWidth(), bmp.getWidth());
    }
    //------------------------------------------
    public static Bitmap cropBitmap(Bitmap bmp, int width_source, int height_source){
        Vector2d[] contour =
                {
                        new Vector2d(0, 0),
                        new Vector2d(width_source, 0),
                        new Vector2d(width_source, height_source),
                        new Vector2d(0, height_source),
                };
        return cropBitmap(bmp, width_source, height_source, contour);
    }
    //------------------------------------------
    public static Bitmap cropBitmap(Bitmap bmp, int width_source, int height_source, float left, float top, float right, float bottom){
        Vector2d[] contour =
                {
                        new Vector2d(left, top),
                        new Vector2d(right, top),
                        new Vector2d(right, bottom),
                        new Vector2d(left, bottom),
                };
        return cropBitmap(bmp, width_source, height_source, contour);
    }
    public static Bitmap cropBitmap(Bitmap bmp, int width_source, int height_source, Vector2d[] contour_source){
        float off_x, off_y;
        // Worked example: bitmap 1200×800 and source 600×600 give scaleX 2 and scaleY 1.333, so
        // the minimum is 1.333. Then off_x = 0.5*(1200−800) = 200 and off_y = 0, which maps the
        // corners (0,0)-(600,600) to (200,0)-(1000,800).
        float scaleX = (float)bmp.getWidth() / width_source;
        float scaleY = (float)bmp.getHeight() / height_source;

        float scale_min = Math.min(scaleX, scaleY);

        off_x = (scaleY > scaleX) ? 0 : 0.5f*(bmp.getWidth()-width_source*scale_min);
        off_y = (scaleY < scaleX) ? 0 : 0.5f*(bmp.getHeight()-height_source*scale_min);

        Vector2d contour_copy[] = new Vector2d[contour_source.length];

        // Only four points are read, so the contour needs at least four; of those, only points 0
        // and 2 set the crop, as top-left and bottom-right.
        for(int i=0;i<4;i++){
            contour_copy[i] = new Vector2d(contour_source[i]);
            contour_copy[i].multiplyScalar(scale_min, scale_min);
            contour_copy[i].add(off_x, off_y);
        }
        return cropBitmap(bmp, contour_copy[0].x, contour_copy[0].y, contour_copy[2].x, contour_copy[2].y);
    }
    public static Bitmap cropBitmap(Bitmap bmp, float left, float top, float right, float bottom){
        int left_m = (int)left;
        int right_m = (int)right;
        int top_m = (int)top;
        int bottom_m = (int)bottom;

        // Edges are truncated toward zero and clamped to the bitmap; the resulting width and
        // height must still be positive, or createBitmap throws IllegalArgumentException.
        if(left_m<0) left_m = 0;
        if(top_m<0) top_m = 0;
        if(right_m>bmp.getWidth()) right_m = bmp.getWidth();
        if(bottom_m>bmp.getHeight()) bottom_m = bmp.getHeight();
        return Bitmap.createBitmap(bmp, left_m, top_m, right_m-left_m, bottom_m-top_m, null, false);
    }
    //------------------------------------------
    public static Bitmap rotate(Bitmap bmp, boolean to_right){
        Matrix m = new Matrix();
        // With Android's y-down axes a positive angle turns clockwise, and createBitmap sizes the
        // output to the rotated bounds, so width and height swap.
        float rotate = to_right ? 90.f : -90.f;
        m.setRotate(rotate);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);

        return bmp;
    }
    public static Bitmap rotate(Bitmap bmp, int rotate_right_count){
        // Multiples of four, zero included, return the same bitmap object; negative counts rotate
        // to the left.
        if(rotate_right_count%4!=0){
            Matrix m = new Matrix();
            m.setRotate(rotate_right_count*90);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
        }
        return bmp;
    }
    //------------------------------------------
    public static Bitmap mirror(Bitmap bmp) {
        Matrix transformMatrix = new Matrix();
        // Moves the center to the origin, flips x through the −1 entry, then moves back, which
        // mirrors the image across its vertical center line.
        transformMatrix.setTranslate(bmp.getWidth() * -0.5f, bmp.getHeight() * -0.5f);
        Matrix mirrorMatrix = new Matrix();
        mirrorMatrix.setValues(new float[]{
                -1, 0, 0,
                0, +1, 0,
                0, 0, 1});
        transformMatrix.postConcat(mirrorMatrix);
        transformMatrix.postTranslate(bmp.getWidth() * 0.5f, bmp.getHeight() * 0.5f);
        return changeBitmapsUsingMatrix(bmp, transformMatrix);
    }
    //------------------------------------------

    //============================================================
    private static Bitmap changeBitmapsUsingMatrix(Bitmap bmp, Matrix transform_matrix){
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), transform_matrix, false);
    }
}
