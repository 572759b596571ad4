package function;

/**
 * Decodes one field of a byte layout into its value.
 */
@FunctionalInterface
public interface ByteDecoder<I, O> {
    O decode(I input);
}
