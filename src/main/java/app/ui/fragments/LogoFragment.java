package app.ui.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.activities.NfcActivity;

import androidx.core.content.res.ResourcesCompat;

/**
 * Section showing the logo, in colour while the section is selected.
 *
 * <p>A snackbar asks the user to tap a device; tapping the snackbar is forwarded to the activity.
 */
public class LogoFragment extends SectionFragment {

    ImageView logoView;

    /**
     * Builds the "tap a device" Snackbar, placed at the top of the given view below the action bar
     */
    private Snackbar createTapDeviceSnackbar(View parent) {
        String message = getString(R.string.tapAdevice);

        Snackbar snackbar = Snackbar.make(parent, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setBackgroundTint(ContextCompat.getColor(getActivity(), R.color.veldadexOrange));

        View snackbarView = snackbar.getView();
        // The whole snackbar view takes the tap, not just an action button.
        snackbarView.setOnClickListener(this::onSnackbarTapped);
        // snackbar_text is the Material snackbar's message view.
        TextView messageView = snackbarView.findViewById(R.id.snackbar_text);
        messageView.setTextSize(18);
        messageView.setGravity(Gravity.CENTER);

        if (getActivity() != null) {
            snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.errorColor));
        }

        // This cast holds only while the snackbar's layout params are FrameLayout params; under a
        // CoordinatorLayout it throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        // Stays 0 when the theme has no actionBarSize, leaving the snackbar flush with the top.
        int toolbarHeight = 0;
        TypedValue typedValue = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
            // Converts the theme dimension to pixels, e.g. 56 dp at density 3 gives 168 px.
            toolbarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        // The top margin pushes the snackbar below the action bar.
        params.setMargins(0, toolbarHeight, 0, 0);
        snackbarView.setLayoutParams(params);
        return snackbar;
    }

    /**
     * Called when the user taps the snackbar; hands off to NfcActivity.
     */
    private void onSnackbarTapped(final View view) {
        ((NfcActivity) getActivity()).onTapDeviceRequested();
    }

    @SuppressWarnings("WeakerAccess")
    public static LogoFragment newInstance() {
        return new LogoFragment();
    }

    @Override
    public int getTitleResId() {
        return R.string.app_name;
    }

    @Override
    public void setSelectedState(boolean selected) {
        // Only stores the flag; the logo changes the next time onResume runs.
        this.selected = selected;
    }

    @Override
    public void onResume() {
        super.onResume();
        // coloured logo while selected, plain logo otherwise
        if (selected) {
            logoView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.veldadex_colored, null));
        } else {
            logoView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.veldadex_logo, null));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logo, container, false);

        logoView = view.findViewById(R.id.wepImage);

        // Indefinite length keeps the snackbar showing until it is dismissed; a new one is built
        // on every onCreateView.
        Snackbar snackbar = createTapDeviceSnackbar(view);
        snackbar.show();

        // Starts with the plain logo; onResume swaps in the coloured one only while selected.
        logoView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.veldadex_logo, null));

        return view;
    }
}
