/*
 * Base for the device configuration screens: every shared widget listener funnels into
 * notifyConfigChanged. That method asks the subclass whether its form is valid. If it is, it posts
 * the subclass's config to the activity-scoped OperationViewModel; if not, it marks the fragment
 * disabled and hides the config. onAttach must run before any listener fires, since it fetches the
 * view model and takes the host activity as ConfigListener. createFragmentsFor picks the screen
 * set for a device, and populateSpinner fills tag spinners behind a leading None entry.
 */
package config;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.shawnlin.numberpicker.NumberPicker;

import app.settings.CollectSettingsFragment;
import app.settings.NetworkConfigFragment;
import app.settings.OtherSettingsFragment;
import app.settings.SettingsTabsFragment;
import app.settings.TimeSetupFragment;
import app.settings.UploadSettingsFragment;

import app.ui.OperationViewModel;

import device.BasicDevice;
import device.EncryptedDevice;
import device.ExtendedRangeDevice;
import device.NfcDevice;
import device.RepeaterDevice;

import device.config.IndexedName;
import device.config.TagList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.ConfigData;

import ui.fragments.InfoFragment;
import ui.fragments.NumericSettingsFragment;
import ui.fragments.WmBusFragment;

import toast.ToastHelper;

public abstract class BaseConfigFragment extends Fragment {
    /**
     * Starts true and is changed only by notifyConfigChanged, so it reflects the outcome of the
     * latest validity check.
     */
    protected boolean configEnabled = true;
    protected OperationViewModel viewModel;
    /**
     * Null before onAttach, after onDetach, and when the host activity does not implement
     * ConfigListener; notifyConfigChanged dereferences it on every call.
     */
    public ConfigListener configListener;
    private void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        notifyConfigChanged();
    }
    protected final CompoundButton.OnCheckedChangeListener checkedChangeListener = this::onCheckedChanged;
    private void onRadioChanged(RadioGroup group, int checkedId) {
        notifyConfigChanged();
    }
    protected final RadioGroup.OnCheckedChangeListener radioGroupListener = this::onRadioChanged;
    private void onFocusChanged(View v, boolean hasFocus) {
        notifyConfigChanged();
    }
    protected final View.OnFocusChangeListener focusChangeListener = this::onFocusChanged;
    private boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves the key event unconsumed, so the default back or enter handling
        // still runs after the config is re-checked.
        if (keyCode == KeyEvent.KEYCODE_BACK|| keyCode == KeyEvent.KEYCODE_ENTER) notifyConfigChanged();
        return false;
    }
    protected final View.OnKeyListener keyListener = this::onKey;
    protected final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            notifyConfigChanged();
        }

        // Losing the selection triggers no re-check; only choosing an item does.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    protected final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Only this callback reacts, so each text change, programmatic setText included, causes
        // one validation and possibly one post.
        @Override
        public void afterTextChanged(Editable s) {
            notifyConfigChanged();
        }
    };

    private void onPickerChanged(NumberPicker numberPicker, int oldValue, int newValue) {
        notifyConfigChanged();
    }
    protected NumberPicker.OnValueChangeListener pickerListener = this::onPickerChanged;

    /**
     * The instanceof checks run in order, so a device matching several types gets the list of the
     * first match, and any other device gets an empty list. Every call creates new fragment
     * instances.
     */
    public static List<BaseConfigFragment> createFragmentsFor(NfcDevice device) {
        List<BaseConfigFragment> fragments = new ArrayList<>();
        if (device instanceof RepeaterDevice) {
            fragments.add(new InfoFragment());
            fragments.add(new WmBusFragment());
            fragments.add(new NumericSettingsFragment());
            return fragments;
        } else if (device instanceof ExtendedRangeDevice) {
            fragments.add(new UploadSettingsFragment());
            fragments.add(new SettingsTabsFragment());
            fragments.add(new TimeSetupFragment());
            fragments.add(new OtherSettingsFragment());
            return fragments;
        } else if (device instanceof BasicDevice) {
            fragments.add(new NetworkConfigFragment());
            fragments.add(new UploadSettingsFragment());
            fragments.add(new CollectSettingsFragment());
            fragments.add(new TimeSetupFragment());
            fragments.add(new OtherSettingsFragment());
            return fragments;
        } else if (device instanceof EncryptedDevice) {
            fragments.add(new NetworkConfigFragment());
            fragments.add(new UploadSettingsFragment());
            fragments.add(new SettingsTabsFragment());
            fragments.add(new TimeSetupFragment());
            fragments.add(new OtherSettingsFragment());
            return fragments;
        }
        return fragments;
    }
    public void populateSpinner(Spinner spinner, TagList list, int index) {
        // A null list returns early and leaves the spinner's adapter and selection as they were.
        if (list == null) return;
        IndexedName[] entries = list.getEntries();

        // The comparator orders entries by ascending index. Arrays.sort on objects is stable, so
        // equal indexes keep their order. The selection loop below walks this sorted array, so
        // selected positions refer to sorted order.
        Arrays.sort(entries, (IndexedName name, IndexedName other) -> BaseConfigFragment.compareItems(name, other));
        // create list for adapter with none as first
        int selection = 0;
        List<IndexedName> names = new ArrayList<>();
        // The placeholder carries index 0, yet an entry whose index is 0 still takes the selection
        // from it in the loop below.
        IndexedName none = new IndexedName();
        none.setName("None");
        none.setIndex((byte)0);
        names.add(none);
        for (int i = 0; i < entries.length; i++) {
            names.add(entries[i]);
            // Positions are offset by one for the None entry, e.g. a match at entries[2] selects
            // position 3. No match leaves None selected, and with duplicate indexes the last match
            // wins.
            if (entries[i].getIndex() == index) selection = i + 1;
        }
        // requireContext throws IllegalStateException when the fragment is not attached, so this
        // must run while attached.
        ArrayAdapter<IndexedName> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, names);
        spinner.setAdapter(adapter);
        spinner.setSelection(selection);
    }
    private static int compareItems(IndexedName me, IndexedName other) {
        return Integer.compare(me.getIndex(), other.getIndex());
    }
    public boolean isConfigEnabled() {
        return configEnabled;
    }
    private void setConfigEnabled(boolean enabled) {
        this.configEnabled = enabled;
    }
    protected void notifyConfigChanged() {
        if (isConfigValid()) {
            setConfigEnabled(true);
            // getConfig is called only after isConfigValid returned true. On the valid path the
            // config is not made visible here, only enabled and posted.
            viewModel.postOperation(getConfig());
        } else {
            setConfigEnabled(false);
            // Requires configListener to be set, as it is after onAttach when requireActivity() implements
            // ConfigListener.
            configListener.setConfigVisible(false);
        }
        // Runs on both paths and after configEnabled is updated, so the listener can read the new
        // state through isConfigEnabled.
        configListener.onFragmentChanged(this);
    }
    protected abstract ConfigData getConfig();
    protected abstract boolean isConfigValid();
    public abstract int getTitleRes();
    public abstract void applyConfig(ConfigData data);
    public abstract void applyConfigState(boolean hasConfig);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fragments sharing the same requireActivity() get the same OperationViewModel, so they post to one
        // place.
        viewModel = new ViewModelProvider(requireActivity()).get(OperationViewModel.class);
        // When the activity does not implement ConfigListener, only a toast is shown and
        // configListener stays null.
        if (requireActivity() instanceof BaseConfigFragment.ConfigListener) {
            configListener = (BaseConfigFragment.ConfigListener) requireActivity();
        } else {
            ToastHelper.normal(requireContext(),"must implement ConfigListener").show();
        }
    }
    /**
     * Implemented by the host activity and found through requireActivity in onAttach.
     */
    public interface ConfigListener {
        void setConfigVisible(boolean configVisible);
        void onFragmentChanged(BaseConfigFragment fragment);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding its former activity.
        configListener = null;
    }
}
