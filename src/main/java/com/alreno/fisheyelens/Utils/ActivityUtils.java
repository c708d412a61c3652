/*
 * Starts one activity from another, using a scene transition animation on Lollipop (API 21) and
 * later and a plain start on older versions. The two startActivityWithAnimation overloads retry
 * with a plain start if the animated start throws; the for-result variant has no such retry.
 * Variants that take a key pass a single String extra under key_name to the started activity.
 */
package com.alreno.fisheyelens.Utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class ActivityUtils {

    /**
     * Any exception from the animated start is printed, and the same target is then started
     * without options, so the user still reaches the next screen.
     */
    public static void startActivityWithAnimation(Activity from, Class<?> to)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try {
                startNextActivityForLollipopDevices(from, to);
            }catch(Exception ex) {
                ex.printStackTrace();
                startNextActivityForPreLollipopDevices(from, to);
            }
        }else{
            startNextActivityForPreLollipopDevices(from, to);
        }
    }

    /**
     * Same flow as the overload above, with text_data put into the Intent under key_name on both
     * the animated and the plain path.
     */
    public static void startActivityWithAnimation(Activity from, String key_name, String text_data, Class<?> to)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try {
                startNextActivityForLollipopDevices(from, key_name, text_data, to);
            }catch (Exception ex){
                ex.printStackTrace();
                startNextActivityForPreLollipopDevices(from, key_name, text_data, to);
            }
        }else{
            startNextActivityForPreLollipopDevices(from, key_name, text_data, to);
        }
    }

    /**
     * Unlike the two overloads above, an exception from the animated start is not caught here and
     * reaches the caller.
     */
    public static void startActivityForResultWithAnimation(Activity from, String key_name, String text_data, Class<?> to, int request_code)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startNextActivityForResultForLollipopDevices(from, key_name, text_data, to, request_code);
        }else{
            startNextActivityForResultForPreLollipopDevices(from, key_name, text_data, to, request_code);
        }
    }

    /***********************************************************/
    /** #PRIVATE_SEGMENT */
    /***********************************************************/

    private static void startNextActivityForResultForPreLollipopDevices(Activity from, String key_name, String text_data, Class<?> to, int request_code)
    {
        Intent intent = new Intent(from, to);
        intent.putExtra(key_name, text_data);
        from.startActivityForResult(intent, request_code);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void startNextActivityForResultForLollipopDevices(Activity from, String key_name, String text_data, Class<?> to, int request_code)
    {
        Intent intent = new Intent(from, to);
        intent.putExtra(key_name,text_data);
        // makeSceneTransitionAnimation given only the activity builds options with no shared
        // elements; request_code is returned to from's onActivityResult when the started activity
        // finishes.
        from.startActivityForResult(intent, request_code, ActivityOptions.makeSceneTransitionAnimation(from).toBundle());
    }

    private static void startNextActivityForPreLollipopDevices(Activity from, String key_name, String text_data, Class<?> to)
    {
        Intent intent = new Intent(from, to);
        intent.putExtra(key_name,text_data);
        from.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void startNextActivityForLollipopDevices(Activity from, String key_name, String text_data, Class<?> to)
    {
        Intent intent = new Intent(from, to);
        intent.putExtra(key_name,text_data);
        from.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(from).toBundle());
    }

    private static void startNextActivityForPreLollipopDevices(Activity from, Class<?> to)
    {
        Intent intent = new Intent(from, to);
        from.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void startNextActivityForLollipopDevices(Activity from, Class<?> to)
    {
        Intent intent = new Intent(from, to);
        from.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(from).toBundle());
    }

}
