package model;

import java.io.Serializable;

/**
 * A status read from a device (DeviceStatus or the OMS status record).
 */
public interface StatusRecord extends Serializable {
}
