/*
 * Builds a labelled parameter row from XML attributes. The constructor reads the ParameterView
 * styleable and uses the current session's slot mask and the device firmware version to decide
 * whether the row is hidden, grayed or shown; it then inflates one of two child layouts and styles
 * the title. The flags are set before inflation, so the addView override can disable each inflated
 * view except leaves with id param_Info when the row is unsupported or masked. The setVisibility
 * and setEnabled overrides keep the mask decisions from being changed by later outside calls.
 */
package de.veldadex.nfcconfigurator.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.input.TokenCodec;
import app.ui.binding.ParameterLayoutBinding;
import app.ui.binding.SwitchLayoutBinding;
import device.NfcDevice;

import com.shawnlin.numberpicker.NumberPicker;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.activities.NfcActivity;

public class ParameterView extends LinearLayout {

    protected TextView titleView;
    ImageView iconView;
    /**
     * False once the slot mask hides the row; setVisibility then ignores every later call.
     */
    private boolean visibilityAllowed = true;
    private boolean versionSupported = true;
    private boolean disabledByMask = false;

    /**
     * Used in place of the device's firmware version when isInEditMode is true.
     */
    private static final TokenCodec previewFirmwareVersion = new TokenCodec("10.0.0");

    public ParameterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Recurses down to the leaves and disables every ViewGroup and every leaf except the one with
     * id param_Info, so the info popup stays usable. NumberPickers are also recolored gray.
     */
    private void disableExceptInfo(View v) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                disableExceptInfo(((ViewGroup) v).getChildAt(i));
            }
            if (v instanceof NumberPicker) {
                ((NumberPicker) v).setDividerColor(ContextCompat
                        .getColor(this.getContext(), R.color.lightGray));
                ((NumberPicker) v).setTextColor(ContextCompat
                        .getColor(this.getContext(), R.color.lightGray));
                ((NumberPicker) v).setSelectedTextColor(ContextCompat
                        .getColor(this.getContext(), R.color.lightGray));
            }
        }
        v.setEnabled(!(v instanceof ViewGroup) && v.getId() == R.id.param_Info);
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        // Values are read by position in the ParameterView styleable of attrs.xml.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ParameterView);
        int protocolSet;
        int protocolGray;
        String minVersionString;
        int textId;
        String text;
        int orientation;
        String label;
        boolean hideUnsupportedParams;
        int labelTextSize;
        int labelColor;
        try {
            protocolSet = array.getInt(R.styleable.ParameterView_protocolSet, 0xff);
            protocolGray = array.getInt(R.styleable.ParameterView_protocolGray, 0xff);
            textId = array.getResourceId(R.styleable.ParameterView_infoText, 0);
            // A resource id takes precedence, and text is kept only for a literal string, so at
            // most one of textId and text is set.
            if (textId == 0) text = array.getString(R.styleable.ParameterView_infoText);
            else text = null;
            orientation = array.getInteger(R.styleable.ParameterView_layoutType, 0);
            labelTextSize = array.getDimensionPixelSize(R.styleable.ParameterView_labelTextSize, (int) getResources()
                    .getDimension(R.dimen.TitleTextSize));
            label = array.getString(R.styleable.ParameterView_labelText);
            labelColor = array.getColor(R.styleable.ParameterView_labelColor, ContextCompat
                    .getColor(context, R.color.veldadexOrange));
            minVersionString = array.getString(R.styleable.ParameterView_minVersion);
            if (minVersionString == null) minVersionString = context.getString(R.string.min_version);
            hideUnsupportedParams = array.getBoolean(R.styleable.ParameterView_hideUnsupported, false);
        } finally {
            array.recycle();
        }
        // Slot-mask checks, skipped when no session exists. The row is hidden when protocolSet
        // lacks any bit of getSlotCount: protocol 0b0100 with protocolSet 0b0011 gives 0, not 4.
        // It is grayed when every protocolGray bit is in protocol: protocolGray 0b0010 with
        // protocol 0b0110 gives 0b0110, which equals protocol.
        if (NfcActivity.currentSession != null) {
            int protocol = NfcActivity.currentSession.getSlotCount();
            if ((protocolSet & protocol) != protocol) { //do not display
                // GONE is set before visibilityAllowed turns false, because the override would
                // drop this call afterwards.
                setVisibility(GONE);
                visibilityAllowed = false;
            }
            if ((protocolGray | protocol) == protocol) {
                disabledByMask = true;
            }
        }
        LayoutInflater inflater;
        // Without an inflater the row gets no children and titleView stays unset.
        if ((inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) == null) {
            return;
        }
        TokenCodec firmwareVersion = (isInEditMode()) ? previewFirmwareVersion : NfcDevice.firmwareVersion;
        TokenCodec requiredVersion = new TokenCodec(minVersionString);
        // The packToInt values decide support: a firmware at or above the minimum passes.
        versionSupported = firmwareVersion.packToInt() >= requiredVersion.packToInt();
        if (!versionSupported) {
            if (hideUnsupportedParams) {
                setVisibility(GONE);
            } else {
                // A row that is unsupported but still visible shows the required version drawn as
                // its background, and its label turns gray.
                setBackground(createTextDrawable("Unlock in Firmware: " + requiredVersion.join(".")));
                labelColor = ContextCompat.getColor(context, R.color.lightGray);
            }
        } else if (disabledByMask) {
            labelColor = ContextCompat.getColor(context, R.color.lightGray);
        }

        // layoutType 0 inflates the parameter layout with an info icon; any other value inflates a
        // horizontal switch layout that shows the info text inline.
        if (orientation == 0) {
            // Inflating into this calls the addView override, which is why the support and mask
            // flags are settled above.
            ParameterLayoutBinding binding = ParameterLayoutBinding.inflate(inflater, this);
            iconView = binding.paramInfo;
            titleView = binding.paramTitle;
            // The icon appears only when some info text exists.
            iconView.setVisibility(textId != 0 || text != null ? VISIBLE : GONE);
            iconView.setOnClickListener(view -> showPopup(context, textId, text, view));
        } else {
            setOrientation(LinearLayout.HORIZONTAL);
            SwitchLayoutBinding binding = SwitchLayoutBinding.inflate(inflater, this);
            TextView inputView = binding.descriptionText;
            titleView = binding.titleText;
            // A literal or missing info text has no resource id (0); the literal is shown, as in
            // showPopup.
            if (textId == 0) inputView.setText(text);
            else inputView.setText(textId);
            inputView.setTextColor(ContextCompat.getColor(context, versionSupported ? R.color.veldadexGrey : R.color.lightGray));
        }

        titleView.setText(label);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        titleView.setTextColor(labelColor);
    }

    /**
     * Shows the info text in a scrollable popup anchored below iconView; touching outside
     * dismisses it.
     */
    private void showPopup(Context context, int textId, String text, View view) {
        PopupWindow popup = new PopupWindow(context);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        TextView textView = new TextView(context);
        textView.setBackground(ContextCompat.getDrawable(context, R.drawable.background_popup));
        if (textId == 0) textView.setText(text);
        else textView.setText(textId);
        scrollView.addView(textView);
        popup.setContentView(scrollView);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(iconView);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Runs for each added child, so views added later are disabled too.
        if(!versionSupported || disabledByMask) disableExceptInfo(child);
    }

    /**
     * Draws the text centred horizontally at two thirds of the canvas height over a rounded
     * background. The text is measured at size 100, then resized to span about 64% of the view
     * width: a 1000 px measured width on a 500 px view gives 400 / 1000 × 80 = 32, which draws
     * about 320 px wide.
     */
    public Drawable createTextDrawable(String text) {
        Shape shape = new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                paint.setColor(ContextCompat.getColor(getContext(), R.color.deactivate));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setStyle(Paint.Style.FILL);

                paint.setTextSize(100);          //font size
                paint.setTextScaleX(1.0f);

                Rect r = new Rect();

                paint.getTextBounds(text, 0, text.length(), r);
                int width = r.right - r.left;

                float targetWidth = 0.8f * getWidth();

                float scalingFactor = targetWidth / width * 80;
                paint.setTextSize(scalingFactor);

                Paint blueBg = new Paint();
                blueBg.setColor(ContextCompat.getColor(getContext(), R.color.itemDeactivatedBackgroundColor));
                RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.drawRoundRect(rectF, getResources().getDimension(R.dimen.radius_of_parameter_background), getResources()
                        .getDimension(R.dimen.radius_of_parameter_background), blueBg);
                canvas.drawText(text, canvas.getWidth() / 2f, 2.0f * canvas.getHeight() / 3.0f, paint);
            }
        };
        return new ShapeDrawable(shape);
    }

    public boolean isVersionSupported() {
        return versionSupported;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A masked row ignores every setEnabled call, so outside code cannot change its enabled
        // state.
        if (!disabledByMask) super.setEnabled(enabled);
    }

    public void setTitleError(String error) {
        // titleView is set by readAttributes unless no inflater was found.
        titleView.setError(error);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibilityAllowed) super.setVisibility(visibility);
    }
}
