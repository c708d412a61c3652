/*
 * Hosts a crop marker controller over the shared display bitmap and initializes it lazily, on the
 * first draw after creation or after a size change. onSizeChanged clears the initiated flag under
 * lock_init. The next onDraw then calls initPars, which binds the controller to
 * FilterManager.bmpForDisplaying and fires a one-shot init listener. Touch events go to the
 * controller, and the save, load and crop calls pass straight through to it.
 */
package com.alreno.fisheyelens.Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.fisheyelens.FilterManager;
import com.alreno.fisheyelens.GeneralView;
import com.alreno.fisheyelens.Utils.FromScanner.CropMarkerController;

public class CropView extends GeneralView implements View.OnTouchListener {

    private CropMarkerController cropMarkerController=new CropMarkerController(Color.BLACK, CropMarkerController.STYLE.CIRCLE, false, false);
    /**
     * Guards the initiated flag, so a reset from a size change and the initialization in onDraw
     * cannot interleave.
     */
    Object lock_init=new Object();

    public void setCropMarkerControllerColor(int color){
        if(cropMarkerController!=null){
            cropMarkerController.setColor(color);
            invalidate();
        }
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs); initiated=false;

        setOnTouchListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        synchronized (lock_init){
            initiated=false;
            invalidate();
        }
    }

    private void initPars(){
        if(cropMarkerController!=null) cropMarkerController.initPars(FilterManager.bmpForDisplaying, this, true);
        if(onInitFinishListener!=null){
            onInitFinishListener.onFinish();
            // The listener is cleared after it fires, so it runs once even though initPars runs
            // again after every size change.
            onInitFinishListener=null;
        }
    }

    public void save_markers_pos(){ cropMarkerController.store_markers_pos(); }
    public void load_markers_pos(){ cropMarkerController.load_markers_pos(); }
    public Bitmap crop_bmp(Bitmap i_bmp){ return cropMarkerController.crop_bmp(i_bmp); }

    private onInitFinish onInitFinishListener;
    public interface onInitFinish { void onFinish(); }
    public void setOnInitFinishListener(onInitFinish callback) {
        this.onInitFinishListener=callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While there is no display bitmap, nothing is drawn and initialization is put off to a
        // later draw.
        if(FilterManager.bmpForDisplaying!=null){
            synchronized (lock_init){
                if(!initiated){
                    initPars(); initiated=true;
                }
            }
            if(cropMarkerController!=null){ cropMarkerController.draw(canvas); }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean res=false;
        if(cropMarkerController!=null){
            // Any exception from the controller is swallowed, and the event is then reported as
            // not handled.
            try{
                res=cropMarkerController.touchListener(event);
            }catch (Exception ex){ }
        }
        return res;
    }

}
