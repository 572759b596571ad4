/*
 * Describes the four-slot device variant. NfcDevice.fromIntent picks it when the article number
 * matches one of its two listed articles. It reports that article as its name and inherits all
 * encrypted reads and writes.
 */
package device;

import android.content.Intent;

import exceptions.DeviceCapabilityException;

/**
 * Basic device with four credential slots
 */
public class BasicDevice extends EncryptedDevice {
    public static final String[] supportedArticles = {"A001-0072-001", "A001-0072-003"};
    private final String article; // article number

    BasicDevice(Intent intent, final String articleNumber, final String imei) throws DeviceCapabilityException {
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
        return 4;
    }
}
