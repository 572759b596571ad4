/*
 * Parses a dot-separated string of integers into an array. It can then pack up to four byte-range
 * values into one int, or join them back together with any delimiter.
 */
package app.input;

import java.util.regex.Pattern;

/* Convert a simple string to numeric tokens, and vice versa */
public class TokenCodec {
    int[] tokens;
    public TokenCodec(String input) {
        // At least one '.' separator is required
        if (!input.contains(".")) {
            throw new IllegalArgumentException("the tokens must be separated with '.'");
        }
        // Quoting makes '.' a literal separator. An empty piece in the middle, as in "1..2", fails
        // parsing.
        String[] tokens = input.split(Pattern.quote("."));
        int[] numericTokens = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            try {
                numericTokens[i] = Integer.parseInt(tokens[i]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                throw new IllegalArgumentException("the tokens must be Integer numbers");
            }
        }
        this.tokens = numericTokens;
    }

    public int packToInt() {
        int byteSize = tokens.length;

        if (byteSize > 4) {
            throw new IllegalArgumentException();
        }

        int result = 0;
        int counter = byteSize;

        while (counter > 0) {
            if (tokens[counter-1] > 255 || tokens[counter-1] < 0) {
                throw new IllegalArgumentException();
            }

            // The loop walks from the last token, and each earlier token lands 8 bits higher, so
            // the first token is the most significant, e.g. "1.2" packs to 0x0102 = 258.
            result |= (tokens[counter-1] & 0xff) <<  (byteSize - counter) * 8;
            counter--;
        }
        return result;
    }

    /**
     * The delimiter goes only between tokens, e.g. tokens 192 and 168 joined with ":" give
     * "192:168".
     */
    public String join(String delimiter) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {
            s.append(tokens[i]);
            if (i != tokens.length - 1) {
                s.append(delimiter);
            }
        }
        return s.toString();
    }
}
