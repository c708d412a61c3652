/*
 * Converts NV21 camera frames to 32-bit RGBA pixels with RenderScript's YUV intrinsic, then copies
 * the result into an int buffer for preview drawing. The constructor creates the intrinsic, and
 * init sizes the input allocation, output allocation and int buffer for one frame size. After
 * that, convert(byte[]) uploads, converts and copies each frame. All of these objects are static,
 * so every instance shares them, and the latest constructor or init call replaces them for all
 * instances.
 */
package com.alreno.fisheyelens;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;

import java.nio.IntBuffer;

public class NV21_to_RGBA_convertor {

    /**
     * Holds one raw frame; init sizes it to the NV21 layout of a full-size luma plane plus
     * interleaved chroma at quarter resolution.
     */
    public static Allocation nv21_Allocation;
    public static Allocation rgba_Allocation;

    static ScriptIntrinsicYuvToRGB yuvTorgbConvertor;

    //for live preview
    public static Object lock_preview=new Object();
    /**
     * One int per pixel, refilled from rgba_Allocation after each conversion.
     */
    public static IntBuffer mGLRgbBuffer;


    RenderScript rs;

    public NV21_to_RGBA_convertor(RenderScript rs)
    {
        this.rs=rs;

        // Static, so creating a second instance replaces the intrinsic that every instance uses.
        yuvTorgbConvertor = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
    }


    public void init(int width, int height)
    {
        //yuv Allocation
        Element el = Element.U8(rs);
        Type.Builder yuvType_in = new Type.Builder(rs, el);
        // NV21 takes 1.5 bytes per pixel, so a 640x480 frame needs 640*3*480/2 = 460800 bytes.
        yuvType_in=yuvType_in.setX(width*3*height/2);
        nv21_Allocation =Allocation.createTyped(rs, yuvType_in.create(), Allocation.USAGE_SCRIPT);
        //rgba Allocation
        Type.Builder  rgbaType = new Type.Builder(rs, Element.I32(rs));
        // A width x height grid of 4-byte cells, so 640x480 gives 1228800 bytes, one cell per int
        // of mGLRgbBuffer.
        rgbaType=rgbaType.setX(width);
        rgbaType=rgbaType.setY(height);
        rgba_Allocation =Allocation.createTyped(rs, rgbaType.create(),Allocation.USAGE_SCRIPT);


        //init data for live preview:
        mGLRgbBuffer = IntBuffer.allocate(width * height);

        {
            Log.e("TEST", "nv21_Allocation init size: "+String.valueOf(nv21_Allocation.getBytesSize()));
            Log.e("TEST", "rgba_Allocation init size: "+String.valueOf(rgba_Allocation.getBytesSize()));
            Log.e("TEST", "mGLRgbBuffer init size: "+String.valueOf(mGLRgbBuffer.array().length));
        }
    }

    /**
     * Converts whatever bytes nv21_Allocation already holds: unlike convert(byte[]), it uploads no
     * frame, takes no lock and does not call rs.finish.
     */
    public void convert()
    {
        yuvTorgbConvertor.setInput(nv21_Allocation);
        yuvTorgbConvertor.forEach(rgba_Allocation);

        {
            if (mGLRgbBuffer != null) {

                try {
                    rgba_Allocation.copyTo(mGLRgbBuffer.array());
                }
                catch (Exception e)
                {
                    if(is_show_preview_sizes>0)        e.printStackTrace();
                }

                if (is_show_preview_sizes > 0)           Log.e("TEST", "after copy of preview data");
            }
        }
    }


    /**
     * Debug countdown: logging happens only while this is above zero, and convert(byte[])
     * decrements it on each call, so only the first five frames are logged.
     */
    int is_show_preview_sizes=5;


    // Input: raw camera preview input
    public void convert(byte[] nv21_data)
    {
        // copying data of original camera preview frame to the RS's allocation  nv21_Allocation
        if(is_show_preview_sizes>0)
        {
            Log.e("TEST", "nv21_data preview size: "+String.valueOf(nv21_data.length));
            Log.e("TEST", "nv21_Allocation preview size: "+String.valueOf(nv21_Allocation.getBytesSize()));
            Log.e("TEST", "rgba_Allocation preview size: "+String.valueOf(rgba_Allocation.getBytesSize()));
        }

        // copyFromUnchecked copies the bytes without checking the array type against the
        // allocation's element.
        nv21_Allocation.copyFromUnchecked(nv21_data);

        // running Yuv conversion to create an RGB image in rgba_Allocation
        yuvTorgbConvertor.setInput(nv21_Allocation);
        yuvTorgbConvertor.forEach(rgba_Allocation);

        {
            // Any code that reads mGLRgbBuffer while synchronized on lock_preview cannot see a
            // half-copied frame.
            synchronized (lock_preview) {
                if (is_show_preview_sizes > 0) Log.e("TEST", "mGLRgbBuffer preview size: " + String.valueOf(mGLRgbBuffer.array().length));

                if (mGLRgbBuffer != null) {

                    try {
                        rgba_Allocation.copyTo(mGLRgbBuffer.array());
                    }
                    catch (Exception e)
                    {
                        if(is_show_preview_sizes>0)        e.printStackTrace();
                    }

                    if (is_show_preview_sizes > 0)           Log.e("TEST", "after copy of preview data");
                }
                rs.finish(); // wait until all pending RenderScript work is done
            }

        }


        is_show_preview_sizes--;
    }


}
