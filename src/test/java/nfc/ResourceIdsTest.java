package nfc;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.veldadex.nfcconfigurator.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void writtenOutColourIdIsTheAppsColour() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.color.veldadexBlue, ResourceIds.veldadexBlue);
        assertEquals(0xFF00529B, ContextCompat.getColor(context, ResourceIds.veldadexBlue));
    }
}
