/*
 * A plain View with a public initiated flag for callers; it adds no drawing or input.
 */
package com.alreno.fisheyelens;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GeneralView extends View {
    public GeneralView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean initiated=false;
}
