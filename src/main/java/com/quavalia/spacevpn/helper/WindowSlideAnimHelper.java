/*
 * Builds vertical slide animators for a view and works out how far the view must travel when it
 * has not been measured yet. Both animators move translationY between zero and an offset, make the
 * view visible and are returned unstarted, so the caller starts them and the given listeners fire
 * from then on. The fallback offset is the real display height minus the navigation bar, whose
 * presence comes from a system resource that the qemu.hw.mainkeys system property can override.
 */
package com.quavalia.spacevpn.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;

import com.quavalia.spacevpn.R;

import java.lang.reflect.Method;

public class WindowSlideAnimHelper {
    private static final String TAG = "WindowSlideAnimHelper";

    public static Animator slideDownAnim(Activity activity, View v,
                                         long duration, Interpolator interpolator, Animator.AnimatorListener listener,
                                         ValueAnimator.AnimatorUpdateListener updateListener) {
        // Starts at the resting position and ends one full measured height lower; an unmeasured
        // view has height 0 and does not move.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "TranslationY", 0,
                v.getMeasuredHeight());
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(interpolator);
        if (listener != null) {
            objectAnimator.addListener(listener);
        }
        if (updateListener != null) {
            objectAnimator.addUpdateListener(updateListener);
        }
        v.setVisibility(View.VISIBLE);
        return objectAnimator;
    }

    /**
     * Returns an animator to start; the listeners become active after that.
     *
     * @param clickView target of translation
     */
    public static Animator slideUpAnim(Activity activity, View clickView,
                                       long duration, Interpolator interpolator, Animator.AnimatorListener listener,
                                       ValueAnimator.AnimatorUpdateListener updateListener) {
        float clickY = clickView.getMeasuredHeight();
        Log.d(TAG, "slideUpAnim: y= " + clickY + " height= " + clickView.findViewById(R.id.line_content_group).getMeasuredHeight());
        float displayHeight = getDisplayHeight(activity);
        // An unmeasured view reports height 0, so the start offset becomes the distance from its
        // top to the usable screen bottom: with a 2000 px display, a 120 px navigation bar and y =
        // 300, it starts 1580 px below its resting place.
        if (clickY <= 0) {
            clickY = displayHeight - clickView.getY();
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(clickView, "TranslationY", clickY, 0);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(interpolator);
        if (listener != null) {
            objectAnimator.addListener(listener);
        }
        if (updateListener != null) {
            objectAnimator.addUpdateListener(updateListener);
        }
        clickView.setVisibility(View.VISIBLE);
        return objectAnimator;
    }

    private static float getDisplayHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics counts the full physical height, including system bars, which is why the
        // navigation bar height is subtracted afterwards.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        float displayHeight = (float) displayMetrics.heightPixels;
        if (WindowSlideAnimHelper.checkDeviceHasNavigationBar(activity)) {
            displayHeight = displayHeight - (float) getNavBarHeight(activity);
        }
        return displayHeight;
    }

    public static int getNavBarHeight(Context c) {
        int result = 0;
        // The height is looked up only when the platform defines config_showNavigationBar;
        // otherwise 0 is returned.
        boolean hasNavBar = c.getResources().getIdentifier("config_showNavigationBar", "bool", "android") != 0;
        if (hasNavBar) {
            int resourceId = c.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 判断设备是否存在NavigationBar
     */
    public static boolean checkDeviceHasNavigationBar(Context c) {
        Resources resources = c.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = false;
        // A missing resource counts as no navigation bar.
        hasNavigationBar = (id > 0) ? resources.getBoolean(id) : false;
        try {
            // SystemProperties is reached through reflection; any failure is printed and the
            // resource value is returned unchanged.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // A value of 1 forces no navigation bar and 0 forces one; any other value keeps the
            // resource value.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }
}
