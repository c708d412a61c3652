/*
 * Binds the widgets of a settings panel to the shared static FisheyeFilter.parameters and pushes
 * each change to FilterManager.mFilter. init must run first: it looks up every widget inside the
 * given layout, then wires the listeners and fills the two spinners, and the other methods assume
 * those fields are set. User edits go from a widget into the parameters, then into a filter update
 * call, then out through changingListener. update_filter_layout_ui goes the other way and copies
 * parameter values back into the widgets. setVisibility fades the whole panel in or out and
 * ignores calls while a fade is running.
 */
package com.alreno.fisheyelens.UI;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.alreno.fisheyelens.FilterManager;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.R;
import com.alreno.fisheyelens.StaticStrings;
import com.alreno.fisheyelens.Utils.AnimationUtils;
import com.alreno.fisheyelens.Utils.AlrenoToast;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SettingsLayoutController {
    /**
     * Callback protocol: seek bars report onStart when a drag begins, onChange for each progress
     * step during the drag, and onStop when it ends; switches, spinners and the colour picker
     * report only onStop, as a single completed change.
     */
    public interface changingListener{void onStart();void onChange();void onStop();}

    //	variables
    private changingListener changing_listener = null;

    private Context context;

    private View settings_layout,
            color_selector_layout,
            distortion_layout,
            color_selector_view;
    private LinearLayout circle_mode_additional_pars_rl;
    private AppCompatSpinner bcg_mode_spinner,
            coloring_mode_spinner;
    private android.support.v7.widget.SwitchCompat
            square_mode_switch,
            full_frame_switch;
    private AppCompatSeekBar distortion_mode_sb,
            vignette_sb,
            radius_sb;

    /**
     * Static, so one flag covers every instance. It is set in the animation's start callback and
     * cleared at its end, so setVisibility drops calls made mid-fade; init resets it.
     */
    private static volatile boolean is_anim_proc = false;

    /**
     * Only VISIBLE and INVISIBLE are compared, and asking for the state the panel already has
     * returns at once. Example: the panel is INVISIBLE and this is called with VISIBLE, so a 200
     * ms fade-in runs and the final state is applied in onAnimationEnd.
     */
    public void setVisibility(final int new_visibility) {
        if(!is_anim_proc) {
            int visibility_status = settings_layout.getVisibility();
            if((visibility_status == View.VISIBLE && new_visibility == View.VISIBLE) || (visibility_status == View.INVISIBLE && new_visibility == View.INVISIBLE))
                return;

            final Animation
                    anim_to_run;
            if(new_visibility==View.VISIBLE)
                anim_to_run = AnimationUtils.fadeIn(200, false);
            else anim_to_run = AnimationUtils.fadeOut(200, false);
            anim_to_run.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    is_anim_proc = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(new_visibility==View.INVISIBLE)
                        settings_layout.setVisibility(View.INVISIBLE);
                    else settings_layout.setVisibility(View.VISIBLE);
                    is_anim_proc = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The view is made visible before either animation starts because an invisible view
            // does not draw its animation; for a fade-out, INVISIBLE is applied only when the fade
            // ends.
            settings_layout.setVisibility(View.VISIBLE);
            settings_layout.startAnimation(anim_to_run);
        }
    }
    /**
     * While any fade runs this reports INVISIBLE, even during a fade-in.
     */
    public int getVisibility() {return is_anim_proc ? View.INVISIBLE : settings_layout.getVisibility();}

    /**
     * Unlike the vignette and radius bars, this bar's progress is not written back by
     * update_filter_layout_ui.
     */
    public SeekBar getDistortionSB() {return distortion_mode_sb;}

    public void setOnChangingListener(changingListener _changing_listener) {
        changing_listener = _changing_listener;
    }

    /**
     * Must run before every other method except set_square_mode_visibility and
     * setOnChangingListener. The listener wiring and spinner setup below dereference the widgets
     * found here, so each id must exist in layout.
     */
    public void init(Context c, View layout, changingListener chL){
        is_anim_proc = false;

        settings_layout = layout;
        context = c;
        changing_listener = chL;
        circle_mode_additional_pars_rl = settings_layout.findViewById(R.id.circle_mode_additional_pars_rl);
        square_mode_switch = settings_layout.findViewById(R.id.square_mode_switch);
        full_frame_switch = settings_layout.findViewById(R.id.full_frame_switch);
        bcg_mode_spinner = settings_layout.findViewById(R.id.background_mode_sp);
        coloring_mode_spinner = settings_layout.findViewById(R.id.color_mode_sp);
        distortion_mode_sb = settings_layout.findViewById(R.id.distortion_sb);
        vignette_sb = settings_layout.findViewById(R.id.vignette_sb);
        radius_sb = settings_layout.findViewById(R.id.radius_sb);
        color_selector_view = settings_layout.findViewById(R.id.bcg_color_select_view);
        color_selector_layout = settings_layout.findViewById(R.id.bcg_color_select_rl);
        distortion_layout = settings_layout.findViewById(R.id.distortion_rl);

        // Listeners are attached before the spinners get their adapters and selections, and those
        // selections come from the stored modes, so any selection callback writes back the same
        // mode.
        setListeners();
        create_settings_layout_spinners();
    }

    /**
     * The null check lets this run before init.
     */
    public void set_square_mode_visibility(int visibility) {
        if(square_mode_switch != null)
            square_mode_switch.setVisibility(visibility);
    }

    private void setListeners() {
        square_mode_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag instead of reading the switch state, then asks the filter
                // to rebuild its mode parameters.
                FisheyeFilter.parameters.is_square_area = !FisheyeFilter.parameters.is_square_area;
                FilterManager.mFilter.updateFilterModeParameters();

                if(changing_listener != null)
                    changing_listener.onStop();
            }
        });
        full_frame_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FisheyeFilter.parameters.is_full_frame = !FisheyeFilter.parameters.is_full_frame;
                FilterManager.mFilter.updateFilterModeParameters();
                // Full frame changes which controls apply, so the panel is refreshed to dim or
                // restore the circle-mode section.
                update_filter_layout_ui();

                if(changing_listener != null)
                    changing_listener.onStop();
            }
        });

        distortion_mode_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True only between onStartTrackingTouch and onStopTrackingTouch. Progress set in
            // code, such as setProgress in update_filter_layout_ui, therefore never reaches the
            // filter or onChange; only user drags do.
            boolean perm_flag = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(perm_flag) {
                    FilterManager.mFilter.adjustDistortionParameter(progress);
                    if(changing_listener != null)
                        changing_listener.onChange();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                perm_flag = true;
                if(changing_listener != null)
                    changing_listener.onStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                perm_flag = false;
                if(changing_listener != null)
                    changing_listener.onStop();
            }
        });
        vignette_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Same drag-only gate as the distortion bar, so programmatic progress changes are
            // ignored.
            boolean perm_flag = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(perm_flag) {
                    FilterManager.mFilter.adjustVignetteRadius(progress);
                    if(changing_listener != null)
                        changing_listener.onChange();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                perm_flag = true;
                if(changing_listener != null)
                    changing_listener.onStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                perm_flag = false;
                if(changing_listener != null)
                    changing_listener.onStop();
            }
        });
        radius_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Same drag-only gate as the distortion bar.
            boolean perm_flag = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(perm_flag) {
                    FilterManager.mFilter.adjustRadiusParameter(progress);
                    if(changing_listener != null)
                        changing_listener.onChange();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                perm_flag = true;
                if(changing_listener != null)
                    changing_listener.onStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                perm_flag = false;
                if(changing_listener != null)
                    changing_listener.onStop();
            }
        });

        bcg_mode_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position becomes the enum through fromIntToBCGmodeEnum, so the item order in
                // StaticStrings.background_modes must match that mapping.
                FisheyeFilter.parameters.bcg_mode = FisheyeFilter.pars_struct.fromIntToBCGmodeEnum(position);
                FilterManager.mFilter.updateFilterModeParameters();
                // The new mode decides whether the colouring row is shown, so the panel is
                // refreshed.
                update_filter_layout_ui();

                if(changing_listener != null)
                    changing_listener.onStop();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        coloring_mode_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps through fromIntToColorFilteringModeEnum, so the order of
                // StaticStrings.coloring_modes must match it.
                FisheyeFilter.parameters.color_filtering_mode = FisheyeFilter.pars_struct.fromIntToColorFilteringModeEnum(position);
                FilterManager.mFilter.updateFilterModeParameters();

                if(changing_listener != null)
                    changing_listener.onStop();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        color_selector_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_background_color_select(v);
            }
        });
    }

    /**
     * The strings are loaded into StaticStrings on first use and reused afterwards. Each spinner
     * starts at the current stored mode, using the inverse of the mapping its listener uses.
     */
    private void create_settings_layout_spinners() {
        if(StaticStrings.background_modes == null)
            StaticStrings.load_strings_bcg_modes(context);
        ArrayAdapter<String> adapter_for_bcg_spinner = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, StaticStrings.background_modes);
        adapter_for_bcg_spinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bcg_mode_spinner.setAdapter(adapter_for_bcg_spinner);
        bcg_mode_spinner.setSelection(FisheyeFilter.pars_struct.fromBcgModeEnumToInt(FisheyeFilter.parameters.bcg_mode));

        if(StaticStrings.coloring_modes == null)
            StaticStrings.load_strings_coloring_modes(context);
        ArrayAdapter<String> adapter_for_coloring_spinner = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, StaticStrings.coloring_modes);
        adapter_for_coloring_spinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        coloring_mode_spinner.setAdapter(adapter_for_coloring_spinner);
        coloring_mode_spinner.setSelection(FisheyeFilter.pars_struct.fromColorFilteringModeEnumToInt(FisheyeFilter.parameters.color_filtering_mode));
    }

    /**
     * Copies the stored parameters into the widgets. Full frame sets the circle-mode section to
     * 30% opacity without disabling it. Otherwise that section is shown fully, and the colouring
     * row appears only when the bcg mode is NOT_FILTERED or BLURRED and the filter reports
     * isColorfull().
     */
    public void update_filter_layout_ui() {
        full_frame_switch.setChecked(FisheyeFilter.parameters.is_full_frame);
        square_mode_switch.setChecked(FisheyeFilter.parameters.is_square_area);
        bcg_mode_spinner.setSelection(FisheyeFilter.pars_struct.fromBcgModeEnumToInt(FisheyeFilter.parameters.bcg_mode));
        if(full_frame_switch.isChecked()) {
            circle_mode_additional_pars_rl.setAlpha(0.3f);
            settings_layout.findViewById(R.id.bcg_color_select_view).setBackgroundColor(FisheyeFilter.parameters.bcg_color);
        }
        else {
            circle_mode_additional_pars_rl.setAlpha(1.0f);
            // Reads back the position set just above, so this equals the stored bcg_mode.
            FisheyeFilter.pars_struct.BCG_MODE current_bcg_mode = FisheyeFilter.pars_struct.fromIntToBCGmodeEnum(bcg_mode_spinner.getSelectedItemPosition());
            if((current_bcg_mode == FisheyeFilter.pars_struct.BCG_MODE.NOT_FILTERED || current_bcg_mode == FisheyeFilter.pars_struct.BCG_MODE.BLURRED) && FilterManager.mFilter.isColorfull()) {
                settings_layout.findViewById(R.id.color_mode_rl).setVisibility(View.VISIBLE);
                coloring_mode_spinner.setSelection(FisheyeFilter.pars_struct.fromColorFilteringModeEnumToInt(FisheyeFilter.parameters.color_filtering_mode));
            }
            else
                settings_layout.findViewById(R.id.color_mode_rl).setVisibility(View.GONE);
            color_selector_layout.setVisibility(View.VISIBLE);
            settings_layout.findViewById(R.id.bcg_color_select_view).setBackgroundColor(FisheyeFilter.parameters.bcg_color);
        }
        // The parameters are fractions, scaled to percent and truncated by the cast: 0.459 gives
        // 45. The drag gate in the seek bar listeners keeps these setProgress calls from feeding
        // back into the filter.
        final int vignetted_p = (int)(FisheyeFilter.parameters.gradient_radius*100),
                circle_radius_p = (int)(FisheyeFilter.parameters.fisheye_radius*100);
        vignette_sb.setProgress(vignetted_p); radius_sb.setProgress(circle_radius_p);
    }

    //background color select
    private void start_background_color_select(final View anchor) {
        // The picker opens on the current colour; cancelling leaves everything unchanged.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(context, FisheyeFilter.parameters.bcg_color, false,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        // The swatch is repainted even when the colour is the current one;
                        // change_background_color_to decides whether anything else happens.
                        anchor.setBackgroundColor(color);
                        change_background_color_to(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                });
        dialog.show();
    }
    /**
     * Choosing the current colour only shows a toast and skips the filter call and onStop. Any
     * other colour is stored, sent to the filter and reported as a finished change.
     */
    private void change_background_color_to(int new_background_color) {
        if(FisheyeFilter.parameters.bcg_color == new_background_color)
            AlrenoToast.showNewToast(context, R.string.color_already_selected, Toast.LENGTH_SHORT);
        else {
            FisheyeFilter.parameters.bcg_color = new_background_color;
            FilterManager.mFilter.set_background_color(FisheyeFilter.parameters.bcg_color);

            if(changing_listener != null)
                changing_listener.onStop();
        }
    }
}
