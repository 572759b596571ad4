/*
 * Dialog that lists the entries of the shared NfcCommandTag.deviceInfo JSON object as a table of
 * label and value rows. Each key is mapped through NfcDevice.InfoField.fromCode; keys with no
 * field, and the protocol version, are left out. Labels come from the field's string resource and
 * values from the JSON value converted to text.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.veldadex.nfcconfigurator.R;

import device.NfcDevice;

import nfc.NfcCommandTag;

import java.util.Iterator;

import org.json.JSONException;

public class DeviceInfoDialog extends AlertDialog {
    private final Context context;

    public DeviceInfoDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds the custom header that replaces the standard title.
     */
    private TextView createTitleView() {
        TextView title = new TextView(context);
        title.setTextColor(ContextCompat.getColor(context,R.color.white));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setBackgroundColor(ContextCompat.getColor(context, R.color.veldadexBlue));
        title.setPadding(25, 15, 0, 25);
        title.setText(R.string.device_info);
        return title;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AlertDialog shows a custom title view instead of the plain title text, so the header
        // from createTitleView is what appears.
        setCustomTitle(createTitleView());
        setTitle(getContext().getString(R.string.device_info));
        setCancelable(true);
        setButton(
                DialogInterface.BUTTON_POSITIVE,
                getContext().getString(R.string.ok),
                (dialog, which) -> dismissDialog(dialog, which)
        );
        TableLayout layout = new TableLayout(getContext());
        Iterator<String> i = NfcCommandTag.deviceInfo.keys();
        while (i.hasNext()) {
            // The row and both cells are created before the key is read, so a skipped key just
            // drops them.
            TableRow row = new TableRow(new ContextThemeWrapper(this.context, R.style.continerStyle));
            // Margins are dimension resources, truncated to whole pixels by the int cast.
            TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            rowParams.setMargins(
                    (int) this.context.getResources().getDimension(R.dimen.horizentalPadding),
                    (int) this.context.getResources().getDimension(R.dimen.verticalPadding),
                    (int) this.context.getResources().getDimension(R.dimen.horizentalPadding),
                    (int) this.context.getResources().getDimension(R.dimen.verticalPadding)
            );
            TextView key = new TextView(this.context, null, 0, R.style.sideTitleStyle);
            TextView value = new TextView(this.context, null, 0, R.style.sideItem);
            value.setPadding(((int) this.context.getResources().getDimension(R.dimen.float_button_margin)), 0, 0, 0);
            // next() sits before both continue statements, which is what advances the iterator; a
            // continue placed above it would loop forever on the same key.
            String jsonKey = i.next();
            try {
                NfcDevice.InfoField field = NfcDevice.InfoField.fromCode(jsonKey);
                if (field == null || field == NfcDevice.InfoField.PROTOCOL_VERSION) {
                    continue;
                }
                key.setText(field.getLabelRes());
                value.setText(String.valueOf(NfcCommandTag.deviceInfo.get(jsonKey)));

            } catch (JSONException e) {
                // A key whose value cannot be read is logged and skipped, so the dialog still
                // opens with the remaining rows.
                e.printStackTrace();
                continue;
            }
            row.addView(key);
            row.addView(value);
            row.setLayoutParams(rowParams);
            layout.addView(row);
        }
        // The view is set before super.onCreate so AlertDialog includes it when it builds its
        // layout.
        setView(layout);
        super.onCreate(savedInstanceState);
    }
}
