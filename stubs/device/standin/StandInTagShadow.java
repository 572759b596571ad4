/*
 * Stand-in for the device (test and start use only, not app code): a Robolectric shadow of
 * android.nfc.tech.BasicTagTechnology that connects a tag technology to the StandInTag whose UID
 * the Tag carries, instead of the NFC service these machines lack. Register it with
 * {@code @Config(shadows = {StandInTagShadow.class, StandInUltralightShadow.class})}.
 */
package standin;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.TagTechnology;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class StandInTagShadow {

    /**
     * Android's transceive limit for NfcA/MIFARE Ultralight on NXP controllers: the 255-byte RF
     * buffer less the two CRC bytes, for the command sent and for the tag's answer alike.
     */
    static final int MAX_TRANSCEIVE_LENGTH = 253;

    @RealObject
    Object realObject;

    private boolean connected;

    StandInTag standInTag() {
        Tag tag = ((TagTechnology) realObject).getTag();
        return StandIn.tagFor(tag);
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected void connect() throws IOException {
        // Sets only this shadow's flag, while real Android also records the technology on the Tag
        // and rejects connect() while another technology of that Tag is connected.
        if (standInTag() == null) throw new TagLostException("Tag was lost.");
        connected = true;
    }

    @Implementation
    protected void reconnect() throws IOException {
        if (!connected) throw new IllegalStateException("Technology not connected yet");
        if (standInTag() == null) throw new TagLostException("Tag was lost.");
    }

    @Implementation
    protected void close() throws IOException {
        connected = false;
    }

    @Implementation
    protected void checkConnected() {
        if (!connected) throw new IllegalStateException("Call connect() first!");
    }

    @Implementation
    protected int getMaxTransceiveLengthInternal() {
        // Fixed here, while Android asks the NFC service, whose limit depends on the controller.
        return MAX_TRANSCEIVE_LENGTH;
    }

    @Implementation
    protected byte[] transceive(byte[] data, boolean raw) throws IOException {
        checkConnected();
        if (data.length > MAX_TRANSCEIVE_LENGTH) throw new IOException("Transceive length exceeds supported maximum");
        StandInTag tag = standInTag();
        if (tag == null) throw new TagLostException("Tag was lost.");
        byte[] answer = tag.transceive(data);
        if (answer.length > MAX_TRANSCEIVE_LENGTH) throw new IOException("Transceive failed");
        return answer;
    }
}
