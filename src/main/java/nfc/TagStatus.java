/*
 * Reads the tag's session register bytes through NfcTagReader and unpacks the NC_REG and NS_REG
 * bytes bit by bit into two flag arrays indexed by enum ordinal. getState then maps those flags to
 * a pass-through transfer state. The constructor reads the registers once, readRegisters refreshes
 * them, and getState uses only the last values read. Enum order carries meaning: SessionRegister
 * ordinals give byte positions, while ControlFlag and StatusBit ordinals give bit positions 0 to
 * 7.
 */
package nfc;

import java.io.IOException;

/**
 * Control and status flags of the tag, read from its session registers.
 */
public final class TagStatus {

    /**
     * Holds one flag per ControlFlag, taken from NC_REG.
     */
    private final boolean[] controlFlags = new boolean[ControlFlag.values().length];
    private final NfcTagReader tag;
    private final boolean[] statusBits = new boolean[StatusBit.values().length];

    TagStatus (NfcTagReader tag) throws IOException {
        this.tag = tag;
        // If this read throws, no instance is created, so the flag arrays are filled before
        // getState can run.
        readRegisters();
    }

    public enum NfcState {
        NOT_PASS_THROUGH,
        NFC_CAN_WRITE,
        NFC_CAN_READ,
        I2C_CAN_READ,
        I2C_CAN_WRITE,
        NOT_DEFINED
    }

    /** Byte order of the session registers */
    enum SessionRegister {
        /**
         * The ordinal is the byte index in the register read, and the count of eight also sets how
         * many bytes readSessionRegisters keeps.
         */
        NC_REG,
        LAST_NDEF_BLOCK,
        SRAM_MIRROR,
        WDT_LS,
        WDT_MS,
        I2C_CLOCK_STR,
        NS_REG,
        RFU
    }

    /**
     * Ordinal n selects bit n of NC_REG, counted from the least significant bit.
     */
    enum ControlFlag {
        TRANSFER_DIRECTION,
        SRAM_MIRROR_ON_OFF,
        FD_ON_0,
        FD_ON_1,
        FD_OFF_0,
        FD_OFF_1,
        PASS_THROUGH,
        NFCS_I2C_RST_ON_OFF
    }

    /**
     * Ordinal n selects bit n of NS_REG.
     */
    enum StatusBit {
        RF_FIELD_PRESENT,
        EEPROM_WR_BUSY,
        EEPROM_WR_ERR,
        SRAM_RF_READY,
        SRAM_I2C_READY,
        RF_LOCKED,
        I2C_LOCKED,
        NDEF_DATA_READ
    }

    // Derives the pass-through transfer state from the register flags
    NfcState getState() {
        boolean isPassThrough = controlFlags[ControlFlag.PASS_THROUGH.ordinal()];
        boolean isMirrorOn = controlFlags[ControlFlag.SRAM_MIRROR_ON_OFF.ordinal()];
        boolean isFieldPresent = statusBits[StatusBit.RF_FIELD_PRESENT.ordinal()];
        boolean flagDirection = controlFlags[ControlFlag.TRANSFER_DIRECTION.ordinal()];
        boolean i2cLocked = statusBits[StatusBit.I2C_LOCKED.ordinal()];
        boolean rfLocked = statusBits[StatusBit.RF_LOCKED.ordinal()];
        boolean readyFromI2c = statusBits[StatusBit.SRAM_I2C_READY.ordinal()];
        boolean readyFromRf = statusBits[StatusBit.SRAM_RF_READY.ordinal()];

        // Pass-through off, mirror on or no RF field rules out every transfer state, so these are
        // checked before the direction.
        if (!isPassThrough || isMirrorOn || !isFieldPresent)
            return NfcState.NOT_PASS_THROUGH;

        // For example, direction set, I2C unlocked, RF locked and SRAM_I2C_READY clear yields
        // NFC_CAN_WRITE.
        if (flagDirection && !i2cLocked && rfLocked && !readyFromI2c) {
            return NfcState.NFC_CAN_WRITE;
        } else if (!flagDirection && !i2cLocked && rfLocked && readyFromRf) {
            return NfcState.NFC_CAN_READ;
        } else if (!flagDirection && i2cLocked && !rfLocked && !readyFromRf) {
            return NfcState.I2C_CAN_WRITE;
        } else if (flagDirection && i2cLocked && !rfLocked && readyFromI2c) {
            return NfcState.I2C_CAN_READ;
        }
        return NfcState.NOT_DEFINED;
    }

    /** @throws IOException - if something wrong with connection */
    void readRegisters() throws IOException {
        byte[] result = tag.readSessionRegisters();
        if (result == null || result.length < 2) throw new IOException("can't read Session Registers");
        // NC_REG is byte 0 and NS_REG is byte 6.
        byte nc_reg = result[SessionRegister.NC_REG.ordinal()];
        byte ns_reg = result[SessionRegister.NS_REG.ordinal()];

        for (ControlFlag cf : ControlFlag.values()) {
            // Shift binds tighter than AND, so PASS_THROUGH (ordinal 6) tests bit 6 (0x40).
            controlFlags[cf.ordinal()] = (nc_reg >> cf.ordinal() & 1) == 1;
        }
        for (StatusBit sb : StatusBit.values()) {
            statusBits[sb.ordinal()] = (ns_reg >> sb.ordinal() & 1) == 1;
        }
    }
}
