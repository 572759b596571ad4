/*
 * Contract of three calls: copy, toBuffer for the bytes, and isExpertMode for a flag of the image.
 */
package model;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * A device configuration image that can be copied and written back as bytes.
 */
public interface ConfigData extends Serializable {
    ConfigData copy();

    ByteBuffer toBuffer();

    boolean isExpertMode();
}
