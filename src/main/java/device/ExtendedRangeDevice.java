/*
 * Describes the sixteen-slot variant, chosen by NfcDevice.fromIntent for its single listed
 * article. It keeps the inherited encrypted transport and names itself by the article. It raises
 * the data limit from the inherited 100 to 250, which also sets the whitelist and telegram limits.
 */
package device;

import android.content.Intent;

import exceptions.DeviceCapabilityException;

/**
 * Extended range device with sixteen credential slots
 */
public class ExtendedRangeDevice extends EncryptedDevice {
    public static final String[] supportedArticles = {"A001-0127-001"};
    private final String article; // article number

    ExtendedRangeDevice(Intent intent, final String articleNumber, final String imei) throws DeviceCapabilityException {
        super(intent, imei);
        article = articleNumber;
    }

    public static boolean isSupportedArticle(final String articleNumber) {
        for (final String s : supportedArticles) {
            if (s.equals(articleNumber)) return true;
        }
        return false;
    }

    @Override
    public String getDeviceName() {
        return article;
    }

    @Override
    public int getMaxDataLength() {
        return 250;
    }

    @Override
    public int getSlotCount() {
        return 16;
    }
}
