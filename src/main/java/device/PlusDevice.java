/*
 * Describes the eight-slot variant, selected by NfcDevice.fromIntent when the tag's article number
 * equals its single listed article. It reuses the inherited encrypted transport and names itself
 * by that article. Its 250-byte data limit is also what getWhitelistCapacity and
 * getMaxTelegramCount return.
 */
package device;

import android.content.Intent;

import exceptions.DeviceCapabilityException;

/**
 * Plus device with eight credential slots
 */
public class PlusDevice extends EncryptedDevice {
    public static final String[] supportedArticles = {"A001-0117-001"};
    private final String article;  // article number

    PlusDevice(Intent intent, final String articleNumber, final String imei) throws DeviceCapabilityException {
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
        return 8;
    }
}
