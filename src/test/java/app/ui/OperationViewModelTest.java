/*
 * Checks that settings pages asking the same activity's ViewModelProvider get one
 * OperationViewModel. A configuration posted or an expert switch set through either reference is
 * then seen through both.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModelProvider;
import androidx.fragment.app.FragmentActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import model.ConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperationViewModelTest {

    /**
     * The smallest ConfigData that will do; the asserts compare by identity, so only the instance
     * matters.
     */
    private static final class Config implements ConfigData {
        @Override public ConfigData copy() { return new Config(); }
        @Override public ByteBuffer toBuffer() { return ByteBuffer.allocate(0); }
        @Override public boolean isExpertMode() { return false; }
    }

    @Test
    public void settingsPagesOfOneActivityShareTheConfigurationAndTheExpertSwitch() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Every settings page asks the activity's provider, as BaseConfigFragment.onAttach does.
        OperationViewModel first = new ViewModelProvider(activity).get(OperationViewModel.class);
        OperationViewModel second = new ViewModelProvider(activity).get(OperationViewModel.class);
        assertSame(first, second);

        List<Boolean> expertSeen = new ArrayList<>();
        // The observer is registered before the switch is set, and the single recorded true shows
        // it received only the value set afterwards.
        first.getExpertMode().observe(activity, expertSeen::add);
        first.getOperationData();
        Config config = new Config();
        first.postOperation(config);
        second.setExpertMode(true);

        // The posted object comes back unchanged from both getters of the other reference, and
        // posting turns the enabled state on.
        assertSame(config, second.getConfigData().getValue());
        assertSame(config, second.getDeviceConfig().getValue());
        assertTrue(first.getEnabledState().getValue());
        assertEquals(List.of(true), expertSeen);
    }
}
