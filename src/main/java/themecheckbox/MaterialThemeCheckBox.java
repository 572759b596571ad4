package themecheckbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import app.ui.theme.ThemeColors;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * Check box whose button tint can be replaced by a list built from theme colors. The flag comes
 * from the style attribute and can be switched at runtime.
 */
public class MaterialThemeCheckBox extends AppCompatCheckBox {
    private static final int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
    /**
     * Rows pair by index with the tints array built in getMaterialThemeColorsTintList. Each row
     * fixes both the enabled and checked states, so every enabled/checked combination matches
     * exactly one row.
     */
    private static final int[][] STATE_TINTS = {
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    private ColorStateList materialTintList;

    private boolean useMaterialThemeColors;

    public MaterialThemeCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.checkboxStyle);
    }

    public MaterialThemeCheckBox(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr) {
        // The context is wrapped before super so the overlay theme applies. After that,
        // getContext() returns the wrapped context, which is why attributes are read from
        // themedContext rather than the parameter.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes),
                attrs, defStyleAttr);
        Context themedContext = getContext();

        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        themedContext,
                        attrs,
                        R.styleable.MaterialCheckBox,
                        defStyleAttr,
                        defStyleRes);

        // An explicit buttonTint is applied here. Because the tint list is then non-null,
        // onAttachedToWindow will not replace it with the theme list.
        if (a.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(
                    this,
                    MaterialResources.getColorStateList(themedContext, a, R.styleable.MaterialCheckBox_buttonTint));
        }

        useMaterialThemeColors = a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);

        a.recycle();
    }
    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached. Later theme changes are not reflected, because the field is never
        // reset.
        if(materialTintList == null) {
            int[] tints = new int[STATE_TINTS.length];

            int controlActivatedColor = ThemeColors
                    .resolveViewColor(this, R.attr.colorControlActivated);
            int selectedColor = ThemeColors
                    .resolveViewColor(this, R.attr.colorSurface);
            int defaultColor = ThemeColors
                    .resolveViewColor(this, R.attr.colorOnSurface);

            // Use default color as disabled color
            // Use control activated for checked state of enabled
            // Use default color for unchecked enabled color
            tints[0] = ThemeColors.applyAlpha(selectedColor, controlActivatedColor, 1);
            tints[1] = ThemeColors.applyAlpha(selectedColor, defaultColor, 0.54F);
            tints[2] = ThemeColors.applyAlpha(selectedColor, defaultColor, 0.38F);
            tints[3] = ThemeColors.applyAlpha(selectedColor, defaultColor, 0.38F);

            materialTintList = new ColorStateList(STATE_TINTS, tints);
        }

        return materialTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Deferred to attach, and only when no tint list is present. A tint set from XML or code
        // before attach therefore wins over the theme colors.
        if(useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false clears any tint list, including one set from the buttonTint attribute.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        // Set the button tint list if Material theme colors should be used
        // Clear button tint list if library colors should not be used to allow app default check
        // box
        // theme or app custom check box theme to be used
        CompoundButtonCompat.setButtonTintList(
                this,
                useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
