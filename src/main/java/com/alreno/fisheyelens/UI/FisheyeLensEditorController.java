/*
 * Runs the fisheye lens editor panel. It links the lens-type radio buttons, the concave/convex
 * switch and the LensView to the shared FisheyeFilter.parameters, and fades the editor's views in
 * and out together. init must run first: it caches the views, installs the click listeners and
 * syncs the checked button and switch from the current parameters. A radio click writes a new
 * distortion mode, asks FilterManager.mFilter to update, and shows the switch only for the
 * sinusoidal mode. LensView edits are passed on to an optional changingListener, and a static flag
 * blocks visibility changes while a fade is running.
 */
package com.alreno.fisheyelens.UI;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alreno.fisheyelens.FilterManager;
import com.alreno.fisheyelens.OpenGL.FisheyeFilters.FisheyeFilter;
import com.alreno.fisheyelens.R;
import com.alreno.fisheyelens.Utils.AnimationUtils;

public class FisheyeLensEditorController {
    LensView lensView;
    LinearLayout fisheye_editor_layout;
    RelativeLayout lens_type_rl;
    RadioGroup radioGroup;
    SwitchCompat conc_conv_switcher;
    View margin_view;

    /**
     * Callbacks passed on from LensView edits; onStop also fires after a lens-type radio click,
     * with no onStart before it.
     */
    public interface changingListener {
        void onStart();//need to be overridden
        void onChange();//need to be overridden
        void onStop();//need to be overridden
    }
    private changingListener changing_listener = null;
    public void setOnChangingListener(changingListener listener){
        changing_listener = listener;
    }

    /**
     * Flips between VISIBLE and INVISIBLE. It does nothing while a fade runs, and nothing when the
     * layout is GONE, since neither branch matches.
     */
    public void switchVisibility(){
        if(!is_anim_proc) {
            if(fisheye_editor_layout.getVisibility()==View.VISIBLE)
                setVisibility(View.INVISIBLE);
            else
            if(fisheye_editor_layout.getVisibility()==View.INVISIBLE)
                setVisibility(View.VISIBLE);
        }
    }
    /**
     * Static, so every controller instance shares it. The fade's onAnimationStart sets it,
     * onAnimationEnd clears it, and init resets it to false.
     */
    private static volatile boolean is_anim_proc = false;
    public void setVisibility(final int state) {
        if(!is_anim_proc) {
            int lens_view_visibility = fisheye_editor_layout.getVisibility();
            // A request for the state the layout already has returns early, so no extra fade
            // starts. A GONE layout matches neither pair, so it still fades.
            if ((lens_view_visibility == View.VISIBLE && state == View.VISIBLE) || (lens_view_visibility == View.INVISIBLE&& state == View.INVISIBLE))
                return;

            // Read before the fade starts, so onAnimationEnd acts on the mode as it was when this
            // method was called.
            final boolean is_sinusoidal = FisheyeFilter.parameters.distortion_mode == FisheyeFilter.pars_struct.FisheyeType.SINUSOIDAL;

            final Animation fade_animation;
            if (state == View.VISIBLE)
                fade_animation = AnimationUtils.fadeIn(200, false);
            else
                fade_animation = AnimationUtils.fadeOut(200, false);
            fade_animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    is_anim_proc = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The final visibility is applied only when the fade ends, because a fade-out
                    // must run on views that are still visible.
                    if (state == View.INVISIBLE) {
                        fisheye_editor_layout.setVisibility(View.INVISIBLE);
                        lensView.setVisibility(View.INVISIBLE);
                        lens_type_rl.setVisibility(View.INVISIBLE);
                        margin_view.setVisibility(View.INVISIBLE);
                        if (is_sinusoidal)
                            conc_conv_switcher.setVisibility(View.GONE);
                    } else {
                        fisheye_editor_layout.setVisibility(View.VISIBLE);
                        lensView.setVisibility(View.VISIBLE);
                        lens_type_rl.setVisibility(View.VISIBLE);
                        margin_view.setVisibility(View.VISIBLE);
                        if (is_sinusoidal)
                            conc_conv_switcher.setVisibility(View.VISIBLE);
                    }
                    is_anim_proc = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Every view is made visible before animating, since a hidden view would show no
            // fade-in. For a fade-out they are hidden later, in onAnimationEnd.
            fisheye_editor_layout.setVisibility(View.VISIBLE);

            lens_type_rl.setVisibility(View.VISIBLE);
            lensView.setVisibility(View.VISIBLE);
            margin_view.setVisibility(View.VISIBLE);

            lensView.startAnimation(fade_animation);
            // When showing, lensView.initiated is cleared before invalidate asks for a redraw, as
            // update_view also does.
            if (state == View.VISIBLE)
                lensView.initiated = false;
            lensView.invalidate();
            fisheye_editor_layout.startAnimation(fade_animation);
            if (is_sinusoidal) {
                conc_conv_switcher.setVisibility(View.VISIBLE);
                conc_conv_switcher.startAnimation(fade_animation);
            }
            margin_view.startAnimation(fade_animation);
            lens_type_rl.startAnimation(fade_animation);

            // Syncs the radio buttons and the switch with the parameters on every real visibility
            // change.
            update_view();
        }
    }
    public void update_view(){
        // Does nothing until init has set radioGroup. The child index comes from
        // fromFisheyeTypeEnumToInt, so the order of the group's children must match that mapping.
        if (radioGroup != null) {
            RadioButton cur_mode = (RadioButton) radioGroup.getChildAt(FisheyeFilter.pars_struct.fromFisheyeTypeEnumToInt(FisheyeFilter.parameters.distortion_mode));
            cur_mode.setChecked(true);
            set_sinusoidal_switcher_visibility(FisheyeFilter.parameters.distortion_mode == FisheyeFilter.pars_struct.FisheyeType.SINUSOIDAL);
            conc_conv_switcher.setChecked(FisheyeFilter.parameters.is_sinusoidal_convex);
            lensView.initiated = false;
            lensView.invalidate();
        }
    }

