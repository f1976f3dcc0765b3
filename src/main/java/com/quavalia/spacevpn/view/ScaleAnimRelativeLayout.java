/*
 * Gives a RelativeLayout press feedback: on touch down it shrinks the view and shifts its
 * background tint toward a pressed color, and on release or cancel it animates back from wherever
 * the shrink had reached. Scale targets, interpolators and durations come from styled attributes
 * read once at construction, while both tint colors come from app resources. The down animation is
 * built in onLayout and replayed on each press. The up animation is rebuilt on each release from
 * the current scale and color recorded by the update listeners.
 */
package com.quavalia.spacevpn.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import com.quavalia.spacevpn.App;
import com.quavalia.spacevpn.R;

public class ScaleAnimRelativeLayout extends RelativeLayout {

    // Each instance keeps its own style, read from its own attributes.
    private int begin_tint_color = 0xffffffff;
    private int end_tint_color ;
    /**
     * Unpressed scale for both axes, shared by all instances.
     */
    private static float BEGIN_SCALE = 1f;
    private float end_x_scale ;
    private float end_y_scale ;
    private PathInterpolator upPathInterpolator;
    private PathInterpolator downPathInterpolator;
    private int up_duration;
    private int down_duration;

    /**
     * Together with x_scale and y_scale, tracks the latest animated values so that a release
     * partway through a press starts the up animation from there.
     */
    private int color;
    private float x_scale = BEGIN_SCALE;
    private float y_scale = BEGIN_SCALE;

    private AnimatorSet downAnimatorSet;
    private AnimatorSet upAnimatorSet;

    private int displayWidth;
    private int displayHeight;
    /**
     * Fraction of the screen width below which the end scale is forced to 0.8; on a
     * 1080-pixel-wide display, for example, that applies to views narrower than 723.6 pixels.
     */
    private float ratio = 0.67f;
    private boolean allowAnim = true;

    public ScaleAnimRelativeLayout(Context context) {
        super(context);
        initAnimStyle(context, null); // the style's defaults
    }

    public ScaleAnimRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimStyle(context, attrs);
    }

    public ScaleAnimRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimStyle(context, attrs);
    }

    public ScaleAnimRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAnimStyle(context, attrs);
    }

    private void initAnimStyle(Context context, AttributeSet attrs) {
        // In the layout editor preview nothing is read, and the fields keep their defaults.
        if (isInEditMode()) {
            return;
        }
        begin_tint_color = App.getInstance().getResources().getColor(R.color.color_scale_anim_btn_normal);
        end_tint_color = App.getInstance().getResources().getColor(R.color.color_scale_anim_btn_click);
        // Values missing from the view's attributes fall back to the ScaleAnimRelativeLayout
        // style, then to the literal defaults of 0.8 scale, 250 ms up and 300 ms down. Both
        // interpolator resources must be path interpolators, or the casts fail.
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.ScaleAnimRelativeLayout, 0, R.style.ScaleAnimRelativeLayout);
        end_x_scale = attr.getFloat(R.styleable.ScaleAnimRelativeLayout_scaleXEnd,0.8f);
        end_y_scale = attr.getFloat(R.styleable.ScaleAnimRelativeLayout_scaleYEnd,0.8f);
        upPathInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, attr.getResourceId(R.styleable.ScaleAnimRelativeLayout_scaleUpInterpolator, R.anim.vigour_button_touch_up_interpolator));
        downPathInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, attr.getResourceId(R.styleable.ScaleAnimRelativeLayout_scaleDownInterpolator, R.anim.vigour_button_touch_down_interpolator));
        up_duration = attr.getInteger(R.styleable.ScaleAnimRelativeLayout_scaleUpDuration,250);
        down_duration = attr.getInteger(R.styleable.ScaleAnimRelativeLayout_scaleDownDuration,300);
        attr.recycle();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout pass, so for narrow views the attribute scales are overwritten with
        // 0.8, and the down set is rebuilt to use the current end scale.
        if (getWidth() < displayWidth * ratio) {
            end_x_scale = end_y_scale = 0.8f;
        }
        initDownAnimatorSet();
    }

    private void initDownAnimatorSet() {
        if (downAnimatorSet != null) {
            downAnimatorSet.cancel(); // the set it replaces must not run on
        }
        // The color animator's value is applied by its update listener through
        // updateBackgroundTint, while the scale animators drive the view's scaleX and scaleY.
        ObjectAnimator objectAnimator = ObjectAnimator.ofArgb(this, "color", begin_tint_color, end_tint_color);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", BEGIN_SCALE, end_x_scale);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", BEGIN_SCALE, end_y_scale);
        downAnimatorSet = new AnimatorSet();
        downAnimatorSet.setDuration(down_duration);
        downAnimatorSet.setInterpolator(downPathInterpolator);
        downAnimatorSet.playTogether(objectAnimator, animatorX, animatorY);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                color = (Integer) animation.getAnimatedValue();
                updateBackgroundTint(color);
            }
        });
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                x_scale = (Float) animation.getAnimatedValue();
            }
        });
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                y_scale = (Float) animation.getAnimatedValue();
            }
        });
    }


    /**
     * Cancels the press animation and grows the view back from the recorded x_scale, y_scale and
     * color to the unpressed values.
     */
    public void do_up_anim(){
        //cancel the down_animator
        if (downAnimatorSet != null) {
            downAnimatorSet.cancel();
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofArgb(this, "color", color, begin_tint_color);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", x_scale, BEGIN_SCALE);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", y_scale, BEGIN_SCALE);
        // The further the view shrank, the longer it takes to grow back
        int duration = (int) (up_duration * (BEGIN_SCALE - x_scale) / (BEGIN_SCALE - end_x_scale));
        upAnimatorSet = new AnimatorSet();
        upAnimatorSet.setDuration(duration);
        upAnimatorSet.setInterpolator(upPathInterpolator);
        upAnimatorSet.playTogether(objectAnimator, animatorX, animatorY);

        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                color = (Integer) animation.getAnimatedValue();
                updateBackgroundTint(color);
            }
        });
        upAnimatorSet.start();
    }


    /**
     * Stops any running release and restarts the prebuilt down set from its start values; before
     * the first layout there is no down set, so a press does not animate.
     */
    public void do_down_anim(){
        if (upAnimatorSet != null) {
            upAnimatorSet.cancel();
        }
        if (downAnimatorSet != null) {
            downAnimatorSet.cancel();
            downAnimatorSet.start();
        }
    }

    public void updateBackgroundTint(int color) {
        Drawable background = getBackground();
        if (background != null) {
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // views that share the same background resource.
            background.mutate();
            DrawableCompat.setTint(background, color);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled() && allowAnim) {
                    do_down_anim();
                }
                break;
            // A cancel is treated like a release, so the view does not stay shrunk when the
            // gesture is taken away.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isEnabled() && allowAnim) {
                    do_up_anim();
                }
                break;
        }
        // The animations only add feedback: the event still goes through RelativeLayout's own
        // handling, and that result is returned.
        return super.onTouchEvent(event);
    }
}
