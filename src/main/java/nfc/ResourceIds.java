package nfc;

public final class ResourceIds {
    /**
     * Id of the colour resource veldadexBlue; a compile-time constant, so callers inline this value
     * at compile time.
     */
    public static final int veldadexBlue = 2131100296;
}
