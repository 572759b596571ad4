/*
 * Stand-in for the device (test and start use only, not app code): the MIFARE Ultralight part of
 * the tag shadow. It keeps the timeout the app sets, which Android hands to the NFC service.
 */
package standin;

import android.nfc.tech.MifareUltralight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MifareUltralight.class)
public class StandInUltralightShadow extends StandInTagShadow {

    private int timeout = 618;

    @Implementation
    protected void setTimeout(int timeout) {
        if (timeout < 0) throw new IllegalArgumentException("The supplied timeout is not valid");
        // Only stored: nothing here waits on it, so no transceive ever times out.
        this.timeout = timeout;
    }

    @Implementation
    protected int getTimeout() {
        return timeout;
    }
}
