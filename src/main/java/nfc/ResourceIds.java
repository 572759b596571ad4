package nfc;

public final class ResourceIds {
    /**
     * Compile-time constant, so callers inline this value at compile time.
     */
    public static final int layoutId = 2131100296;
}
