/*
 * Static helpers that build and show AlertDialogs from resource ids. Nothing is kept between
 * calls, so each call shows a new dialog. In the unsaved-picture variant, the check box state is
 * applied by either button, and only the positive button runs onProceed.
 */
package com.alreno.fisheyelens.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.alreno.fisheyelens.R;
import com.alreno.fisheyelens.Settings.SettingsManager;

public class AlrenoAlertDialog {

    /**
     * Information dialog with one button that closes it.
     */
    public static void showNewDialog(Context context, int titleId, int messageId) {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showNewDialog(Context context, int titleId, int messageId, int positiveId, int negativeId,
                                     DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        // Either listener may be null, and its button then only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(positiveId, positive)
                .setNegativeButton(negativeId, negative)
                .show();
    }

    /**
     * Asks before an unsaved picture is left. Either button applies a ticked "don't ask again":
     * it runs onDontAskAgain and is stored, so the question stays off after a restart.
     */
    public static void showNewDialog_DontAskAgain(Context context, final Runnable onDontAskAgain, final Runnable onProceed) {
        // A new box per call, shared by both listeners. Closing the dialog without a button runs
        // neither listener, so a tick is then ignored.
        final CheckBox dont_ask_again = new CheckBox(context);
        dont_ask_again.setText(R.string.dont_ask_again);
        new AlertDialog.Builder(context)
                .setTitle(R.string.unsaved_picture_title)
                .setMessage(R.string.unsaved_picture_message)
                .setView(dont_ask_again)
                .setPositiveButton(R.string.go_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apply_dont_ask_again(dont_ask_again, onDontAskAgain);
                        // The setting is applied before proceeding. Example: ticked plus Go on
                        // runs the write, onDontAskAgain and onProceed; ticked plus Cancel runs
                        // only the first two.
                        onProceed.run();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apply_dont_ask_again(dont_ask_again, onDontAskAgain);
                    }
                })
                .show();
    }

    private static void apply_dont_ask_again(CheckBox dont_ask_again, Runnable onDontAskAgain) {
        if (dont_ask_again.isChecked()) {
            // An unticked box writes nothing, so an earlier stored value stays as it is.
            SettingsManager.write_boolean(false, SettingsManager.APP_PREFERENCES_SHOW_AGAIN);
            onDontAskAgain.run();
        }
    }
}
