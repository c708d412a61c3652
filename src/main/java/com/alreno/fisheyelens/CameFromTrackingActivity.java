/*
 * Base activity that, on creation, copies the launching intent's "came from" string extra into
 * came_from, or logs an error when there is no intent.
 */
package com.alreno.fisheyelens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class CameFromTrackingActivity extends AppCompatActivity {
    public String came_from;
    public static final String CAME_FROM = "came from";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // String.valueOf turns a missing extra into the text "null", not a null reference.
            came_from = String.valueOf(intent.getStringExtra(CAME_FROM));

        } else {
            Log.e("TEST", "Intent is null " + getClass().getSimpleName());
        }
    }
}
