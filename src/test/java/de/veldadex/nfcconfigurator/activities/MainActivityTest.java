/*
 * Robolectric tests of the main screen: the start screen, connecting tags through StandIn.tap and
 * App.tap, password entry, the main menu and device management section, options menu items, and
 * the dialogs for NFC turned off or missing. Dialog text is read by walking the decor view with
 * views and texts, since the shown text sits in views with no ids the test knows. Shared static
 * state is checked directly: NfcActivity.currentSession holds the connected device type and
 * NfcDevice.articleNumber its article, and both are null after a reset.
 */
package de.veldadex.nfcconfigurator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.ui.PairingProgressDialog;
import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.MenuAction;
import device.BasicDevice;
import device.NfcDevice;
import device.PlusDevice;
import standin.StandIn;
import testsupport.App;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The view and all views under it, in order. */
    private static List<View> views(View view) {
        // Pre-order depth first: a view comes before its children, and children come in index
        // order. A view that is not a ViewGroup ends the loop at once.
        List<View> out = new ArrayList<>(List.of(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            out.addAll(views(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Button extends TextView, so button labels are collected too.
        for (View v : views(view)) if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        return out;
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        App.settle();
    }

    private static AlertDialog latestDialog() {
        // Callers expect an AlertDialog; any other latest dialog makes the cast throw.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startScreenShowsLogoAndTapHintOpensWaitingDialog() {
        MainActivity activity = App.start().get();
        assertEquals("NFC Configurator", activity.getTitle().toString());
        assertTrue(activity.findViewById(R.id.wepImage).isShown());
        // The hint has no known id, so every view is searched by its text.
        for (View view : views(activity.getWindow().getDecorView()))
            if (view instanceof TextView && ((TextView) view).getText().toString().equals("Tap a device"))
                ((View) view.getParent().getParent()).performClick(); // the whole snackbar takes the tap
        App.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PairingProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void protectedDeviceRefusesWrongPasswordAndOpensMainMenu() {
        ActivityController<MainActivity> controller = App.start();
        MainActivity activity = controller.get();
        App.tap(controller, StandIn.tap("encrypted.device"));
        assertTrue(latestDialog().isShowing());
        // A wrong password only brings a toast; the device stays unauthenticated and the dialog
        // takes the second try.
        App.enterPassword(activity, "Secret-8");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(StandIn.current().isAuthenticated());
        App.enterPassword(activity, "Secret-7");
        assertTrue(StandIn.current().isAuthenticated());
        // The protected device becomes a PlusDevice session, and every button in the menu fragment
        // must be both shown and enabled.
        assertTrue(NfcActivity.currentSession instanceof PlusDevice);
        assertEquals("Gateway", activity.getTitle().toString());
        for (View view : views(activity.findViewById(R.id.fragment_place)))
            if (view instanceof android.widget.Button) assertTrue(view.isShown() && view.isEnabled());
    }

    @Test
    public void openDeviceConnectsWithoutPassword() {
        MainActivity activity = App.connect("open.device", null).get();
        assertTrue(NfcActivity.currentSession instanceof BasicDevice);
        // The article number is static, set on connect and read here without the activity.
        assertEquals("A001-0072-001", NfcDevice.articleNumber);
        assertTrue(activity.findViewById(R.id.config_button).isEnabled());
        // a basic device has no address management; credentials need firmware 3.10
        assertEquals(View.GONE, activity.findViewById(R.id.address_manag_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.credentials).getVisibility());
    }

    @Test
    public void anotherTagHeldWhileThePasswordIsAskedIsRefused() {
        ActivityController<MainActivity> controller = App.start();
        App.tap(controller, StandIn.tap("encrypted.device"));
        // A second tag arrives while the password dialog is open; entering the right password then
        // asks for the first device again, and the session stays with it.
        App.tap(controller, StandIn.tap("open.device"));
        App.enterPassword(controller.get(), "Secret-7");
        assertEquals("Tap the same device again", ShadowToast.getTextOfLatestToast());
        assertTrue(NfcActivity.currentSession instanceof PlusDevice);
    }

    @Test
    public void unsupportedArticleAndForeignTagAreRefused() {
        ActivityController<MainActivity> controller = App.start();
        App.tap(controller, StandIn.tap("unsupported.device"));
        assertEquals("Not supported by this device", ShadowToast.getTextOfLatestToast());
        App.tap(controller, StandIn.tap("foreign.device"));
        assertEquals("Use the app to configure this device", ShadowToast.getTextOfLatestToast());
        // Neither refused tag leaves a session behind or changes the title.
        assertNull(NfcActivity.currentSession);
        assertEquals("NFC Configurator", controller.get().getTitle().toString());
    }

    @Test
    public void encryptedDeviceIsPingedWhileInTheField() {
        ActivityController<MainActivity> controller = App.connect("encrypted.device", "Secret-7");
        // back from a feature screen: the pings start with the next resume
        controller.pause().resume();
        App.settle();
        int pings = ShadowLog.getLogsForTag("ping").size();
        // Two advances of 18000 ms each must add exactly two ping log lines.
        App.advance(18000);
        App.advance(18000);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ping");
        assertEquals(pings + 2, logs.size());
        assertEquals("pinged .activities.MainActivity", logs.get(logs.size() - 1).msg);
    }

    /** Taps a button and checks that it launched the activity MenuAction names, with the tag. */
    private static void assertOpens(MainActivity activity, int id, MenuAction item) {
        click(activity, id);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The requestCode extra carries the MenuAction ordinal, and the launch keeps the
        // tag-discovered action together with the tag extra.
        assertEquals(item.getActivity().getName(), started.getComponent().getClassName());
        assertEquals(item.ordinal(), started.getIntExtra("requestCode", -1));
        assertTrue(NfcAdapter.ACTION_TAG_DISCOVERED.equals(started.getAction()) && started.hasExtra(NfcAdapter.EXTRA_TAG));
    }

    @Test
    public void mainMenuButtonsOpenTheirScreens() {
        MainActivity activity = App.connect("encrypted.device", "Secret-7").get();
        assertOpens(activity, R.id.config_button, MenuAction.CONFIGURATION);
        assertOpens(activity, R.id.address_manag_button, MenuAction.ADDRESS_MANAGMENT);
        assertOpens(activity, R.id.device_status, MenuAction.DEVICE_STATUS);
        assertOpens(activity, R.id.device_install, MenuAction.SETUP_DEVICE);
        assertOpens(activity, R.id.credentials, MenuAction.CREDENTIALS);
    }

    @Test
    public void deviceManagementSectionOpensItsScreensAndGoesBack() {
        MainActivity activity = App.connect("encrypted.device", "Secret-7").get();
        click(activity, R.id.device_management);
        assertEquals("Device management", activity.getTitle().toString());
        assertOpens(activity, R.id.updateFirmwareBu, MenuAction.UPDATE_FIRMWARE);
        assertOpens(activity, R.id.changePass, MenuAction.CHANGE_PASSWORD);
        assertOpens(activity, R.id.factoryReset, MenuAction.FACTORY_RESET);
        assertOpens(activity, R.id.shippingMode, MenuAction.SHIPPING_MODE);
        // main_menu leaves the section; the back press below must do the same and show the main
        // buttons again.
        click(activity, R.id.main_menu);
        assertEquals("Gateway", activity.getTitle().toString());
        click(activity, R.id.device_management);
        activity.onBackPressed();
        App.settle();
        assertTrue(activity.findViewById(R.id.config_button).isShown());
    }

    @Test
    public void newDeviceReturnsToStartScreenAndTakesAnotherDevice() {
        ActivityController<MainActivity> controller = App.connect("encrypted.device", "Secret-7");
        MainActivity activity = controller.get();
        // The reset clears both static fields, after which another tag connects without restarting
        // the activity.
        click(activity, R.id.reset_button);
        assertEquals("NFC Configurator", activity.getTitle().toString());
        assertTrue(activity.findViewById(R.id.wepImage).isShown());
        assertNull(NfcActivity.currentSession);
        assertNull(NfcDevice.articleNumber);
        App.tap(controller, StandIn.tap("open.device"));
        assertTrue(NfcActivity.currentSession instanceof BasicDevice);
        assertTrue(activity.findViewById(R.id.config_button).isEnabled());
    }

    @Test
    public void exitAsksForConfirmation() {
        MainActivity activity = App.connect("open.device", null).get();
        click(activity, R.id.main_exit);
        AlertDialog dialog = latestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Do you want to exit the app?"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.settle();
        assertFalse(activity.isFinishing());
        click(activity, R.id.main_exit);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceInformationShowsTheTagFields() {
        MainActivity activity = App.connect("encrypted.device", "Secret-7").get();
        click(activity, R.id.device_info);
        List<String> rows = texts(latestDialog().getWindow().getDecorView());
        assertTrue(rows.toString(), rows.containsAll(List.of("Device info", "Firmware version", "3.10.2",
                "Article number", "A001-0117-001", "ID", "41526370", "IMEI", "351756051523999")));
        assertFalse(rows.contains("2"));
    }

    @Test
    public void aboutShowsTheVersion() {
        MainActivity activity = App.start().get();
        shadowOf(activity).clickMenuItem(R.id.about);
        assertTrue(texts(latestDialog().getWindow().getDecorView())
                .contains("Version Code:   70\nVersion Name:  2.5.1"));
    }

    @Test
    public void feedbackMailCarriesDeviceTextAndTheExportedLog() throws Exception {
        MainActivity activity = App.connect("encrypted.device", "Secret-7").get();
        shadowOf(activity).clickMenuItem(R.id.feedBack);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("NFC configurator Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version Name: 2.5.1"));
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log goes out as a content Uri of the app's provider under its files path.
        assertEquals("content://de.veldadex.nfcconfigurator.provider/files/log_file.txt", log.toString());
        String text = new String(Files.readAllBytes(new File(activity.getFilesDir(), "log_file.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("I/AcmeNfcTag: sendCommand: status is ack\n"));
        // Ping lines are left out of the exported log, while other lines such as the ack status
        // stay in.
        assertFalse(text, text.contains("/ping:"));
        // a log that cannot be written (a folder holds its name) is left out, the mail still goes
        File logFile = new File(activity.getFilesDir(), "log_file.txt");
        // A folder under the log's name makes writing the log fail; the mail still goes out, just
        // without the attachment.
        assertTrue(logFile.delete() && logFile.mkdir());
        shadowOf(activity).clickMenuItem(R.id.feedBack);
        mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("NFC configurator Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void nfcOffOffersSettingsOrClosing() {
        StandIn.tap("nfc-off.device");
        MainActivity activity = App.start().get();
        AlertDialog dialog = latestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("NFC is turned off. Turn it on in the settings."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        // The positive button opens the NFC settings; the negative one on the same dialog leads to
        // the exit question.
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.settle();
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("Do you want to exit the app?"));
    }

    @Test
    public void noNfcHardwareShowsTheExitDialog() {
        // The device file is tapped before start, so the activity already sees the phone state it
        // describes.
        StandIn.tap("no-nfc.device");
        App.start();
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("This phone does not support NFC"));
        // The missing-NFC dialog offers only a neutral OK button.
        assertEquals("OK", ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }
}
