/*
 * Static helpers that read values from the active theme through `MaterialAttributes` and mix
 * colours with `ColorUtils`. The view-based helpers use the theme of the view's context.
 */
package app.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

/**
 * UI-facing helper for reading colors from the active theme.
 */
public class ThemeColors {

    /**
     * Returns `defaultValue` when the attribute does not resolve; otherwise returns the resolved
     * `data` field.
     */
    public static int resolveThemeInt(Context context, int attrResId, int defaultValue) {
        TypedValue resolved = MaterialAttributes.resolve(context, attrResId);
        return resolved != null ? resolved.data : defaultValue;
    }

    public static int resolveNamedColor(Context context, int primary, String fallbackName) {
        // Unlike `resolveThemeInt`, this throws when the attribute cannot be resolved.
        return MaterialAttributes.resolveOrThrow(context, primary, fallbackName);
    }

    public static int resolveViewColor(View view, int role) {
        return MaterialAttributes.resolveOrThrow(view, role);
    }

    public static int resolveViewThemeInt(View view, int attrResId, int defaultValue) {
        return resolveThemeInt(view.getContext(), attrResId, defaultValue);
    }

    /**
     * `end` is composited over `start`, so an opaque `end` gives `end` unchanged.
     */
    public static int blendColors(int start, int end) {
        return ColorUtils.compositeColors(end, start);
    }

    public static int applyAlpha(int color, int overlay, float alpha) {
        // Scales the overlay's own alpha: an opaque overlay with `alpha` 0.5 gets `round(127.5)`,
        // which is 128.
        int overlayWithAlpha = ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * alpha));
        return blendColors(color, overlayWithAlpha);
    }

    public static int blendViewColors(View view, int start, int overlay, float alpha) {
        return applyAlpha(resolveViewColor(view, start), resolveViewColor(view, overlay), alpha);
    }

}
