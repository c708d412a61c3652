/*
 * Makes a PopupMenu draw its item icons. From Android 10 on it uses the public setter; on earlier
 * releases it calls the same setter by reflection on the menu's internal popup helper.
 */
package com.alreno.fisheyelens.Utils;

import android.os.Build;
import android.widget.PopupMenu;

import java.lang.reflect.Field;

public class PopUpIconsSet {

    /**
     * Makes the popup show its items' icons, which it hides by default.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        // setForceShowIcon is public API from Q (API 29) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.setForceShowIcon(true);
            return;
        }
        try {
            // Older releases keep the helper in the private field mPopup, and the helper's own
            // setForceShowIcon(boolean) is looked up by name.
            Field popup_field = PopupMenu.class.getDeclaredField("mPopup");
            popup_field.setAccessible(true);
            Object helper = popup_field.get(popupMenu);
            helper.getClass().getMethod("setForceShowIcon", boolean.class).invoke(helper, true);
        } catch (Exception e) {
            // A missing field or method, or a null helper, is only printed, and the menu then
            // shows without icons.
            e.printStackTrace();
        }
    }
}
