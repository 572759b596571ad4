/*
 * Holds shared interpolator instances and linear-interpolation helpers for float and int values.
 * lerpClamped turns a position within a range into a factor and hands it to lerp.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

public class AnimUtils {
    public static final TimeInterpolator linear      = new LinearInterpolator();
    public static final TimeInterpolator anticipate  = new AnticipateInterpolator();
    public static final TimeInterpolator bounce      = new BounceInterpolator();
    public static final TimeInterpolator overshoot   = new OvershootInterpolator();
    public static final TimeInterpolator decelerate  = new DecelerateInterpolator();

    public static float lerp(float start, float end, float factor)
    {
        // A factor of 0 gives start and 1 gives end, while factors outside 0..1 extrapolate, e.g.
        // lerp(10, 20, 1.5) is 25.
        return start + factor * (end - start);
    }

    // Interpolates from startValue to endValue as current moves from in to out
    public static float lerpClamped(float startValue, float endValue, float in,
                                    float out, float current)
    {
        // Positions outside in..out are pinned to the matching endpoint, e.g. with in=0 and
        // out=100, current=25 gives factor 0.25 and current=150 returns endValue.
        if (current < in) return startValue;
        else if (current > out) return endValue;

        float diff = out - in;
        return lerp(startValue, endValue, (current - in) / diff);
    }

    public static int lerpInt(int startValue, int endValue, float factor)
    {
        // The scaled difference is rounded before it is added, e.g. lerpInt(0, 10, 0.25) is 0 +
        // round(2.5) = 3.
        return startValue + Math.round(factor * (endValue - startValue));
    }
}
