/*
 * Shows a fisheye-filtered preview of a bitmap, either through ZoomedView's own drawing or, when
 * is_extends_draw is set, by drawing one of three filtered output bitmaps plus an optional radius
 * circle. create_sb_alloc must run first, since it downscales the source, builds three output
 * bitmaps with matching RenderScript allocations and resets the write slot. prepare_for_show
 * renders on the caller's thread, while updateImage renders on an AsyncTask. Both write into slot
 * mCurrentBitmap and then advance it modulo three, and the written slot becomes current_bmp_index
 * for onDraw. The buffers and allocations are static, so all ShareView instances share them.
 */
package com.alreno.fisheyelens.Share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.util.AttributeSet;
import android.util.Log;

import com.alreno.fisheyelens.FilterManager;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.UI.ZoomedView;

public class ShareView extends ZoomedView {
    /**
     * One output bitmap per slot; being static, a later create_sb_alloc call on any view replaces
     * them for every view.
     */
    private static Bitmap[] mBitmapsOut;
    private static Bitmap filter_bmp_result;
    private static Allocation mInAllocation;
    private static Allocation[] mOutAllocations;
    private final int NUM_BITMAPS=3;
    /**
     * Next slot to render into, cycling 0, 1, 2.
     */
    private int mCurrentBitmap = 0;

    /**
     * Length in pixels that create_sb_alloc scales the source's longer side to.
     */
    private static final int preferably_dim_sb_bmp = 800;

    RenderScriptTask currentTask = null;

    private Paint circle_paint;

    private int current_bmp_index;
    public boolean is_extends_draw;

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle_paint = new Paint();
        circle_paint.setColor(Color.WHITE);
        circle_paint.setStyle(Paint.Style.STROKE);
        circle_paint.setStrokeWidth(8);
        circle_paint.setAntiAlias(true);
        circle_paint.setAlpha(100);
    }

    @Override
    public void onDraw (Canvas canvas){
        if(!is_extends_draw) {
            super.onDraw(canvas);
        }
        else{
            super.onDrawWithSpecifiedBMP(canvas, mBitmapsOut[current_bmp_index]);
            if (!FisheyeFilter.parameters.is_full_frame)
                draw_circle(canvas);
        }

    }
    private void draw_circle(Canvas canvas) {
        // The radius is fisheye_radius times half the shorter displayed image side; radius 0.8 on
        // a 1000x600 image gives 0.8*0.5*600 = 240 px, centred in the view.
        float circle_r = FisheyeFilter.parameters.fisheye_radius * 0.5f * Math.min(getWidthImageInView(), getHeightImageInView());
        circle_paint.setColor(FisheyeFilter.parameters.bcg_color);
        canvas.drawCircle(getWidth() * 0.5f, getHeight() * 0.5f, circle_r, circle_paint);
    }

    /**
     * After this, create_sb_alloc must run again before prepare_for_show or updateImage, which
     * both index mOutAllocations.
     */
    public static void clear_data(){
        mInAllocation = null;
        if(mOutAllocations!=null) {
            for (int i = 0; i < mOutAllocations.length; i++)
                mOutAllocations[i] = null;
            mOutAllocations = null;
        }
        filter_bmp_result = null;
    }
    public void prepare_for_show() {
        current_bmp_index = mCurrentBitmap;
        // Renders the next slot and makes it the displayed one; unlike updateImage this does not
        // call invalidate.
        FilterManager.apply_fisheye_filter_for_bitmap(mInAllocation, mOutAllocations[current_bmp_index], mBitmapsOut[current_bmp_index]);
        mCurrentBitmap = (mCurrentBitmap+1)%NUM_BITMAPS;
    }

    public void create_sb_alloc(Bitmap original_bmp){
        Log.e("TEST", "create_sb_alloc (ShareActivity)");

        mCurrentBitmap = 0;

        // The larger ratio fits the longer side to 800: a 1600x1200 source gives ratios 2 and 1.5,
        // scale 2, result 800x600, while a 400x300 source gives 0.5 and is enlarged to 800x600.
        float coeff_x = ((float)original_bmp.getWidth())/preferably_dim_sb_bmp;
        float coeff_y = ((float)original_bmp.getHeight())/preferably_dim_sb_bmp;
        float scale_coeff = Math.max(coeff_x, coeff_y);
        filter_bmp_result = Bitmap.createScaledBitmap(original_bmp,
                (int) (((float)original_bmp.getWidth())/scale_coeff), (int) (((float)original_bmp.getHeight())/scale_coeff),
                false);

        mBitmapsOut = new Bitmap[NUM_BITMAPS];
        for(int i = 0; i < NUM_BITMAPS; i++)
            mBitmapsOut[i] = Bitmap.createBitmap(filter_bmp_result.getWidth(), filter_bmp_result.getHeight(),
                    filter_bmp_result.getConfig());

        mInAllocation = Allocation.createFromBitmap(FilterManager.rs, filter_bmp_result);
        mOutAllocations = new Allocation[NUM_BITMAPS];
        for(int i = 0; i < NUM_BITMAPS; i++)
            mOutAllocations[i] = Allocation.createFromBitmap(FilterManager.rs, mBitmapsOut[i]);

        // With mCurrentBitmap just reset to 0, this leaves it at 1, so the first render goes into
        // slot 1.
        mCurrentBitmap += (mCurrentBitmap+1)%NUM_BITMAPS;
    }
    public void updateImage(){
        // cancel(false) does not interrupt a render already running; that task still reaches
        // onCancelled and shows its frame there.
        if(currentTask!=null) {
            currentTask.cancel(false);
        }
        currentTask = new RenderScriptTask();
        currentTask.execute();
    }

    private class RenderScriptTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Set once the render has started, so onCancelled can tell a finished frame from a task
         * that never rendered.
         */
        Boolean issued = false;
        @Override
        protected Integer doInBackground(Void... values) {
            // -1 means nothing was rendered, which updateView ignores.
            int index = -1;
            if(!isCancelled()) {
                issued = true;
                index = mCurrentBitmap;
                FilterManager.apply_fisheye_filter_for_bitmap(mInAllocation, mOutAllocations[index], mBitmapsOut[index]);
                mCurrentBitmap = (mCurrentBitmap+1)%NUM_BITMAPS;
            }
            return index;
        }

        void updateView(Integer index) {
            if(index!=-1) {
                // Runs on the UI thread; switching the index and then invalidating makes onDraw
                // show the slot just written.
                current_bmp_index = index;
                invalidate();
            }
        }
        @Override
        protected void onPostExecute(Integer result) {
            updateView(result);
        }
        @Override
        protected void onCancelled(Integer result) {
            if(issued)
                updateView(result);
        }
    }



}