    private View.OnClickListener fake_radio_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        // With no filter or no parameters the click is ignored, so clicks made before setup change
        // nothing.
        if(FilterManager.mFilter!=null && FisheyeFilter.parameters != null) {
            // Maps the clicked child to a mode index: radio_spherical gives 0, radio_sinusoidal
            // gives 1, and any other child gives 2. For example, tapping radio_sinusoidal gives 1,
            // which fromIntToFisheyeEnum turns back into the mode enum.
            int mode_index;
            if(view.getId()==R.id.radio_spherical)
                mode_index = 0;
            else
            if(view.getId()==R.id.radio_sinusoidal)
                mode_index = 1;
            else
                mode_index = 2;
            FisheyeFilter.parameters.distortion_mode = FisheyeFilter.pars_struct.fromIntToFisheyeEnum(mode_index);
            // The mode is written to the shared parameters first, so the filter reads the new
            // value when it updates.
            FilterManager.mFilter.updateFilterModeParameters();
            on_lens_pars_change();
            lensView.invalidate();

            boolean is_sinusoidal = FisheyeFilter.parameters.distortion_mode == FisheyeFilter.pars_struct.FisheyeType.SINUSOIDAL;
            set_sinusoidal_switcher_visibility(is_sinusoidal);

            if(changing_listener!=null)
                changing_listener.onStop();
        }
        }
    };
    /**
     * Casts lensTypeView to RelativeLayout and fisheye_editor_layout to LinearLayout. It reads
     * FisheyeFilter.parameters without a null check, so the parameters must exist before init is
     * called.
     */
    public void init(View fisheye_editor_layout, View margin_view, View lensTypeView, changingListener listener){
        is_anim_proc = false;
        lens_type_rl = (RelativeLayout) lensTypeView;
        this.margin_view = margin_view;
        changing_listener = listener;
        this.fisheye_editor_layout = (LinearLayout)fisheye_editor_layout;
        radioGroup = lensTypeView.findViewById(R.id.radio_group_lens_types);
        conc_conv_switcher = lensTypeView.findViewById(R.id.concave_switch);
        lensView = fisheye_editor_layout.findViewById(R.id.lens_view);
        // A click listener goes on each child rather than on the group, so each tap runs the mode
        // update directly.
        for(int i=0;i<radioGroup.getChildCount();i++)
            radioGroup.getChildAt(i).setOnClickListener(fake_radio_click_listener);
        RadioButton cur_mode = (RadioButton) radioGroup.getChildAt(FisheyeFilter.pars_struct.fromFisheyeTypeEnumToInt(FisheyeFilter.parameters.distortion_mode));
        cur_mode.setChecked(true);
        conc_conv_switcher.setChecked(FisheyeFilter.parameters.is_sinusoidal_convex);
        // The switch's own checked state is set only here and in update_view; a click is handed to
        // lensView.sinusoidalCurvatureSwitch.
        conc_conv_switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lensView.sinusoidalCurvatureSwitch();
            }
        });
        lensView.setOnParsChangeListener(new LensView.onParametersChangeListener() {
            @Override
            public void onStart() {
                if(changing_listener!=null)
                    changing_listener.onStart();
            }
            @Override
            public void onChange() {
                // onChange and onStop both call on_lens_pars_change before notifying the outer
                // listener; onStart only notifies it.
                on_lens_pars_change();
                if(changing_listener!=null)
                    changing_listener.onChange();
            }
            @Override
            public void onStop() {
                on_lens_pars_change();
                if(changing_listener!=null)
                    changing_listener.onStop();
            }
        });

    }
    private void set_sinusoidal_switcher_visibility(boolean is_show){
        // Returns early only if the switch is already VISIBLE and should show, or already GONE and
        // should hide. For example, an INVISIBLE switch with is_show false still fades out and
        // ends as GONE.
        if ((conc_conv_switcher.getVisibility() == View.VISIBLE&&is_show) || (conc_conv_switcher.getVisibility() == View.GONE&&!is_show))
            return;

        final Animation fade_animation;
        if (is_show)
            fade_animation = AnimationUtils.fadeIn(200, false);
        else
            fade_animation = AnimationUtils.fadeOut(200, false);
        fade_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (is_show) conc_conv_switcher.setVisibility(View.VISIBLE);
                else conc_conv_switcher.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The switch is made visible so the fade can be seen. At the end it becomes GONE rather
        // than INVISIBLE, which frees its space in the layout.
        conc_conv_switcher.setVisibility(View.VISIBLE);
        conc_conv_switcher.startAnimation(fade_animation);
    }
    private void on_lens_pars_change(){

    }
    public int getVisibility(){
        // Reports INVISIBLE while any fade runs, even a fade-in, so callers treat the editor as
        // hidden until the fade ends.
        return is_anim_proc?View.INVISIBLE:fisheye_editor_layout.getVisibility();
    }
}
