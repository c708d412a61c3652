/*
 * Feeds rows to a spinner that lists camera sizes. Each row, whether closed or in the dropdown, is
 * inflated fresh and labeled "width x height" from either the preview or the picture size list in
 * CameraUtils, chosen by currentTarget. The String array passed to the constructor only sets the
 * row count, while positions index straight into the chosen CameraUtils list, so the array should
 * match that list in length and order.
 */
package com.alreno.fisheyelens.Utils;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alreno.fisheyelens.R;

public class SpinnerCamOptionsAdapter extends ArrayAdapter<String> {

    public enum TARGET{
        PREVIEW_SIZE,
        CAPTURE_SIZE
    }
    public TARGET currentTarget;

    LayoutInflater inflater;
    public SpinnerCamOptionsAdapter(Activity context, int textViewResourceId, String[] objects, TARGET target){
        super(context, textViewResourceId, objects);
        // Holds the view most recently built for each position, one slot per array entry.
        views = new View[objects.length];
        currentTarget = target;
        inflater = context.getLayoutInflater();
    }

    public View[] views;

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        Log.e("Spinner " + currentTarget + " id : ", String.valueOf(position));
        // convertView is never reused, so every call inflates a new row.
        View current_view = inflater.inflate(R.layout.preview_size_spinner_item_layout, parent, false);
        views[position] = current_view;
        TextView size = current_view.findViewById(R.id.tv_spinner_item);

        Camera.Size choosed_size = null;
        if(currentTarget == TARGET.PREVIEW_SIZE)
            choosed_size = CameraUtils.mSupportedPreviewSizes.get(position);
        if(currentTarget == TARGET.CAPTURE_SIZE)
            choosed_size = CameraUtils.mSupportedPictureSizes.get(position);
        size.setText(String.valueOf(choosed_size.width) + " x " + String.valueOf(choosed_size.height));

        return current_view;
    }
}
