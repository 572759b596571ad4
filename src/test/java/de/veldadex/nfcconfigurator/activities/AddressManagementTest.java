/*
 * Drives the address management screen end to end under Robolectric. Each test connects to the
 * encrypted device file and opens the screen from MainActivity's menu. It then reads tab titles
 * and row texts while tapping, swiping, using the menu and answering the document picker. Changes
 * stay on the screen until a write, which needs the device tapped again; the tests then compare
 * what StandIn.current() holds. The tabs are the scan list, the whitelist and an imported file,
 * and each title carries its row count.
 */
package de.veldadex.nfcconfigurator.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.MenuAction;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;
import testsupport.App;

/**
 * Address management as MainActivity opens it for the unlocked encrypted stand-in (whitelist
 * 12345678-KAM-1B-07, 87654321-ABC-01-03, ????????-KAM-??-??; scan list 12345678-KAM-1B-07 at -75,
 * 11223344-ABC-01-03 at -90; capacity 250).
 */
@RunWith(RobolectricTestRunner.class)
public class AddressManagementTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<AddressManagement> controller;
    private AddressManagement screen;

    @Before
    public void open() {
        // Connecting with the password unlocks the device before the menu action, so the screen
        // opens with both lists already read.
        ActivityController<MainActivity> main = App.connect("encrypted.device", "Secret-7");
        main.get().performAction(MenuAction.ADDRESS_MANAGMENT);
        controller = App.open(main, AddressManagement.class);
        screen = controller.get();
    }

    @Test
    public void readsWhitelistAndScanListIntoTheirTabsAndReadsAgain() {
        assertEquals("Scan list (2)", tab(0));
        assertEquals("Whitelist (3)", tab(1));
        assertEquals(Arrays.asList("12345678-KAM-1B-07", "11223344-ABC-01-03"), rows());
        selectTab(1);
        assertEquals(Arrays.asList("87654321-ABC-01-03", "????????-KAM-??-??", "12345678-KAM-1B-07"), rows());

        // Clearing changes only the screen's copy, so reading again from the device brings all
        // three entries back.
        menu(R.id.clear_wl);
        assertEquals("Whitelist (0)", tab(1));
        menu(R.id.readAgain);
        tapDevice();
        assertEquals("Whitelist (3)", tab(1));
        assertEquals(3, rows().size());
    }

    @Test
    public void editsByTapAndSwipeAndWritesTheWhitelist() throws Exception {
        // On the scan list, position 1 is 11223344, which the whitelist did not hold yet.
        swipe(1, ItemTouchHelper.RIGHT);                     // scan list: right adds 11223344
        assertEquals("Whitelist (4)", tab(1));
        Button move = tapRow(0);                             // 12345678 is whitelisted: the row offers Remove
        assertEquals("Remove", move.getText().toString());
        move.performClick();
        assertEquals("Whitelist (3)", tab(1));
        selectTab(1);
        // After the add and the Remove, the whitelist rows are 87654321, the wildcard and
        // 11223344, so position 1 is the wildcard.
        swipe(1, ItemTouchHelper.LEFT);                      // whitelist: a swipe removes the wildcard entry
        assertEquals("Whitelist (2)", tab(1));
        assertEquals(Arrays.asList("87654321-ABC-01-03", "11223344-ABC-01-03"), rows());

        write();
        assertEquals("Whitelist written", ShadowToast.getTextOfLatestToast());
        // After the tap, the device's whitelist data set must equal these bytes exactly, so both
        // the row order and the encoding are fixed by this table.
        assertArrayEquals(HexFormat.ofDelimiter(" ").parseHex("21 43 65 87 43 04 01 03 44 33 22 11 43 04 01 03"),
                StandIn.current().dataSet("Whitelist"));
    }

    @Test
    public void addsDeviceByHandWithWildcards() {
        menu(R.id.addDevice);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText id = dialog.findViewById(R.id.id_dialog);
        // Seven digits fail the ID check: the error sits on the field and the dialog stays open so
        // the entry can be corrected.
        id.setText("1234567");
        ((EditText) dialog.findViewById(R.id.man_dialog)).setText("WEP");
        ((CheckBox) dialog.findViewById(R.id.version_check_box)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.d_type_dialog)).setText("07");
        Button ok = ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        assertEquals("Enter an ID of 8 digits", id.getError().toString());
        assertTrue(dialog.isShowing());

        id.setText("20202020");
        ok.performClick();
        App.settle();
        assertFalse(dialog.isShowing());
        assertEquals("New entry added", ShadowToast.getTextOfLatestToast());
        assertEquals("Whitelist (4)", tab(1));
        // A hand-added entry moves the screen to the whitelist tab at index 1 and is listed first.
        // The checked version box turns its version into ??.
        assertEquals(1, screen.tabLayout.getSelectedTabPosition());
        assertEquals("20202020-WEP-??-07", rows().get(0));
    }

    @Test
    public void selectsAllThenClearsAndWritesTheEmptyList() {
        // From the scan list tab, select all adds the one scan entry not yet whitelisted,
        // 11223344, giving four.
        menu(R.id.select_all);
        assertEquals("Whitelist (4)", tab(1));
        selectTab(1);
        menu(R.id.clear_wl);
        assertEquals("Whitelist (0)", tab(1));
        // An empty list relabels the write button, and writing it leaves the device's whitelist
        // data set with no bytes.
        assertEquals("Clear whitelist", screen.writeButton.getText().toString());

        write();
        assertEquals("Whitelist cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandIn.current().dataSet("Whitelist").length);
    }

    @Test
    public void refusesMoreEntriesThanTheDeviceHolds() throws Exception {
        byte[] before = StandIn.current().dataSet("Whitelist");
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < 251; i++) list.append(String.format("%08d-WEP-01-07\n", 30000000 + i));
        importFile(list.toString());
        // Import leaves the File tab selected, so select all copies from it. The three listed
        // entries plus 247 file rows reach 250, and the rest are refused with a toast.
        menu(R.id.select_all);
        // select all stops where a single row's add does
        assertEquals("Whitelist (250)", tab(1));
        assertEquals("Whitelist full (at most 250 entries)", ShadowToast.getTextOfLatestToast());
        // one more entry by hand goes past the limit, and writing is refused
        menu(R.id.addDevice);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_dialog)).setText("20202020");
        ((EditText) dialog.findViewById(R.id.man_dialog)).setText("WEP");
        ((CheckBox) dialog.findViewById(R.id.version_check_box)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.d_type_dialog)).setText("07");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        // The dialog does not apply the limit, so the hand-added entry takes the list to 251 and
        // the write button is disabled.
        assertEquals("Whitelist (251)", tab(1));
        assertFalse(screen.writeButton.isEnabled());

        // performClick reaches the click listener even on a disabled button. The screen still
        // refuses, and the device keeps the data it held before the test.
        screen.writeButton.performClick();
        App.settle();
        assertEquals("The whitelist holds at most 250 entries", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, StandIn.current().dataSet("Whitelist"));
    }

    @Test
    public void importsFileListAndReportsAnInvalidLine() throws Exception {
        // Lines starting with # and blank lines are skipped, and text after # on an entry line is
        // dropped. Lower-case hex and ?? wildcards are accepted.
        importFile("# imported\n12345678-ABC-01-02\n????????-WEP-??-07 # any\n\n87654321-abc-1f-??\n");
        assertEquals("File (3)", tab(2));
        assertEquals(2, screen.tabLayout.getSelectedTabPosition());
        assertEquals(Arrays.asList("12345678-ABC-01-02", "????????-WEP-??-07", "87654321-abc-1f-??"), rows());

        importFile("12345678-ABC-01-02\n\n1234-ABC-01-02\n");
        // Line numbers count blank lines too, so the bad third line is reported as 3. The failed
        // import leaves the earlier File list of three untouched.
        assertEquals("Parsing error: 3", ShadowToast.getTextOfLatestToast());
        assertEquals("File (3)", tab(2));
    }

    @Test
    public void sortsByEachModeAndShowsTheDescription() {
        selectTab(1);
        String a = "87654321-ABC-01-03", b = "12345678-KAM-1B-07", c = "????????-KAM-??-??";
        // ID, manufacturer, version, device type, signal (only 12345678 was heard, the others come first)
        List<?>[] orders = {Arrays.asList(b, a, c), Arrays.asList(a, b, c), Arrays.asList(a, b, c),
                Arrays.asList(a, b, c), Arrays.asList(a, c, b)};
        // Mode i is the i-th item of the sort dialog, and each expected order is checked right
        // after that choice.
        for (int mode = 0; mode < orders.length; mode++) {
            menu(R.id.sort);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
            App.settle();
            assertEquals(orders[mode], rows());
        }

        menu(R.id.paraDesc);
        AlertDialog description = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Description", shadowOf(description).getTitle().toString());
        assertTrue(description.isShowing());
    }

    @Test
    public void exportsWhitelistAndScanListWithHeader() throws Exception {
        String whitelist = export(0);
        // The export starts with a #-framed header naming the list and the device. Entries heard
        // in a scan end with their RSSI as a # comment.
        assertTrue(whitelist.startsWith("#####") && whitelist.contains("#\n# Whitelist\n"));
        assertTrue(whitelist.contains("# Device: 41526370 (A001-0117-001)\n"));
        assertTrue(whitelist.endsWith("#\n87654321-ABC-01-03\n????????-KAM-??-??\n12345678-KAM-1B-07 # RSSI: -75\n"));

        String scanList = export(1);
        assertTrue(scanList.contains("# Radio Scan List (RSL)\n"));
        assertTrue(scanList.endsWith("#\n12345678-KAM-1B-07 # RSSI: -75\n11223344-ABC-01-03 # RSSI: -90\n"));
    }

    private void tapDevice() {
        // Reads and writes wait for the device, and this hands the current StandIn device to the
        // screen as a tap.
        App.tap(controller, StandIn.tap(StandIn.current()));
    }

    private void write() {
        screen.writeButton.performClick();
        App.settle();
        tapDevice();
    }

    private void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        App.settle();
    }

    private String tab(int position) {
        return screen.tabLayout.getTabAt(position).getText().toString();
    }

    private void selectTab(int position) {
        screen.tabLayout.getTabAt(position).select();
        App.settle();
    }

    private List<String> rows() {
        RecyclerView list = screen.recyclerView;
        // RecyclerView creates child views only during layout and only for visible rows, so a very
        // tall layout makes every row a child.
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.addressText)).getText().toString());
        return texts;
    }

    private Button tapRow(int position) {
        // Lay out first so the view holder exists, then lay out again after the click so the row
        // shows its new state.
        rows();
        screen.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        App.settle();
        rows();
        return screen.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.move_item_button);
    }

    /** Ends a swipe of a row as the ItemTouchHelper on the list does, in a direction it allows. */
    private void swipe(int position, int direction) throws Exception {
        rows();
        // ItemTouchHelper keeps its callback in a private field, and the helper is the list's
        // first item decoration.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(screen.recyclerView.getItemDecorationAt(0));
        RecyclerView.ViewHolder holder = screen.recyclerView.findViewHolderForAdapterPosition(position);
        // Movement flags keep the swipe directions in their second byte, and the shift by 8 brings
        // them down. The assert stops the test from swiping in a direction the row does not allow.
        int swipeDirections = callback.getMovementFlags(screen.recyclerView, holder) >> 8;
        assertTrue((callback.convertToAbsoluteDirection(swipeDirections, 0) & direction) != 0);
        callback.onSwiped(holder, direction);
        App.settle();
    }

    /** The document picker hands back a Uri of the file. */
    private void answerPicker(File file) {
        // The intent the screen started for a result is passed back unchanged, so the result
        // reaches the request it answers.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        App.settle();
    }

    private void importFile(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        menu(R.id.import_list);
        answerPicker(file);
    }

    private String export(int choice) throws Exception {
        menu(R.id.export);
        // In the export dialog, item 0 is the whitelist and item 1 is the scan list; the chosen
        // list is written into the picked empty file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        App.settle();
        File file = folder.newFile();
        answerPicker(file);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
