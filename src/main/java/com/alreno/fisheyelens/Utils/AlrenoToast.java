/*
 * Shows one toast at a time: each show method first cancels whatever toast the shared static field
 * holds, then builds a standard toast, stores it there and shows it, so a quick series of calls
 * replaces the message on screen instead of queueing behind it.
 */
package com.alreno.fisheyelens.Utils;

import android.content.Context;
import android.widget.Toast;

import com.alreno.fisheyelens.R;

public class AlrenoToast extends Toast {
    /**
     * Last toast shown by any static method; hideCurrentToast only cancels it and leaves the
     * reference set.
     */
    private static Toast currentToast = null;

    public AlrenoToast(Context context) {
        super(context);
    }

    public static void showErrorToast(Context context){
        hideCurrentToast();
        currentToast = Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT);
        currentToast.show();
    }

    public static void showNewToast(Context context, CharSequence string, int timelength){
        hideCurrentToast();
        currentToast = Toast.makeText(context, string, timelength);
        currentToast.show();
    }
    public static void showNewToast(Context context, CharSequence string){
        hideCurrentToast();
        currentToast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
        currentToast.show();
    }
    public static void showNewToast(Context context, int string_id, int timelength){
        hideCurrentToast();
        currentToast = Toast.makeText(context, string_id, timelength);
        currentToast.show();
    }

    public static void hideCurrentToast(){
        if(currentToast!=null)
            currentToast.cancel();
    }
}
