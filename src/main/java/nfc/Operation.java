/*
 * Names the NFC operations as constants only, with no attached behaviour.
 */
package nfc;

/**
 * NFC operations.
 */
public enum Operation {
    WRITE,
    READ,
    ABORT,
    CLEAR,
    CONFIGURE, NO_OPERATION, START, INSTALL
}
