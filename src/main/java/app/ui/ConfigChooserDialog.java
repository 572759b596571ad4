/*
 * Lists the saved configuration files in the app's private files directory whose names contain
 * NfcDevice.deviceId, lets the user highlight one, then loads it into the listener, deletes it or
 * cancels. onCreate builds the list, adapter and buttons before calling super.onCreate, then reads
 * back the created buttons and enables them only when files exist. The delete handler is attached
 * once the dialog is shown, so deleting keeps the dialog open. selectedIndex is shared by row
 * clicks, the adapter's highlighting, loading and deletion.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import de.veldadex.nfcconfigurator.R;

import app.ui.binding.ConfigListBinding;

import device.NfcDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import model.ConfigData;

public class ConfigChooserDialog extends AlertDialog {

    private Button deleteButton;
    private Button chooseButton;

    public interface OnConfigSelectedListener {
        void onConfigSelected(ConfigData configData);
    }

    private final OnConfigSelectedListener listener;
    private final Context context;
    /**
     * Position of the highlighted row; it starts at 0, so the first file is used if the user taps
     * nothing.
     */
    private int selectedIndex;

    public ConfigChooserDialog(Context context, OnConfigSelectedListener listener) {
        super(context, R.style.AppTheme_DialogStyle);
        this.listener = listener;
        this.context = context;

    }


    /**
     * Keeps files in listFiles order, matching by substring anywhere in the name.
     */
    private List<File> listConfigFiles(File[] files) {
        List<File> configFileList = new ArrayList<>();
        for (File file : files) {
            if (file.getName().contains(NfcDevice.deviceId)) {
                configFileList.add(file);
            }
        }
        return configFileList;
    }

    /**
     * notifyDataSetChanged makes getView redraw the visible rows, which moves the highlight colour
     * to the new selectedIndex.
     */
    private void onItemSelected(ListView listView, ConfigFileAdapter configFileAdapter, AdapterView<?> parent, View v, int position, long id) {
        listView.setSelection(position);
        selectedIndex = position;
        configFileAdapter.notifyDataSetChanged();
    }

    private void loadSelectedConfig(List<File> configFileList, android.content.DialogInterface dialog, int which) {
        // Moves selectedIndex one step back into range; with 3 files and index 3 it becomes 2. The
        // choose button is disabled when no files remain.
        if (selectedIndex >= configFileList.size()) selectedIndex--;
        else if (selectedIndex < 0) {
            selectedIndex++;
        }
        File configFile = configFileList.get(selectedIndex);
        FileInputStream fis = null;
        ObjectInputStream os = null;
        try {
            fis = new FileInputStream(configFile);
            os = new ObjectInputStream(fis);
            // Reads one Java-serialized object and casts it to ConfigData; on an I/O or class
            // error the trace is printed and the listener is not called.
            ConfigData configData = (ConfigData) os.readObject();
            listener.onConfigSelected(configData);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void dismissDialog(android.content.DialogInterface d, int which) {d.dismiss();}


    /**
     * Deleting the last of 3 files at index 2 leaves 2 items, so selectedIndex drops to 1.
     */
    private void deleteSelectedConfig(List<File> configFileList, ConfigFileAdapter configFileAdapter, View v) {
        File configFile = configFileList.get(selectedIndex);
        // deleteFile resolves the bare name against the files directory, the same directory
        // onCreate listed.
        context.deleteFile(configFile.getName());
        // ArrayAdapter built from a List uses that list as its data, so removing here also shrinks
        // configFileList, which the isEmpty checks below rely on.
        configFileAdapter.remove(configFileAdapter.getItem(selectedIndex));
        if (selectedIndex >= configFileAdapter.getCount()) selectedIndex--;
        chooseButton.setEnabled(!configFileList.isEmpty());
        deleteButton.setEnabled(!configFileList.isEmpty());
    }

    /**
     * A View.OnClickListener set directly on the button replaces the dialog's own handler, which
     * would otherwise dismiss it after the click.
     */
    private void attachDeleteListener(List<File> configFileList, ConfigFileAdapter configFileAdapter, android.content.DialogInterface d) {
        getButton(BUTTON_NEUTRAL).setOnClickListener(
                v -> deleteSelectedConfig(configFileList, configFileAdapter, v)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.chooseConfig);

        File[] files = context.getFilesDir().listFiles();
        // listFiles returns null when the directory cannot be read; the method then returns before
        // any view or button is set up.
        if (files == null) return;
        List<File> configFileList = listConfigFiles(files);
        ConfigListBinding root = ConfigListBinding.inflate(getLayoutInflater());
        setView(root.getRoot());
        ListView listView = root.listView;
        ConfigFileAdapter configFileAdapter = new ConfigFileAdapter(context, configFileList);
        listView.setAdapter(configFileAdapter);
        listView.setEmptyView(root.emptyView);
        listView.setSelection(0);
        listView.setOnItemClickListener((parent, v, position, id) -> onItemSelected(listView, configFileAdapter, parent, v, position, id));
        setButton(BUTTON_POSITIVE, context.getString(R.string.choose), (d, w) -> loadSelectedConfig(configFileList, d, w));
        // The null listener only creates the button; its real handler comes from
        // attachDeleteListener.
        setButton(BUTTON_NEUTRAL, context.getString(R.string.delete), (android.content.DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.mCancel), (d, w) -> dismissDialog(d, w));
        setOnShowListener(d -> attachDeleteListener(configFileList, configFileAdapter, d));
        // AlertDialog builds its layout from the view and buttons set above, so those calls must
        // come first; getButton returns the buttons only after this.
        super.onCreate(savedInstanceState);
        chooseButton = getButton(BUTTON_POSITIVE);
        deleteButton = getButton(BUTTON_NEUTRAL);
        deleteButton.setEnabled(!configFileList.isEmpty());
        chooseButton.setEnabled(!configFileList.isEmpty());
    }

    /**
     * Inner class so getView can read the dialog's selectedIndex; each row shows the file name.
     */
    private class ConfigFileAdapter extends ArrayAdapter<File> {
        private final Context context;
        private final int itemLayout;

        private ConfigFileAdapter(Context context, List<File> objects) {
            super(context, android.R.layout.simple_list_item_activated_1, objects);
            this.context = context;
            itemLayout = android.R.layout.simple_list_item_activated_1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(itemLayout, null);
            }
            // Set on every call, including recycled views, so a reused row never keeps an earlier
            // highlight.
            view.setBackgroundColor(ContextCompat.getColor(context,
                    position == selectedIndex ? R.color.veldadexOrange : R.color.white));

            File item = getItem(position);
            if (item != null) {
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.getName());
            }
            return view;
        }

        @Override
        public void notifyDataSetChanged() {super.notifyDataSetChanged();}
    }
}
