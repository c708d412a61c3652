/*
 * Keeps a downscaled copy of an image plus three output bitmaps and their RenderScript
 * allocations, and reruns the fisheye filter into them on a background task to refresh an
 * ImageView. create_sb_alloc must run first: it builds the scaled input, the outputs and the
 * allocations in static fields that RenderScriptTask later reads. Each updateImage call cancels
 * the previous task and starts a new one, which writes into the bitmap at mCurrentBitmap and then
 * advances that index, so the bitmap on screen is not the one being written next.
 */
package com.alreno.fisheyelens.Share;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.util.Log;
import android.widget.ImageView;

import com.alreno.fisheyelens.FilterManager;

public class FilterParsChanger {
    /**
     * Target size in pixels for the longer side of the scaled bitmap built in create_sb_alloc.
     */
    private static final int preferably_dim_sb_bmp = 800;

    // Keep all Allocations in memory
    private static Allocation mInAllocation;
    /**
     * Static, so shared by every instance; entry i wraps mBitmapsOut[i], and both arrays have
     * NUM_BITMAPS entries.
     */
    private static Allocation mOutAllocations[];
    private static Bitmap mBitmapsOut[];

    // Keep all Bitmaps in memory
    private final int NUM_BITMAPS = 3;
    private int mCurrentBitmap = 0;
    private ImageView filtered_iv;

    private static Bitmap filter_bmp_result;

    // create scaled_bitmap (sb_bmp) from original_bmp and all its allocations:
    public void create_sb_alloc(Bitmap original_bmp) {
        Log.e("TEST", "create_sb_alloc (ShareActivity)");
        // 1. create scaled (sb_) from original bitmap:
        mCurrentBitmap = 0;
        float  coeff_x = (float)(original_bmp.getWidth())/(float)preferably_dim_sb_bmp,
                coeff_y = (float)(original_bmp.getHeight())/(float)preferably_dim_sb_bmp;

        float scale_coeff = Math.max(coeff_x, coeff_y);
        // Dividing both sides by the larger ratio makes the longer side 800 and keeps the aspect
        // ratio, e.g. 3200x2400 gives ratios 4 and 3, so 800x600; a 400x300 source gives 0.5 and
        // is scaled up to 800x600.
        filter_bmp_result = Bitmap.createScaledBitmap(original_bmp, (int)(original_bmp.getWidth()/scale_coeff), (int)(original_bmp.getHeight()/scale_coeff), false);

        // 2. create mBitmapsOut(s) from sb_bmp (3 bitmaps):
        mBitmapsOut = new Bitmap[NUM_BITMAPS];
        for(int i=0; i<NUM_BITMAPS; i++)
            mBitmapsOut[i] = Bitmap.createBitmap(filter_bmp_result.getWidth(), filter_bmp_result.getHeight(), filter_bmp_result.getConfig());

        // 3. create the input allocation from sb_bmp and one output allocation per output bitmap:
        mInAllocation = Allocation.createFromBitmap(FilterManager.rs, filter_bmp_result);
        mOutAllocations = new Allocation[NUM_BITMAPS];
        for(int i=0; i<NUM_BITMAPS; i++)
            mOutAllocations[i] = Allocation.createFromBitmap(FilterManager.rs, mBitmapsOut[i]);

        filtered_iv.setImageBitmap(mBitmapsOut[mCurrentBitmap]);
        // mCurrentBitmap is 0 here, so this leaves it at 1, and the first render writes into
        // bitmap 1 while bitmap 0 is on screen.
        mCurrentBitmap += (mCurrentBitmap+1)%NUM_BITMAPS;
    }

    public static void clear_data(){
        mInAllocation = null;
        if(mOutAllocations != null){
            for(int i=0; i<mOutAllocations.length; i++)
                mOutAllocations[i] = null;
            mOutAllocations = null;
        }
        filter_bmp_result = null;
    }


    /**
     * Invoke the RenderScript script and apply the fisheye filter on the picture.
     */

    RenderScriptTask currentTask = null;
    public void updateImage() {
        // cancel(false) does not interrupt a running doInBackground; that task still finishes its
        // render, and onCancelled receives its index.
        if (currentTask != null)
            currentTask.cancel(false);
        currentTask = new RenderScriptTask();
        currentTask.execute();
    }

    /**
     * Perform the update in the background, cycling through the output bitmaps.
     */
    private class RenderScriptTask extends AsyncTask<Void, Integer, Integer> {
        Boolean issued = false;

        @Override
        protected Integer doInBackground(Void... opts) {
            int index = -1;
            // A task cancelled before it starts returns -1 with issued still false, so neither
            // callback shows anything.
            if (!isCancelled()) {
                issued = true;
                index = mCurrentBitmap;

                FilterManager.apply_fisheye_filter_for_bitmap(mInAllocation, mOutAllocations[index], mBitmapsOut[index]);
                // Wraps around the three buffers: 0, 1, 2, then back to 0.
                mCurrentBitmap = (mCurrentBitmap + 1) % NUM_BITMAPS;
            }
            return index;
        }

        void updateView(Integer result) {
            if (result != -1) {
                filtered_iv.setImageBitmap(mBitmapsOut[result]);
                filtered_iv.invalidate();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            updateView(result);
        }

        @Override
        protected void onCancelled(Integer result) {
            // Shows the bitmap of a task that rendered before it was cancelled, so a finished
            // render still reaches the screen.
            if (issued) {
                updateView(result);
            }
        }
    }

    FilterParsChanger(ImageView iView){
        filtered_iv = iView;
    }
}
