/*
 * Runnable that keeps a TextView showing a ticking UTC clock. setTime seeds the time, and each run
 * shows it, adds one second, and reposts itself on the view one second later.
 */
package app.ui;

import android.widget.TextView;

import java.util.Calendar;

public class ClockUpdater implements Runnable {
    final Calendar calendar = Calendar.getInstance();
    private final TextView timeView;
    private long timeMillis;

    public ClockUpdater(TextView timeView) {
        this.timeView = timeView;
    }

    public void setTime(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    @Override
    public void run() {
        calendar.setTimeInMillis(timeMillis);
        // Times before the year 2000 count as unset: nothing is shown or advanced, but polling
        // continues until setTime supplies a later value.
        if (calendar.get(Calendar.YEAR) >= 2000) {
            timeView.setText(UiUtils.formatTimestamp(timeMillis));
            timeView.setError(null);
            timeMillis += 1000;
        }
        timeView.postDelayed(this, 1000);
    }
}
