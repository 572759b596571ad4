/*
 * Describes the two-slot variant chosen by NfcDevice.fromIntent for its one article number. Its
 * article list is private, unlike in the sibling variants, so callers test membership only through
 * isSupportedArticle. It keeps the inherited 100-byte data limit.
 */
package device;

import android.content.Intent;

import exceptions.DeviceCapabilityException;

/**
 * Legacy device with two credential slots
 */
public final class LegacyDevice extends EncryptedDevice {
    private static final String[] supportedArticles = {"A001-0069-001"};
    private final String article; // article number

    LegacyDevice(Intent intent, final String articleNumber, final String imei) throws DeviceCapabilityException {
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
    public int getSlotCount() {
        return 2;
    }
}
