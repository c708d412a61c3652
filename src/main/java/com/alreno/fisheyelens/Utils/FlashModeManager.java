/*
 * Cycles the legacy Camera API flash mode through the camera's supported list and keeps an icon in
 * step with it. to_next_flash_mode finds the current mode in the list, moves to the next entry
 * this class recognizes, applies it with setParameters and toasts the result. updateFlashIcon maps
 * on, off, auto and torch to drawables on the UI thread and leaves the icon as it is for any other
 * mode.
 */
package com.alreno.fisheyelens.Utils;

import android.content.Context;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.Toast;

import com.alreno.fisheyelens.MainActivity;
import com.alreno.fisheyelens.R;

import java.util.List;

public class FlashModeManager {

    public static void updateFlashIcon(final String nextFlashMode, final ImageView flashState, final Context ctx){
        MainActivity.This.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Camera.Parameters.FLASH_MODE_ON.contentEquals(nextFlashMode)){
                    flashState.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_flash_on));
                }
                else if(Camera.Parameters.FLASH_MODE_OFF.contentEquals(nextFlashMode)){
                    flashState.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_flash_off));
                }
                else if(Camera.Parameters.FLASH_MODE_AUTO.contentEquals(nextFlashMode)){
                    flashState.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_flash_auto));
                }
                else if(Camera.Parameters.FLASH_MODE_TORCH.contentEquals(nextFlashMode)){
                    flashState.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_highlight));
                }
            }
        });
    }

    /**
     * True only for the four modes that updateFlashIcon has a drawable for; other supported modes
     * are skipped when cycling.
     */
    public static boolean flashModeIsSupport(String nextFlashMode) {
        return Camera.Parameters.FLASH_MODE_ON.contentEquals(nextFlashMode)
                || Camera.Parameters.FLASH_MODE_OFF.contentEquals(nextFlashMode)
                || Camera.Parameters.FLASH_MODE_AUTO.contentEquals(nextFlashMode)
                || Camera.Parameters.FLASH_MODE_TORCH.contentEquals(nextFlashMode);
    }


    // Toggle Flash
    public static void to_next_flash_mode(List<String> supportedFlashModes, Camera camera, Camera.Parameters parameters, ImageView iv,
                                          Context ctx) {
        try{
            for(int i=0; i<supportedFlashModes.size(); i++){
                if(supportedFlashModes.get(i).contentEquals(parameters.getFlashMode())){
                    // Wraps from the last entry back to index 0.
                    int nextID = (i != supportedFlashModes.size()-1) ? i+1 : 0;
                    // Caps the search at size+3 steps so that a list with no recognized mode
                    // cannot loop forever; the entry the search stops on is applied anyway.
                    int limitCounter = supportedFlashModes.size() + 3;
                    while(  !flashModeIsSupport(supportedFlashModes.get(nextID))
                            && limitCounter > 0){
                        nextID = (nextID != supportedFlashModes.size()-1) ? nextID+1 : 0;
                        limitCounter--;
                    }

                    parameters.setFlashMode(supportedFlashModes.get(nextID));
                    camera.setParameters(parameters);
                    // Ends the for loop so the newly applied mode is not matched again later in
                    // the list.
                    i = supportedFlashModes.size();
                }
            }
            // If the current mode was not in the list, nothing changes and the toast reports the
            // unchanged mode.
            AlrenoToast.showNewToast(ctx, ctx.getString(R.string.flash_mode) + ": " + parameters.getFlashMode(), Toast.LENGTH_SHORT);
        }catch (Exception ex){
            ex.printStackTrace();
            // Any exception, including a RuntimeException from setParameters, is printed and
            // replaced by an error toast instead of being rethrown.
            AlrenoToast.showNewToast(ctx, R.string.change_flash_mode_error, Toast.LENGTH_SHORT);
        }
    }
}
