/*
 * Displays the devices read from an NFC tag's whitelist and radio scan list in tabs, lets the user
 * edit the whitelist, and writes or clears the whitelist on the tag. User actions push an
 * Operation onto actionStack and post restartTask to the NFC thread's handler. runSession handles
 * the operation on top of the stack, talks to the session and hands results back through
 * runOnUiThread. The adapter holds the shared list state, and its counts drive the tab labels and
 * the write button through updateCounts. Lists can also be exported to or imported from plain-text
 * documents through the two activity result launchers.
 */
package de.veldadex.nfcconfigurator.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.deviceid.TagEntry;
import app.ui.AddDeviceDialog;
import app.ui.UiUtils;
import app.ui.WhiteListSwipeCallback;
import app.ui.binding.AddressManagementBinding;

import contract.CreateDocumentContract;
import contract.OpenDocumentContract;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.DeviceListAdapter;

import device.NfcDevice;
import device.RepeaterDevice;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import toast.ToastHelper;

import nfc.NfcCommandTag;
import nfc.Operation;
import nfc.TagListener;

import org.json.JSONException;

import exceptions.NfcTimeoutException;
import exceptions.TagCommException;

public class AddressManagement extends NfcActivity implements
		View.OnClickListener{

	/**
	 * Created on first overflow and reused after that, so repeated taps show the same toast. Its
	 * text keeps the capacity that applied when it was first built.
	 */
	private Toast overflowToast;
	AddDeviceDialog addDeviceDialog;

	TabLayout tabLayout;
	Button writeButton;
	RecyclerView recyclerView;
	DeviceListAdapter listAdapter;
	ActivityResultLauncher<String> exportLauncher;
	ActivityResultLauncher<String[]> importLauncher;

	/**
	 * Set from the export dialog: 0 exports the whitelist and any other value exports the RSL.
	 * buildListText reads it later, when exportToUri writes the file.
	 */
	int listType = 0;

	/**
	 * Runs the tag operation on top of actionStack against the connected session. Without a
	 * connected session it only hides the progress and leaves the stack untouched. The stack is
	 * cleared only when an operation finishes its session calls, so a failed read leaves READ
	 * queued.
	 */
	@Override
	protected void runSession(){
		super.runSession();
		if(session == null || !session.isConnected()){
			runOnUiThread(this::hideProgress);
			return;
		}
		try {
			// peek leaves the operation on the stack, so each successful branch must clear it
			// itself.
			switch(actionStack.peek()){
				case READ:
					// The bytes from readWhitelist are parsed with flag true, those from readRsl
					// with flag false.
					byte[] whitelistBytes = session.readWhitelist(new TagListener() {
						@Override
						public void onStatus(String status) {

						}

						@Override
						public void onRange(final int min, final int max) {
							runOnUiThread(() -> busyDialog.updateProgress(min, max));
						}

						@Override
						public void onMode(int currentPhase) {
							runOnUiThread(() -> busyDialog.updatePhase(currentPhase));
						}
					});
					if(whitelistBytes != null)
					{
						final List whitelist = TagEntry.parseTags(whitelistBytes, true);
						// An empty whitelist only produces a toast, and the RSL is still read
						// afterwards.
						if(whitelist.size() == 0){
							runOnUiThread(this::showNoWhitelistMessage);
						}
						byte[] rslBytes;
						rslBytes = session.readRsl(new TagListener() {
							@Override
							public void onStatus(String status) {

							}

							@Override
							public void onRange(final int min, final int max) {
								runOnUiThread(() -> busyDialog.updateProgress(min, max));
							}

							@Override
							public void onMode(int currentPhase) {
								runOnUiThread(() -> busyDialog.updatePhase(currentPhase));
							}
						});

						if(rslBytes != null)
						{
							final List rsl = TagEntry.parseTags(rslBytes, false);
							if(rsl.size() == 0){
								runOnUiThread(this::showEmptyRslMessage);
							}
							// Both lists are handed over together, so the adapter never shows a
							// whitelist without its matching RSL.
							runOnUiThread(() -> applyReadResults(rsl, whitelist));
							// The stack is cleared only after both reads succeeded. The early
							// returns below also skip dismissing the busy dialog at the end.
							actionStack.clear();
						}
						else {
							runOnUiThread(this::showReadErrorAndHideProgress);
							return;
						}
					}
					else {
						runOnUiThread(this::showReadError);
						return;
					}
					break;
				case WRITE:
					// Serializes the whitelist entries as they currently stand in the adapter,
					// including local edits, deletions and entries added by hand.
					ByteBuffer buffer = TagEntry.toBuffer(listAdapter.getWhitelist());

					boolean success = session.writeWhitelist(buffer.array(), new TagListener() {
						@Override
						public void onStatus(String status) {

						}

						@Override
						public void onRange(final int min, final int max) {
							runOnUiThread(() -> busyDialog.updateProgress(min, max));
						}

						@Override
						public void onMode(int currentPhase) {
							runOnUiThread(() -> busyDialog.updatePhase(currentPhase));
						}
					});
					// The stack is cleared whether or not the write succeeded, so a failed write
					// is not retried until the button is pressed again.
					runOnUiThread(() -> showWriteResult(success));
					actionStack.clear();
					break;
				case CLEAR:
					// CLEAR is queued by the write button only when the whitelist is empty.
					if(session.clearWhitelist()){
						runOnUiThread(this::showClearedMessage);
					}else{
						runOnUiThread(this::showWhitelistNotCleared);
					}
					actionStack.clear();
					break;
			}
		} catch (IOException | NfcTimeoutException e) {
			handleException(e);
			return;
		} catch (TagCommException e) {
			handleException(e);
		}
		dismissBusyDialogOnUi();
	}

	/**
	 * The negative button drops every pending operation. Any other button is ignored here.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which){
			case DialogInterface.BUTTON_NEGATIVE:
				actionStack.clear();
				dialog.dismiss();
				break;
		}
	}

	/**
	 * The write button picks the operation from the whitelist count and the session's capacity.
	 * For example, with capacity 10: a count of 0 queues CLEAR, a count of 12 shows the overflow
	 * toast without touching the tag, and a count of 5 queues WRITE.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.write:
				if(listAdapter.whitelistCount == 0){
					actionStack.push(Operation.CLEAR);
					nfcThread.handler.post(restartTask);
				}else if(listAdapter.whitelistCount > currentSession.getWhitelistCapacity()){
					actionStack.clear();
					if(overflowToast == null){
						overflowToast = ToastHelper.makeText(getApplicationContext(),
								getString(R.string.overflow_wl, currentSession.getWhitelistCapacity()),
							Toast.LENGTH_LONG);
					}
					overflowToast.show();
				}else{
					actionStack.push(Operation.WRITE);
					nfcThread.handler.post(restartTask);
				}
				break;
			case R.id.cancel:
				// Calls the superclass directly, so any onBackPressed override in this class is
				// bypassed.
				super.onBackPressed();
				break;

		}
	}

	/**
	 * Wires the views, adapter and swipe handling, then queues READ so the first tag session fills
	 * the lists. Activity result launchers have to be registered here, before the activity is
	 * started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final AddressManagementBinding binding = AddressManagementBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		addDeviceDialog = new AddDeviceDialog(this, this::onEntryScanned);

		// init views
    	tabLayout = binding.listTabs;
    	tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The tab position becomes the adapter's list selector: 0 is the RSL, 1 the
				// whitelist and 2 the imported file list. The filter is applied again so the list
				// shows that tab's entries.
				listAdapter.resetSelection(tab.getPosition());
				listAdapter.applyFilter();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}
		});

    	Button cancelButton = binding.cancel;
    	recyclerView = binding.recyclerView;
    	recyclerView.setHasFixedSize(true);

		final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		writeButton = binding.write;
		// The adapter starts empty and receives updateCounts as its callback.
		listAdapter = new DeviceListAdapter(this, new LinkedList<>(), this::updateCounts);
		recyclerView.setAdapter(listAdapter);

		final WhiteListSwipeCallback swipeCallback = new WhiteListSwipeCallback(
				getApplicationContext(), listAdapter, tabLayout);
		final ItemTouchHelper touchHelper = new ItemTouchHelper(swipeCallback);
		touchHelper.attachToRecyclerView(recyclerView);

		cancelButton.setOnClickListener(this);
		writeButton.setOnClickListener(this);

    	actionStack.push(Operation.READ);

		// The launch input is the suggested file name. The MIME type is forced to text/plain, and
		// the chosen Uri goes to exportToUri.
		exportLauncher = registerForActivityResult(
				new CreateDocumentContract() {
					@NonNull
					@Override
					public Intent createIntent(@NonNull Context context, @NonNull String input) {
						return super.createIntent(context, input)
								.setType("text/plain");
					}
				},
				this::exportToUri);

		// Restricts the picker to openable text/plain documents. The chosen Uri goes to
		// importFromUri.
		importLauncher = registerForActivityResult(
				new OpenDocumentContract() {
					@NonNull
					@Override
					public Intent createIntent(@NonNull Context context, @NonNull String[] input) {
						return super.createIntent(context, input)
								.addCategory(Intent.CATEGORY_OPENABLE)
								.setType("text/plain");
					}
				},
				this::importFromUri);
	}

	private void hideProgress(){
		busyDialog.hideProgress();
	}

	private void showReadError()
	{
		ToastHelper.makeText(this, getString(R.string.error_happened), Toast.LENGTH_LONG).show();
	}


	private void showNoWhitelistMessage(){
		ToastHelper.makeText(this, getString(R.string.no_wlist), Toast.LENGTH_LONG).show();
	}

	/**
	 * Unlike showReadError, this also hides the progress, because it is used after the RSL read
	 * fails.
	 */
	private void showReadErrorAndHideProgress()
	{

		ToastHelper.makeText(this, getString(R.string.error_happened), Toast.LENGTH_LONG).show();
		busyDialog.hideProgress();
	}

	private void showEmptyRslMessage() {
		ToastHelper.makeText(this, getString(R.string.buildRslAgain), Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_menu, menu);
		return true;
	}

	/**
	 * "Select all" is offered on the RSL and file tabs, and "clear" only on the whitelist tab. The
	 * description entry is hidden for repeater sessions.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(currentSession instanceof  RepeaterDevice)
		{
			final MenuItem desc = menu.findItem(R.id.paraDesc);
			desc.setVisible(false);
		}

		MenuItem selectAll = menu.findItem(R.id.select_all);
		MenuItem clearWl = menu.findItem(R.id.clear_wl);
		selectAll.setVisible(tabLayout.getSelectedTabPosition() == 0 || tabLayout.getSelectedTabPosition() == 2);
		clearWl.setVisible(tabLayout.getSelectedTabPosition() == 1);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlertDialog.Builder builder;
		switch (item.getItemId()) {
			case R.id.addDevice:
				addDeviceDialog.show();
				break;
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.readAgain:
				// Pushes READ on top of whatever is already queued, so runSession handles the read
				// first.
				actionStack.push(Operation.READ);
				nfcThread.handler.post(restartTask);
				break;
			case R.id.paraDesc:
				builder = new AlertDialog.Builder(this, R.style.AppTheme_DialogStyle);
				builder.setTitle(getString(R.string.description));
				ScrollView scrollView = new ScrollView(this);
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setPadding(10,10,10,10);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				TextView message = new TextView(this);
				message.setText(R.string.addressDesc);
				linearLayout.addView(message);
				linearLayout.setVerticalScrollBarEnabled(true);
				scrollView.setScrollBarSize(10);
				scrollView.setScrollbarFadingEnabled(false);
				scrollView.addView(linearLayout);

				builder.setView(scrollView);
				builder.setPositiveButton(R.string.ok, null);

				builder.create().show();
				break;
			case R.id.export:
				final String[] exportChoices = getResources().getStringArray(R.array.exportChoices);
				builder = new AlertDialog.Builder(this, R.style.AppTheme_DialogStyle);
				builder.setTitle(R.string.export_list);
				// The chosen index is passed on as which, and onExportChosen stores it as
				// listType.
				builder.setItems(exportChoices,
						(dialog, which) -> onExportChosen(dialog,which));
				builder.show();
				break;
			case R.id.import_list:
				importLauncher.launch(new String[]{"text/plain"});
				break;
			case R.id.select_all:
				listAdapter.whitelistAll();
				break;
			case R.id.clear_wl:
				// updateCounts is called explicitly here so the button and tab labels reflect the
				// emptied whitelist.
				listAdapter.clearWhitelist();
				updateCounts();
				break;
			case R.id.sort:
				builder = new AlertDialog.Builder(this, R.style.AppTheme_DialogStyle);
				builder.setTitle(R.string.sort_by);
				builder.setItems(DeviceListAdapter.SortMode.getLabels(this),
						(dialog, which) -> onSortChosen(dialog, which));
				builder.show();
				break;
		}
		return true;
	}

	/**
	 * listType is set after launch, but the file content is only built once the picker returns a
	 * Uri, so it still sees the new value. Index 0 suggests the whitelist file name and any other
	 * index suggests the RSL file name.
	 */
	private void onExportChosen(DialogInterface dialog, int which)
	{
		exportLauncher.launch(which == 0 ? "wlist.txt" :
				"Radio Scan List.txt");
		listType = which;
	}

	private void onSortChosen(DialogInterface dialog, int which) {
		// The dialog index is used directly as an index into SortMode.values(), so the label order
		// must match the enum order.
		listAdapter.setSortMode(DeviceListAdapter.SortMode.values()[which]);
	}

	private void showWhitelistNotCleared() {
		ToastHelper.makeNotice(getApplicationContext(), R.string.wh_not_cleared)
				.show();
	}

	private void applyReadResults(final List rsl, final List whitelist){

		// The selected tab position is passed so the adapter filters the new data for the tab on
		// screen.
		listAdapter.updateDevices(rsl, whitelist, tabLayout.getSelectedTabPosition());
		updateCounts();
	}

	private void showWriteResult(boolean success){
		Toast toast = success ?
			ToastHelper.makeSuccess(getApplicationContext(), R.string.wl_written) :
			ToastHelper.makeNotice(getApplicationContext(), R.string.wl_not_written);
		toast.show();
	}

	private void showClearedMessage(){
		ToastHelper.makeNotice(getApplicationContext(), R.string.wl_cleard).show();
	}

	private void onEntryScanned(TagEntry addressBookEntry){
		// Lookup relies on TagEntry equality. A new entry is inserted at position 0 and shown on
		// the whitelist tab.
		int index = listAdapter.getAllItems().indexOf(addressBookEntry);
		// An unknown entry is added at the top of the list and highlighted, and the whitelist tab
		// is shown.
		if(index == -1){
			selectTab(1);
			listAdapter.addDevice(addressBookEntry, 0);
			listAdapter.setActivePosition(0);
			recyclerView.scrollToPosition(0);
			ToastHelper.makeSuccess(getApplicationContext(),
				R.string.new_entry).show();
			updateCounts();
		}else{
			// A known entry opens the first tab it belongs to, checked in this order: whitelist,
			// RSL, then file list.
			TagEntry item = (TagEntry) listAdapter.getAllItems().get(index);
			if(item.getSources().contains(TagEntry.TagSource.WHITE_LIST)){
				selectTab(1);
				recyclerView.scrollToPosition(listAdapter.getVisibleItems().indexOf(item));
				ToastHelper.makeNotice(getApplicationContext(),
					R.string.already_here).show();
			}else if(item.getSources().contains(TagEntry.TagSource.RSL)){
				selectTab(0);
				recyclerView.scrollToPosition(listAdapter.getVisibleItems().indexOf(item));
			}else if(item.getSources().contains(TagEntry.TagSource.FILE_LIST)){
				selectTab(2);
				recyclerView.scrollToPosition(listAdapter.getVisibleItems().indexOf(item));
			}
			// The highlight uses the entry's index among the visible items. indexOf gives -1 when
			// the entry is not visible.
			listAdapter.setActivePosition(listAdapter.getVisibleItems().indexOf(item));
			ToastHelper.makeNotice(getApplicationContext(),
				R.string.already_here).show();
		}
	}

	/**
	 * Reads the stream line by line and ends every line with '\n', so any line endings come out as
	 * '\n'. For example, "a\r\nb" becomes "a\nb\n". available() only sizes the builder's initial
	 * capacity. Decoding uses the platform default charset.
	 */
	String readStream(InputStream is) throws IOException {
		final BufferedReader in = new BufferedReader(
			new InputStreamReader(is));

		final StringBuilder builder = new StringBuilder(is.available());
		String line;
		while((line = in.readLine()) != null){
			builder.append(line).append('\n');
		}
		return builder.toString();
	}

	/**
	 * A null Uri means the picker was cancelled. Parsing happens before any tab changes, so a
	 * malformed file neither adds nor selects the file tab.
	 */
	private void importFromUri(Uri uri){
		if(uri == null)
			return;
		try (InputStream stream = getContentResolver().openInputStream(uri)) {
			final ArrayList<TagEntry> fileList = TagEntry
				.parseFileList(readStream(stream));

			TabLayout.Tab filesTab;
			// A third tab is added only when it is missing, so importing again reuses the existing
			// tab at position 2.
			if(tabLayout.getTabCount() != 3){
				filesTab = tabLayout.newTab();
				filesTab.setText("File List");
				tabLayout.addTab(filesTab, 2);
			}else{
				filesTab = tabLayout.getTabAt(2);
			}
			if(filesTab != null)
				filesTab.select();

			// Each import is handed to the adapter as a whole list through setFileList.
			listAdapter.setFileList(fileList);
			updateCounts();
		} catch (IOException e) {
			e.printStackTrace();
			ToastHelper.error(this, R.string.read_failed, Toast.LENGTH_LONG).show();
		} catch (TagEntry.InvalidLineException e) {
			e.printStackTrace();
			ToastHelper.makeText(this, getString(R.string.parsing_error) +
				e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void selectTab(int id){
		final TabLayout.Tab selectTab = tabLayout.getTabAt(id);
		if(selectTab != null)
			selectTab.select();
	}

	/**
	 * The write button reads "clear" when the whitelist is empty and is disabled above capacity.
	 * With capacity 10, a count of 11 disables it and a count of 10 keeps it enabled. The file tab
	 * may not exist before an import, hence the null check.
	 */
	private void updateCounts(){
		writeButton.setText(listAdapter.whitelistCount == 0 ?
			R.string.clear_wl : R.string.write);

		writeButton.setEnabled(listAdapter.whitelistCount <= currentSession.getWhitelistCapacity());

		TabLayout.Tab tab = tabLayout.getTabAt(0);
		tab.setText(getString(R.string.rsl_count, listAdapter.scanCount));
		tab = tabLayout.getTabAt(1);
		tab.setText(getString(R.string.w_list_count,
				listAdapter.whitelistCount));

		tab = tabLayout.getTabAt(2);
		if(tab != null)
			tab.setText(getString(R.string.file_list_count,
				listAdapter.fileCount));
	}

	private void exportToUri(Uri uri){
		if(uri == null)
			return;
		try {
			ParcelFileDescriptor pfd = getContentResolver().
				openFileDescriptor(uri, "w");
			// A null descriptor becomes a NullPointerException, which is caught below and reported
			// like IO errors.
			FileDescriptor fd = Objects.requireNonNull(pfd).getFileDescriptor();
			FileOutputStream fileOutputStream =
				new FileOutputStream(fd);
			// Truncating first means that overwriting a longer existing document leaves none of
			// its old trailing bytes.
			fileOutputStream.getChannel().truncate(0);
			// The text is encoded with the platform default charset.
			fileOutputStream.write(buildListText().getBytes());
			fileOutputStream.flush();
			fileOutputStream.close();
			pfd.close();
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
			ToastHelper.error(this, R.string.write_failed, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a '#'-prefixed header with the list kind, format, creation time, app, device and
	 * firmware lines, then appends the adapter's summary for the source that listType selects.
	 */
	private String buildListText(){

		final StringBuilder builder = new StringBuilder();
		builder.append("######################################################################\n");
		builder.append(listType == 0 ? "# Whitelist\n" : "# Radio Scan List (RSL)\n");
		builder.append("# Format: \"[IDNUMBER]-[MAN]-[VV]-[DD]\" (e.g. \"12345678-WEP-01-02\")\n");
		builder.append(String.format("# Creation: %s\n", UiUtils.formatTimestamp(System.currentTimeMillis())));
		builder.append(String.format(Locale.US,
			"# App: %s (%d)\n", "2.5.1", 70));
		builder.append(String.format(Locale.US,
			"# Device: %s (%s)\n", NfcDevice.deviceId, NfcDevice.articleNumber));
		try {
			// If the device info has no IMEI, get throws and the IMEI line is left out; the rest
			// of the header is still written.
			builder.append(String.format(Locale.US,
				"# IMEI: %s\n", NfcCommandTag.deviceInfo.get("IMEI")));
		}catch(JSONException e){

		}

		builder.append(String.format(Locale.US,
			"# Firmware. %s\n", NfcDevice.firmwareVersion.join("-")));
		builder.append(
			"######################################################################\n");
		builder.append(listAdapter.buildSummary(listType == 0 ? TagEntry.TagSource.WHITE_LIST :
				TagEntry.TagSource.RSL));
		return builder.toString();
	}
}
