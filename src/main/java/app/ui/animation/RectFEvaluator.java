package app.ui.animation;

import android.animation.TypeEvaluator;
import android.graphics.RectF;

/**
 * Interpolates between two RectF values. A new RectF is returned unless a cached
 * RectF is present, in which case that one is updated in place and returned.
 */
public class RectFEvaluator implements TypeEvaluator<RectF> {
    private RectF cachedRect;

    @Override
    public RectF evaluate(float fraction, RectF startValue, RectF endValue) {
        // Each edge is interpolated linearly: fraction 0 gives start, 1 gives end, e.g. left 10 to
        // 30 at 0.25 gives 15.
        float left = startValue.left + (endValue.left - startValue.left) * fraction;
        float top = startValue.top + (endValue.top - startValue.top) * fraction;
        float right = startValue.right + (endValue.right - startValue.right) * fraction;
        float bottom = startValue.bottom + (endValue.bottom - startValue.bottom) * fraction;

        // When a cached rect is present, every call returns that same object.
        RectF rect = cachedRect;
        if (rect == null) {
            return new RectF(left, top, right, bottom);
        }
        rect.set(left, top, right, bottom);
        return cachedRect;
    }
}
