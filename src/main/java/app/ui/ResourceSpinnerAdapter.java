/*
 * Spinner adapter whose items stand for string resource ids. ArrayAdapter writes each item's
 * toString into the row, and both view methods parse that text back into an int and replace it
 * with the resource string.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.veldadex.nfcconfigurator.R;

import java.util.List;

public class ResourceSpinnerAdapter<T> extends ArrayAdapter<T> {
    final Context context;

    public ResourceSpinnerAdapter(Context context, List<T> values) {
        super(context, R.layout.spinner_item, values);
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        // Item text must be a decimal integer naming a string resource; the parsed value goes
        // straight to getString.
        int res = Integer.parseInt(textView.getText().toString());
        textView.setText(context.getString(res));
        return textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        String text = textView.getText().toString();

        int res;
        try {
            res = Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return textView;
        }

        textView.setText(context.getString(res));

        return textView;
    }
}
