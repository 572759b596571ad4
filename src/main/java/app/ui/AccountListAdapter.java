/*
 * Adapter for a list of at most four account entries, each shown as an index and a name. The
 * accounts field is the very list given to ArrayAdapter, so changes made through it appear once
 * notifyDataSetChanged runs. Delete buttons lead through a confirmation dialog to removeAccount,
 * addAccount inserts a new entry at a chosen slot, setAccounts reloads and sorts by index, and
 * toAccountList packs the entries into a TagList.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import de.veldadex.nfcconfigurator.R;

import device.config.TagList;
import device.config.IndexedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AccountListAdapter extends ArrayAdapter<IndexedName> {
    /**
     * Mutate this list in place and never reassign it, or the adapter keeps showing the old list.
     */
    List<IndexedName> accounts;
    /**
     * These three hold the row most recently bound in getView; each call overwrites them.
     */
    ImageButton deleteButton;
    TextView indexView;
    TextView userView;
    public AccountListAdapter(Context context, ArrayList<IndexedName> accounts) {
        super(context, R.layout.swan2_account_layout, accounts);
        this.accounts = accounts;
    }

    private void onDeleteClicked(int position, View view) {
        showDeleteDialog(position);
    }

    private static int compareByIndex(IndexedName account1, IndexedName account2) {
        return Integer.compare(account1.getIndex(), account2.getIndex());
    }

    private void removeAccount(int position, DialogInterface dialog, int which) {
        dialog.dismiss();
        accounts.remove(position);
        notifyDataSetChanged();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows a read-only copy of the row with its delete button hidden; only the positive button
     * removes the entry, at the position captured when the dialog opened.
     */
    private void showDeleteDialog(int position) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppTheme_DialogStyle);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.swan2_account_layout, null);

        TextView indexView = view.findViewById(R.id.cred_index);
        TextView userView = view.findViewById(R.id.cred_user);
        ImageButton deleteButton = view.findViewById(R.id.cred_delete);

        indexView.setText(String.valueOf(accounts.get(position).getIndex()));
        userView.setText(accounts.get(position).getName());
        deleteButton.setVisibility(View.GONE);

        dialogBuilder.setView(view);
        dialogBuilder.setTitle(R.string.del_cred_dialog_title);

        dialogBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> removeAccount(position, dialog, which));
        dialogBuilder.setNegativeButton(R.string.mCancel, (dialog, which) -> dismissDialog(dialog, which));

        AlertDialog d = dialogBuilder.create();
        d.show();
    }

    public void addAccount(String name, String pass) {
        if (accounts.size() >= 4) {
            return;
        }
        // Scans for a slot number no index uses; after a match the reset to 0 is followed by i++,
        // so the rescan starts at element 1. Example with indices 1, 2, 4: element 0 moves slot to
        // 2, element 1 moves it to 3, nothing matches 3, so slot is 3.
        int slot = 1;
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getIndex() == slot) {
                slot += 1;
                i = 0;
            }
        }
        IndexedName newEntry = new IndexedName(slot, name, pass);
        // With the list sorted, inserting at slot - 1 keeps index order: slot 3 goes to position
        // 2, giving 1, 2, 3, 4.
        accounts.add(slot - 1, newEntry);
        notifyDataSetChanged();
    }

    public TagList toAccountList() {
        IndexedName[] adapterAccounts = new IndexedName[getCount()];
        for(int i = 0; i < accounts.size(); i++) {
            adapterAccounts[i] = accounts.get(i);
        }
        return new TagList(adapterAccounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if(v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.swan2_account_layout, parent, false);
        }

        indexView = v.findViewById(R.id.cred_index);
        userView = v.findViewById(R.id.cred_user);
        deleteButton = v.findViewById(R.id.cred_delete);

        indexView.setText(String.valueOf(accounts.get(position).getIndex()));
        userView.setText(accounts.get(position).getName());
        // The lambda captures this row's position, so a recycled view gets a fresh listener for
        // its new position.
        deleteButton.setOnClickListener(view -> onDeleteClicked(position, view));
        return v;
    }

    public void setAccounts(IndexedName[] newAccounts) {
        accounts.clear();
        accounts.addAll(Arrays.asList(newAccounts));
        Collections.sort(accounts, (o1, o2) -> compareByIndex(o1, o2));
    }
}
