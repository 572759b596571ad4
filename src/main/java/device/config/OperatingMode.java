/*
 * Maps eight operating modes to numeric ids 1 to 8 and to int labels taken from SelfTestMessages;
 * fromId scans values() in order to turn a stored id back into a mode.
 */
package device.config;

import resources.SelfTestMessages;

public enum OperatingMode {
    MODE_S(SelfTestMessages.modeS, 1),
    MODE_T(SelfTestMessages.modeT, 2),
    MODE_CFFA(SelfTestMessages.modeCffa, 3),
    MODE_CFFB(SelfTestMessages.modeCffb, 4),
    MODE_CFFAB(SelfTestMessages.modeCffab, 5),
    MODE_TCFFA(SelfTestMessages.modeTcffa, 6),
    MODE_TCFFB(SelfTestMessages.modeTcffb, 7),
    MODE_TCFFAB(SelfTestMessages.modeTcffab, 8);

    final int label;
    final int id;

    OperatingMode(int label, int id) {
        this.label = label;
        this.id = id;
    }

    public static OperatingMode fromId(int id) {
        for (OperatingMode mode : OperatingMode.values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        // Any id outside 1 to 8, such as 0 or 9, falls back to MODE_TCFFAB, so the result is never
        // null.
        return MODE_TCFFAB;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // Prints the label as decimal text, not the constant name.
        return String.valueOf(label);
    }
}
