/*
 * Holds the views of one tag row in a RecyclerView list and fills them from a TagEntry. bindItem
 * colours the address by tag validity and picks a whitelist or normal background from the entry's
 * sources. Depending on the mode, it also shows the signal block, whose icon and text bindRssi
 * chooses from the signal level.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.deviceid.SignalLevel;
import app.deviceid.TagEntry;

import de.veldadex.nfcconfigurator.R;

import java.util.LinkedList;

public class DeviceViewHolder extends RecyclerView.ViewHolder {
    final protected TextView addressText;
    final protected ImageView signalImage;
    final protected TextView rssiText;

    final protected ConstraintLayout itemContainer;
    final protected FrameLayout rssiContainer;

    final public Button moveItemButton;

    final Context context;



    public DeviceViewHolder(Context context, View v) {
        super(v);

        this.context = context;
        addressText = v.findViewById(R.id.addressText);
        signalImage = v.findViewById(R.id.signal_strength_image);
        rssiText = v.findViewById(R.id.rssi_value);

        itemContainer = v.findViewById(R.id.item_container);
        rssiContainer = v.findViewById(R.id.rssi_container);

        moveItemButton = v.findViewById(R.id.move_item_button);
    }

    private void updateSignal(int icon, String rssi) {
        signalImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, icon));
        rssiText.setText(rssi);
    }

    protected void bindRssi(SignalLevel signal) {
        // Levels at or below -127, or at or above -1, count as no signal: the off icon is shown
        // and the RSSI text is cleared.
        if (signal == null || signal.getLevel() <= -127 || signal.getLevel() >= -1) {
            updateSignal(R.drawable.ic_signal_strength_off_24, null);
        } else {
            int icon;
            // Thresholds are inclusive: -100 gives one bar, -90 gives two (above -94, at most
            // -85), and -70 gives four. No three-bar icon is used.
            if (signal.getLevel() <= -94) {
                icon = R.drawable.ic_signal_strength_1_bar_24;
            } else if (signal.getLevel() <= -85) {
                icon = R.drawable.ic_signal_strength_2_bar_24;
            } else {
                icon = R.drawable.ic_signal_strength_4_bar_24;
            }
            updateSignal(icon, signal.toString());
        }
    }


    public void bindItem(LinkedList<TagEntry> list, int pos, int mode) {
        // pos must be a valid index into list; LinkedList.get walks the nodes, so lookup cost
        // grows with pos.
        TagEntry element = list.get(pos);
        // Bind the RSSI and address values to the views
        addressText.setTextColor(element.getTag().isValid() ? Color.BLACK : Color.RED);
        addressText.setText(element.getTag().toString());
        // The RSSI text is set here in every mode. In modes other than 2, bindRssi then overwrites
        // it, or clears it for out-of-range levels.
        rssiText.setText(element.getSignal().toString());


        // If the device is on the whitelist, use the whitelist background for the item_container
        itemContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(context, element.getSources().contains(TagEntry.TagSource.WHITE_LIST) ? R.drawable.oms_param_background_wl : R.drawable.oms_param_background));
        if (mode != 2) {
            // Any mode other than 2 shows the RSSI container and binds the RSSI value to it
            rssiContainer.setVisibility(View.VISIBLE);
            bindRssi(element.getSignal());
        } else {
            // Mode 2 hides the RSSI container
            rssiContainer.setVisibility(View.GONE);
        }
    }
}
