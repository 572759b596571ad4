/*
 * Keeps the device entries for a RecyclerView: allItems holds every known entry, each tagged with
 * an EnumSet of sources (RSL, WHITE_LIST, FILE_LIST). visibleItems is the list the caller passes
 * in and shares, and holds the entries for the current listMode in the chosen sort order.
 * updateDevices and setFileList merge new data into allItems, then applyFilter rebuilds
 * visibleItems and sortItems sorts it and redraws. Whitelist changes go through setWhitelisted,
 * which keeps whitelistCount in step with the WHITE_LIST flags and calls the DataChangeListener.
 * Selection is tracked by activePosition and previousPosition, which bind and click handlers
 * update together.
 */
package de.veldadex.nfcconfigurator.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.deviceid.SignalLevel;
import app.deviceid.TagEntry;
import app.ui.DeviceViewHolder;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.activities.NfcActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import toast.ToastHelper;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

    /**
     * Every known entry, whatever its sources. An entry leaves it when setWhitelisted or
     * setFileList leaves it with no source, or when updateDevices replaces it.
     */
    private final LinkedList<TagEntry> allItems = new LinkedList<>();
    /**
     * The caller's list, filled in place by applyFilter, so the caller sees the same rows the
     * adapter shows. Positions given to the notify calls index into it.
     */
    private final LinkedList<TagEntry> visibleItems;
    private final Context context;

    /**
     * Row last bound as selected. resetSelection sets it to -1, and setActivePosition and
     * removeItem set it to -2 until a selected row is bound again.
     */
    public int previousPosition = -1;
    /**
     * Index into visibleItems of the selected row, or -1 when none is selected.
     */
    public int activePosition = -1;

    /**
     * As applyFilter reads it: 0 shows entries with RSL, 1 those with WHITE_LIST, 2 those with
     * FILE_LIST.
     */
    private int listMode = 0;
    /**
     * Null until setSortMode is called; while null, sortItems leaves the order as built.
     */
    private SortMode sortMode;

    /**
     * Number of WHITE_LIST entries, checked against the session's getMaxDataLength before more are
     * added. updateDevices sets it outright and setWhitelisted steps it.
     */
    public int whitelistCount = 0;
    /**
     * scanCount and fileCount are the sizes of the last lists given to updateDevices and
     * setFileList.
     */
    public int scanCount = 0;
    public int fileCount = 0;

    final DataChangeListener changeListener;

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        holder.bindItem(visibleItems, position, getListMode());
        TagEntry tag = visibleItems.get(position);
        playFadeIn(holder.itemView, position);
        // The click and move-button handlers capture this bind-time selection and position, so a
        // row must be rebound through notifyItemChanged before they act on a new state.
        boolean selected = position == activePosition;
        holder.itemView.setSelected(selected);
        // The button text offers the opposite of the entry's current whitelist state.
        holder.moveItemButton.setText(context.getString(!tag.getSources().contains(TagEntry.TagSource.WHITE_LIST) ? R.string.add_to_whitlist : R.string.remove_from_whiteList));
        holder.moveItemButton.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.moveItemButton.setOnClickListener(view -> toggleWhitelist(tag, position, view));
        holder.itemView.setActivated(selected);
        // Recording the row lets the next click redraw it, so its highlight clears.
        if (selected) previousPosition = position;
        // Clicking the selected row passes true, which clears the selection; clicking any other
        // row selects it.
        holder.itemView.setOnClickListener(view -> onItemClicked(selected, position, view));
    }
    public interface DataChangeListener {
        void notifyChanged();
    }

    private int getListMode() {
        return listMode;
    }

    public DeviceListAdapter(Context context, LinkedList<TagEntry> items, DataChangeListener changeListener) {
        this.changeListener = changeListener;
        this.context = context;
        visibleItems = items;
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.oms_params, parent, false);
        return new DeviceViewHolder(context, itemView);
    }

    /**
     * Removing is always allowed; adding only while whitelistCount is below getMaxDataLength,
     * otherwise a toast names the limit. Example: with a limit of 32 and 32 entries whitelisted,
     * tapping an unlisted row only shows the toast.
     */
    private void toggleWhitelist(TagEntry tag, int position, View view) {
        boolean whitelisted = tag.getSources().contains(TagEntry.TagSource.WHITE_LIST);
        if (whitelisted || whitelistCount < NfcActivity.currentSession.getMaxDataLength()) {
            setWhitelisted(tag, !whitelisted);
            // In whitelist mode an un-whitelisted row no longer belongs in the view. It is taken
            // out of visibleItems first, then removeItem notifies the RecyclerView.
            if (getListMode() == 1) {
                visibleItems.remove(position);
                removeItem(position);
            } else notifyItemChanged(position);
        } else {
            ToastHelper.normal(context, context.getString(R.string.whitelist_full,
                    NfcActivity.currentSession.getMaxDataLength())).show();
        }
    }

    /**
     * Redraws the old selection, the last bound selected row and the clicked row, so only the new
     * one shows as selected.
     */
    private void onItemClicked(boolean unselected, int position, View view) {
        notifyItemChanged(activePosition);
        activePosition = unselected ? -1 : position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(position);
    }

    private static int compareById(TagEntry a, TagEntry b) {
        return a.getTag().getId().compareValue(b.getTag().getId());
    }

    private static int compareByManufacturer(TagEntry a, TagEntry b) {
        return a.getTag().getManufacturer().compareValue(b.getTag().getManufacturer());
    }

    private static int compareByDeviceType(TagEntry a, TagEntry b) {
        return a.getTag().getDeviceType().compareValue(b.getTag().getDeviceType());
    }

    private static int compareByVersion(TagEntry a, TagEntry b) {
        return a.getTag().getVersion().compareValue(b.getTag().getVersion());
    }

    /**
     * The arguments are swapped, so entries sort in the reverse of compareLevel's order.
     */
    private static int compareBySignal(TagEntry a, TagEntry b) {
        return b.getSignal().compareLevel(a.getSignal());
    }

    /**
     * Runs a 200 ms system fade on every bind, so rows fade in again whenever they are redrawn.
     */
    private void playFadeIn(View view, int position) {
        Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeIn.setDuration(200L);
        view.startAnimation(fadeIn);
    }

    /**
     * Switches to file mode (listMode 2) and merges the loaded file. Every present entry loses
     * FILE_LIST; one that had only FILE_LIST is dropped, and the rest get FILE_LIST back if an
     * equal entry is in fileList. Matched entries are removed from the caller's fileList, so only
     * new ones are appended. Example: present A{RSL,FILE_LIST} and B{FILE_LIST} with file [A,C]
     * keeps A with both sources, drops B and appends C.
     */
    public void setFileList(ArrayList<TagEntry> fileList) {
        resetSelection(2);
        // Counted before matched entries are taken out of fileList.
        fileCount = fileList.size();
        ArrayList<TagEntry> toRemove = new ArrayList<>();
        ArrayList<TagEntry> toSet = new ArrayList<>();
        for (TagEntry presentItem : allItems) {
            // remove returns false when the entry had no FILE_LIST. That skips the size check and
            // still looks for a match.
            if (presentItem.getSources().remove(TagEntry.TagSource.FILE_LIST)
                    && presentItem.getSources().size() == 0) toRemove.add(presentItem);
            else for (TagEntry newItem : fileList) {
                if (newItem.equals(presentItem)) {
                    presentItem.getSources().add(TagEntry.TagSource.FILE_LIST);
                    toSet.add(newItem);
                }
            }
        }
        allItems.removeAll(toRemove);
        fileList.removeAll(toSet);
        allItems.addAll(fileList);
        applyFilter();
    }

    /**
     * Inserts at the same index in both lists, so the position must fit visibleItems.
     * whitelistCount grows only if the entry already carries WHITE_LIST.
     */
    public void addDevice(TagEntry entry, int position) {
        if (entry.getSources().contains(TagEntry.TagSource.WHITE_LIST)) whitelistCount++;
        allItems.add(position, entry);
        visibleItems.add(position, entry);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, 20);
    }

    public void whitelistAll() {
        for (int i = 0; i < visibleItems.size(); i++) {
            TagEntry item = visibleItems.get(i);
            if (!item.getSources().contains(TagEntry.TagSource.WHITE_LIST)) {
                // Stops at the session's getMaxDataLength, as toggleWhitelist does for one row.
                if (whitelistCount >= NfcActivity.currentSession.getMaxDataLength()) {
                    ToastHelper.normal(context, context.getString(R.string.whitelist_full,
                            NfcActivity.currentSession.getMaxDataLength())).show();
                    break;
                }
                setWhitelisted(item, true);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Sort options. getLabels returns their label strings in declaration order, so index i of the
     * labels matches values()[i].
     */
    public enum SortMode {
        ID (R.string.id),
        MANUFACTURER (R.string.manufacturer),
        VERSION (R.string.version),
        DEVICE_TYPE (R.string.device_Type),
        SIGNAL_STRENGTH(R.string.signal_strength);

        final int labelRes;

        SortMode(int labelRes) {
            this.labelRes = labelRes;
        }

        public static String[] getLabels(Context context) {
            String[] names = new String[SortMode.values().length];
            for (int i = 0; i < SortMode.values().length; i++) {
                names[i] = context.getString(SortMode.values()[i].labelRes);
            }
            return names;
        }

        @Override
        public String toString() {
            // Returns the label's resource id as digits, not the label text; getLabels gives the
            // text.
            return String.valueOf(labelRes);
        }
    }

    /**
     * Signal sorting rebuilds the visible list through applyFilter, which then sorts; the other
     * modes only re-sort the current rows.
     */
    public void setSortMode(SortMode sortMode) {
        this.sortMode = sortMode;
        if (sortMode == SortMode.SIGNAL_STRENGTH) applyFilter();
        else sortItems();
    }

    /**
     * Drops WHITE_LIST from every entry and zeroes the count, then empties the shown list without
     * calling applyFilter.
     */
    public void clearWhitelist() {
        for (TagEntry entry : allItems) {
            entry.getSources().remove(TagEntry.TagSource.WHITE_LIST);
        }
        whitelistCount = 0;
        visibleItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /**
     * Redraws the new row and the last selected row. previousPosition becomes -2 until the new
     * row's bind records it.
     */
    public void setActivePosition(int position) {
        activePosition = position;
        notifyItemChanged(position);
        notifyItemChanged(previousPosition);
        previousPosition = -2;
    }

    /**
     * Clears the selection and sets listMode without rebuilding visibleItems, so applyFilter or
     * updateDevices must follow for the view to change.
     */
    public void resetSelection(int mode) {
        previousPosition = -1;
        activePosition = -1;
        listMode = mode;
    }

    /**
     * Collects the WHITE_LIST entries from allItems, not only the visible ones, in list order.
     */
    public List<TagEntry> getWhitelist() {
        List<TagEntry> whitelist = new ArrayList<>();
        for (TagEntry item : getAllItems()) {
            if (item.getSources().contains(TagEntry.TagSource.WHITE_LIST)) whitelist.add(item);
        }
        return whitelist;
    }

    /**
     * Adds or removes WHITE_LIST and returns whether the flag changed. whitelistCount moves only
     * on a change, so repeated calls don't drift it. An entry not in allItems is changed in place
     * and appended; otherwise the equal stored entry is changed, and it is dropped when no source
     * remains. The listener is notified either way.
     */
    public boolean setWhitelisted(TagEntry entry, boolean whitelisted) {
        boolean successful;
        int index = allItems.indexOf(entry);
        if (index == -1) {
            if (whitelisted) {
                if (successful = entry.getSources().add(TagEntry.TagSource.WHITE_LIST))
                    whitelistCount++;

            } else if (successful = entry.getSources().remove(TagEntry.TagSource.WHITE_LIST))
                whitelistCount--;

            // Appended whatever the outcome, even when the flag was already absent.
            allItems.add(entry);
        } else {
            // Works on the stored instance, which indexOf finds by equals and which may be a
            // different object from entry.
            TagEntry match = allItems.get(index);
            EnumSet<TagEntry.TagSource> matchSources = match.getSources();
            if (whitelisted) {
                if (successful = matchSources.add(TagEntry.TagSource.WHITE_LIST)) whitelistCount++;
            } else if (successful = matchSources.remove(TagEntry.TagSource.WHITE_LIST))
                whitelistCount--;
            if (allItems.get(index).getSources().size() == 0) allItems.remove(index);
        }
        changeListener.notifyChanged();
        return successful;
    }

    /**
     * Only notifies the RecyclerView, so the caller must already have removed the row from
     * visibleItems, as toggleWhitelist does. It also clears the selection and redraws the last
     * selected row.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, 20);
        activePosition = -1;
        notifyItemChanged(previousPosition);
        previousPosition = -2;
    }

    /**
     * Redraws a row whose swipe was refused, so it slides back.
     */
    public void resetItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Puts back a row that removeItem took out while it stays in visibleItems.
     */
    public void refreshItem(int position) {
        notifyItemInserted(position);
    }

    public LinkedList<TagEntry> getVisibleItems() {
        return visibleItems;
    }

    /**
     * Rebuilds visibleItems from allItems in allItems' order, then sortItems sorts and redraws.
     * Each check tests a different listMode, so an entry is added at most once.
     */
    public void applyFilter() {
        visibleItems.clear();
        for (TagEntry item : allItems) {
            if (getListMode() == 0 && item.getSources().contains(TagEntry.TagSource.RSL))
                visibleItems.add(item);
            if (getListMode() == 1 && item.getSources().contains(TagEntry.TagSource.WHITE_LIST))
                visibleItems.add(item);
            if (getListMode() == 2 && item.getSources().contains(TagEntry.TagSource.FILE_LIST))
                visibleItems.add(item);
        }
        sortItems();
    }

    /**
     * Sorts visibleItems in place by the chosen field and always calls notifyDataSetChanged, even
     * when sortMode is null.
     */
    public void sortItems() {
        if (sortMode != null)
            switch (sortMode) {
                case ID:
                    Collections.sort(visibleItems, (a, b) -> compareById(a, b));
                    break;
                case MANUFACTURER:
                    Collections.sort(visibleItems, (a, b) -> compareByManufacturer(a, b));
                    break;
                case DEVICE_TYPE:
                    Collections.sort(visibleItems, (a, b) -> compareByDeviceType(a, b));
                    break;
                case VERSION:
                    Collections.sort(visibleItems, (a, b) -> compareByVersion(a, b));
                    break;
                case SIGNAL_STRENGTH:
                    Collections.sort(visibleItems, (a, b) -> compareBySignal(a, b));
                    break;
            }
        notifyDataSetChanged();
    }

    /**
     * Builds one line per entry carrying tagSource, in allItems order: the tag, then " # RSSI: "
     * and the signal when a level other than -1 is known. An entry without a signal gives just its
     * tag and a newline; no matching entry gives an empty string.
     */
    public String buildSummary(TagEntry.TagSource tagSource) {
        StringBuilder summary = new StringBuilder();
        for (TagEntry element : allItems) {
            if (element.getSources().contains(tagSource)) {
                summary.append(element.getTag());
                SignalLevel signalLevel = element.getSignal();
                if (signalLevel != null && signalLevel.getLevel() != -1) {
                    summary.append(" # RSSI: ");
                    summary.append(element.getSignal().toString());
                }
                summary.append("\n");
            }
        }
        return summary.toString();
    }

    public LinkedList<TagEntry> getAllItems() {
        return allItems;
    }

    /**
     * Replaces the scan and whitelist data. whitelist is edited in place: each entry also found in
     * scan is removed from it and the scan entry gets WHITE_LIST, so the leftover whitelist
     * entries come first in newBag, then the scan. All old entries are dropped except FILE_LIST
     * ones missing from newBag, which stay with RSL and WHITE_LIST removed. An old FILE_LIST entry
     * found again passes FILE_LIST to its new copy. Example: scan [A,B] and whitelist [B,C] give
     * whitelistCount 2 and newBag [C,A,B], with B flagged WHITE_LIST.
     */
    public void updateDevices(List<TagEntry> scan, List<TagEntry> whitelist, int listMode) {
        List<TagEntry> newBag = new ArrayList<>();
        List<TagEntry> removeBag = new ArrayList<>();
        scanCount = scan.size();
        whitelistCount = whitelist.size();
        if (whitelistCount != 0) {
            for (TagEntry element : scan) {
                if (whitelist.contains(element)) {
                    whitelist.remove(element);
                    element.getSources().add(TagEntry.TagSource.WHITE_LIST);
                }
            }
            newBag.addAll(whitelist);
        }
        newBag.addAll(scan);
        for (TagEntry alreadyThere : allItems) {
            if (alreadyThere.getSources().contains(TagEntry.TagSource.FILE_LIST)) {
                int index = newBag.indexOf(alreadyThere);
                if (index == -1) {
                    alreadyThere.getSources().remove(TagEntry.TagSource.RSL);
                    alreadyThere.getSources().remove(TagEntry.TagSource.WHITE_LIST);
                    continue;
                }
                else newBag.get(index).getSources().add(TagEntry.TagSource.FILE_LIST);
            }
            removeBag.add(alreadyThere);
        }
        allItems.removeAll(removeBag);
        allItems.addAll(newBag);
        // Set before applyFilter so the rebuild uses the new mode.
        this.listMode = listMode;
        applyFilter();
    }
}
