/*
 * Stand-in for the AmbilWarna colour picker library (yuku.ambilwarna), which the package
 * registries don't serve. A small working picker of its own: a swatch with hue, saturation and
 * value bars; OK reports the picked colour, Cancel reports the cancel.
 */
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class AmbilWarnaDialog {
    public interface OnAmbilWarnaListener {
        void onOk(AmbilWarnaDialog dialog, int color);
        void onCancel(AmbilWarnaDialog dialog);
    }

    private final AlertDialog dialog;
    private final View swatch;
    private final float[] hsv = new float[3];
    private final int alpha;
    private int color;

    public AmbilWarnaDialog(Context context, int color, boolean supportsAlpha, final OnAmbilWarnaListener listener) {
        this.color = color;
        alpha = supportsAlpha ? Color.alpha(color) : 0xFF;
        Color.colorToHSV(color, hsv);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        swatch = new View(context);
        swatch.setBackgroundColor(color);
        layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 120);
        final int[] bar_max = {360, 100, 100};
        for (int i = 0; i < 3; i++) {
            final int channel = i;
            SeekBar bar = new SeekBar(context);
            bar.setMax(bar_max[channel]);
            // Three seek bars stand in for the library's hue strip and saturation-value square.
            // Hue steps 0 to 360 and saturation and value step 0 to 100, so a picked colour can
            // differ from the library's by rounding.
            bar.setProgress(Math.round(channel == 0 ? hsv[0] : hsv[channel] * 100));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!fromUser) return;
                    hsv[channel] = channel == 0 ? progress : progress / 100.f;
                    AmbilWarnaDialog.this.color = Color.HSVToColor(alpha, hsv);
                    swatch.setBackgroundColor(AmbilWarnaDialog.this.color);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            layout.addView(bar);
        }

        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) { listener.onOk(AmbilWarnaDialog.this, AmbilWarnaDialog.this.color); }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) { listener.onCancel(AmbilWarnaDialog.this); }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) { listener.onCancel(AmbilWarnaDialog.this); }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
