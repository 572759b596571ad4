/*
 * Background looper thread; its handler is null until start() returns, since start() binds it to
 * the thread's looper.
 */
package app.ui;

import android.os.Handler;
import android.os.HandlerThread;

public class NfcThread extends HandlerThread {
    public Handler handler;

    public NfcThread() {
        super("nfcThread");
    }

    @Override
    public synchronized void start() {

        super.start();
        handler = new Handler(getLooper());
    }
}
