/*
 * Inflates each settings page's layout in a Robolectric application context that has an AppCompat
 * theme and a firmware version set, which are the conditions the pages' views need while they are
 * built.
 */
package app.ui.binding;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import app.input.TokenCodec;

import device.NfcDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each binding of the settings pages finds every view it names in its layout (bind throws otherwise). */
@RunWith(RobolectricTestRunner.class)
public class SettingsBindingsTest {

    @After
    public void forgetFirmware() {
        // firmwareVersion is static, so clearing it keeps this test's value from leaking into
        // later tests in the same process.
        NfcDevice.firmwareVersion = null;
    }

    @Test
    public void settingsPageBindingsFindAllTheirViews() {
        // The parameter rows compare their minimum version with the connected device's firmware.
        NfcDevice.firmwareVersion = new TokenCodec("9.9.9");
        // AppCompat widgets refuse to inflate without an AppCompat theme, so the application
        // context is wrapped in one.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent only supplies layout parameters: with attachToRoot false the roots are never
        // added to it, so one parent serves every inflation.
        ViewGroup parent = new LinearLayout(context);
        assertNotNull(CollectSetting1Binding.inflate(inflater, parent, false).getRoot());
        assertNotNull(CollectSetting2Binding.inflate(inflater, parent, false).getRoot());
        assertNotNull(NetworkSettingsBinding.inflate(inflater, parent, false).getRoot());
        assertNotNull(UploadSettingsBinding.inflate(inflater, parent, false).getRoot());
        assertNotNull(TimeSetupBinding.inflate(inflater, parent, false).getRoot());
        assertNotNull(OtherSettingsBinding.inflate(inflater, parent, false).getRoot());
        assertNotNull(FragmentCollectBinding.inflate(inflater, parent, false).getRoot());
        assertNotNull(CraneDeviceBinding.inflate(inflater, parent, false).getRoot());
        assertNotNull(CraneSettingsBinding.inflate(inflater, parent, false).getRoot());
        assertNotNull(CraneWmbusBinding.inflate(inflater, parent, false).getRoot());
        // This binding is inflated without a parent.
        assertNotNull(ConfigListBinding.inflate(inflater).getRoot());
    }
}
