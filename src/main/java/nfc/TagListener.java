/*
 * Callbacks that report a status text, a start-to-stop range and a mode value.
 */
package nfc;

public interface TagListener {

    void onStatus(String status);

    void onRange(int start, int stop);

    void onMode(int mode);
}
