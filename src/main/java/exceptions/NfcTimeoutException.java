/*
 * Checked exception whose message is the timeout as decimal text, so 5000 ms gives "5000".
 */
package exceptions;

/**
 * The tag did not reach the awaited state within the given time.
 */
public class NfcTimeoutException extends Exception {

    public NfcTimeoutException(long timeoutMillis) {
        super(String.valueOf(timeoutMillis));
    }
}
