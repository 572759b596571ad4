package device;

/**
 * Interface to access generic device capabilities.
 */
public interface DeviceSpec {

    int getNameResId();

    int getMaxDataLength();

    /**
     * Credential slots per device: 1 for the repeater, up to 16 for the others.
     */
    int getSlotCount();

}
