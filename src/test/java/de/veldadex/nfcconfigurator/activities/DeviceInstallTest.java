/*
 * Robolectric tests of the device setup screen. Each test unlocks a protected device with
 * App.connect and opens setup from the main menu. It then drives the widgets through clicks, a
 * spinner selection and synthetic touch swipes, and reads back what StandIn.current() received.
 * One test checks the bytes of the written setup configuration and the LED dialog that ends the
 * screen. The other sets the device clock by hand through the options menu and the date and time
 * pickers.
 */
package de.veldadex.nfcconfigurator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;


import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import de.veldadex.nfcconfigurator.R;
import standin.StandIn;
import testsupport.App;

@RunWith(RobolectricTestRunner.class)
public class DeviceInstallTest {

    /** Unlocks the protected device, opens "setup device" from the main menu and holds the device to the phone. */
    private static ActivityController<DeviceInstall> openSetup() {
        // App.connect must leave the main menu showing, because the device_install button is
        // looked up on that screen.
        ActivityController<MainActivity> main = App.connect("encrypted.device", "Secret-7");
        main.get().findViewById(R.id.device_install).performClick();
        // The click has to come before App.open, which is handed the main controller after the
        // button has asked for DeviceInstall.
        return App.open(main, DeviceInstall.class);
    }

    /** Swipes the picker wheel sideways by dx pixels, as a finger does. */
    private static void drag(View view, int dx) {
        // Touches start at the centre of the view. The size comes from the layout pass, so a view
        // with no size would get its touches at 0,0.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each dx/10 further along and 500 ms later on the event clock, make a slow,
        // even drag. For dx = -200 the x positions are centre-20, centre-40, down to centre-200.
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(0, 500 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        // ACTION_UP lands at the same x as the last move, so lifting the finger adds no extra
        // distance.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 6000, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void setupSendsChosenFeaturesModeAndListenPeriod() {
        DeviceInstall screen = openSetup().get();
        Button write = screen.findViewById(R.id.write);
        // Write starts disabled; it only becomes enabled after the choices below, as the later
        // assertion shows.
        assertFalse(write.isEnabled());

        screen.findViewById(R.id.collect_data_checkbox).performClick();
        screen.findViewById(R.id.build_rsl_checkbox).performClick();
        // Checking build RSL makes its option layout visible; the append box clicked next is read
        // back as 0x02 in config[5].
        assertEquals(View.VISIBLE, screen.findViewById(R.id.build_rsl_layout).getVisibility());
        screen.findViewById(R.id.append_checkbox).performClick();
        ((Spinner) screen.findViewById(R.id.install_wmbus_spinner)).setSelection(1); // MODE_T
        // Pending work after the spinner choice runs before the picker is dragged.
        App.advance(100);
        NumberPicker period = screen.findViewById(R.id.listen_period);
        // The test only needs the value to end above 20, not an exact number, so the swipe length
        // is loose and the real value is read back from the picker.
        drag(period, -200);
        assertTrue(period.getValue() > 20);
        assertTrue(write.isEnabled());
        write.performClick();
        App.settle();

        // As the assertions read it, byte 0 holds feature flags, bytes 2 and 3 the listen period
        // in seconds (low byte first), byte 4 the wMBus mode and byte 5 option flags.
        byte[] config = StandIn.current().getSetupConfig();
        assertEquals(0x04 | 0x10, config[0]); // COLLECT_DATA | BUILD_RSL
        // Minutes times 60, as a little-endian 16-bit number. For example, 25 gives 1500 = 0x05DC,
        // so config[2] is 0xDC and config[3] is 0x05; masking with 0xFF stops 0xDC from
        // sign-extending.
        assertEquals(period.getValue() * 60, (config[2] & 0xFF) | (config[3] & 0xFF) << 8);
        // Spinner position 1 is written as 2, so positions and mode codes differ.
        assertEquals(2, config[4]); // MODE_T
        assertEquals(0x02, config[5]); // APPEND
        AlertDialog leds = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.checkLeds), shadowOf(leds).getMessage().toString());
        // Confirming the LED check is what finishes the screen.
        leds.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void setTimeByHandSetsTheDeviceClock() {
        DeviceInstall screen = openSetup().get();
        // The clock is read first so that the refused date can be shown to leave it unchanged,
        // within 2 seconds.
        long before = StandIn.current().getUnixTime();
        shadowOf(screen).clickMenuItem(R.id.set_time);
        App.settle();

        // A date before 2000 is held at the picker's first day; its midnight is not after the limit.
        App.pickDateTime(screen, 1990, Calendar.JANUARY, 1, 0, 0);
        // The refused date shows a toast and writes nothing; the 2-second delta allows for the
        // clock ticking during the test.
        assertEquals(screen.getString(R.string.invalid_date), ShadowToast.getTextOfLatestToast());
        assertEquals(before, StandIn.current().getUnixTime(), 2);

        App.pickDateTime(screen, 2027, Calendar.MARCH, 14, 9, 41);
        Calendar picked = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, and set() uses the default zone, so the
        // expected value is local 09:41:00.000 of that day in Unix seconds.
        picked.clear();
        picked.set(2027, Calendar.MARCH, 14, 9, 41);
        assertEquals(screen.getString(R.string.time_set), ShadowToast.getTextOfLatestToast());
        assertEquals(picked.getTimeInMillis() / 1000, StandIn.current().getUnixTime(), 2);
        // After a valid time has been set, no picker fragment is left in the fragment manager.
        assertTrue(screen.getSupportFragmentManager().getFragments().isEmpty());
    }
}
