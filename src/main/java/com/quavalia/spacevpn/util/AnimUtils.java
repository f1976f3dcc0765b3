/*
 * Builds a cubic Bezier interpolator whose curve runs from (0,0) to (1,1) through the two given
 * control points.
 */
package com.quavalia.spacevpn.util;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public class AnimUtils {

    public static Interpolator getPathInterpolator(float controlX1, float controlY1, float controlX2, float controlY2) {

        //X1, Y1, X2, Y2
        return PathInterpolatorCompat.create(controlX1, controlY1, controlX2, controlY2);
    }
}
