/*
 * Handles swipe gestures on the tag list, adding entries to or removing them from the whitelist,
 * and paints the swipe background and label. getSwipeDirs limits which way each row can move per
 * tab. onSwiped applies the change through DeviceListAdapter unless the whitelist is full.
 * onChildDraw draws a coloured rounded strip with an add or remove label behind the moving row.
 * The outcome depends on the selected tab of tabLayout and on the whitelist capacity of
 * NfcActivity.currentSession.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.activities.NfcActivity;
import de.veldadex.nfcconfigurator.tools.DeviceListAdapter;

import app.deviceid.TagEntry;

import java.util.EnumSet;
import java.util.Locale;

import toast.ToastHelper;

public class WhiteListSwipeCallback extends ItemTouchHelper.SimpleCallback {

    Context context;
    DeviceListAdapter deviceManager;
    TabLayout tabLayout;
    Paint textPaint;
    Paint whiteListPaint;
    Paint itemPaint;
    /**
     * Paints and dimensions are built lazily on the first swipe draw and stay unset until then.
     */
    boolean paintsReady;
    private float elementSpacing;
    private float cornerRadius;

    public WhiteListSwipeCallback(Context context, DeviceListAdapter deviceManager, TabLayout tabLayout) {
        // Zero drag directions and both horizontal swipe directions; getSwipeDirs narrows these
        // per row.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.context = context;
        this.deviceManager = deviceManager;
        this.tabLayout = tabLayout;

    }

    private void initPaints() {

        float textSize = context.getResources().getDimension(R.dimen.elementTextSize);
        elementSpacing = context.getResources().getDimension(R.dimen.element_difference);
        cornerRadius = context.getResources().getDimension(R.dimen.radius_of_element_background);
        textPaint = new Paint();
        whiteListPaint = new Paint();
        itemPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        whiteListPaint.setStyle(Paint.Style.FILL);
        itemPaint.setStyle(Paint.Style.FILL);

        whiteListPaint.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.whiteListitemBackgroundColorShadow));
        itemPaint.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.itemBackgroundColorShadow));

        this.paintsReady = true;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // The drag flags are zero, so drags are not started and no reordering happens.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        // The position from getAdapterPosition() indexes getVisibleItems, so both must list items in the same
        // order.
        int adapterPosition = viewHolder.getAdapterPosition();

        TagEntry elementAtPosition = deviceManager.getVisibleItems().get(adapterPosition);


        // A non-whitelisted entry cannot be added once whitelistCount reaches capacity; e.g. with
        // capacity 10 and count 10, the row is reset and the full message shows 10. Whitelisted
        // entries can still be swiped off.
        if (!elementAtPosition.getSources().contains(TagEntry.TagSource.WHITE_LIST) && deviceManager.whitelistCount >= NfcActivity.currentSession.getWhitelistCapacity()) {
            deviceManager.resetItem(adapterPosition);
            ToastHelper.normal(context, String.format(Locale.US, context.getString(R.string.whitelist_full), NfcActivity.currentSession.getWhitelistCapacity())).show();
        } else {

            // Tab 0 whitelists on a right swipe and removes on a left swipe, tab 1 always removes,
            // and tab 2 mirrors tab 0. Other tabs change nothing here but still reach the removal
            // and refresh below.
            if (tabLayout.getSelectedTabPosition() == 0) {

                deviceManager.setWhitelisted(elementAtPosition, direction == ItemTouchHelper.RIGHT);

            } else if (tabLayout.getSelectedTabPosition() == 1) {

                deviceManager.setWhitelisted(elementAtPosition, false);

            } else if (tabLayout.getSelectedTabPosition() == 2) {

                deviceManager.setWhitelisted(elementAtPosition, direction == ItemTouchHelper.LEFT);

            }
            // removeItem is called for every tab. Tab 1 then also drops the entry from the visible
            // list; other tabs refresh the same position instead.
            deviceManager.removeItem(adapterPosition);

            if (tabLayout.getSelectedTabPosition() == 1) {
                deviceManager.getVisibleItems().remove(adapterPosition);
            } else {
                deviceManager.refreshItem(adapterPosition);
            }

        }
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Tabs 0 and 2 allow only the direction that toggles the current state, mirrored between
        // them; other tabs defer to super.getSwipeDirs.
        TagEntry recyclerViewItem = deviceManager.getVisibleItems().get(viewHolder.getAdapterPosition());
        if (tabLayout.getSelectedTabPosition() == 0) {
            if (recyclerViewItem.getSources().contains(TagEntry.TagSource.WHITE_LIST)) {
                return ItemTouchHelper.LEFT;
            } else {
                return ItemTouchHelper.RIGHT;
            }

        } else if (tabLayout.getSelectedTabPosition() == 2) {
            if (recyclerViewItem.getSources().contains(TagEntry.TagSource.WHITE_LIST)) {
                return ItemTouchHelper.RIGHT;
            } else {
                return ItemTouchHelper.LEFT;
            }
        } else {
            return super.getSwipeDirs(recyclerView, viewHolder);
        }
    }


    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Other action states return before super.onChildDraw, so this callback draws nothing for
        // them.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            return;
        }
        View itemView = viewHolder.itemView;
        int adapterPosition = viewHolder.getAdapterPosition();
        // A holder being removed can report NO_POSITION, which is not an index into the visible
        // list.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }

        TagEntry elementAtPosition = deviceManager.getVisibleItems().get(adapterPosition);
        String text = context.getString(elementAtPosition.getSources().contains(TagEntry.TagSource.WHITE_LIST) ? R.string.remove_from_whiteList : R.string.add_to_whitlist);

        if (!this.paintsReady) {
            initPaints();
        }
        // Centres the label vertically: ascent is negative and descent positive, so subtracting
        // half their sum moves the baseline below the row centre. For example, ascent -30 and
        // descent 8 give an offset of +11.
        float textY = (itemView.getTop() + (itemView.getHeight() / 2)) - ((textPaint.descent() + textPaint.ascent()) / 2);

        // With a full whitelist the swipe is limited to half the item width
        if (!elementAtPosition.getSources().contains(TagEntry.TagSource.WHITE_LIST) && deviceManager.whitelistCount >= NfcActivity.currentSession.getWhitelistCapacity()) {
            // The clamped dX is also passed to super.onChildDraw below, so the row moves at most half its
            // width.
            float halfWidth = itemView.getWidth() / 2f;
            if (dX > halfWidth) {
                dX = halfWidth;
            } else if (dX < -halfWidth) {
                dX = -halfWidth;
            }
        }
        float textX;

        // A right swipe draws from the row's left edge to 15 px past dX, with the text at the left
        // edge. Otherwise the strip runs from 15 px before the shifted right edge to the original
        // right edge. For example, with left 0, right 1000 and dX -300, the strip spans 685 to
        // 1000 and the text starts at 710.
        if (dX > 0) {
            // The top is inset by elementSpacing; whitelisted entries use the whitelist colour,
            // others the item colour.
            c.drawRoundRect(itemView.getLeft(), itemView.getTop() + elementSpacing, dX + 15, itemView.getBottom(), cornerRadius, cornerRadius, elementAtPosition.getSources().contains(TagEntry.TagSource.WHITE_LIST) ? whiteListPaint : itemPaint);
            textX = itemView.getLeft();
        } else {

            c.drawRoundRect(itemView.getRight() + dX - 15, itemView.getTop() + elementSpacing, itemView.getRight(), itemView.getBottom(), cornerRadius, cornerRadius, elementAtPosition.getSources().contains(TagEntry.TagSource.WHITE_LIST) ? whiteListPaint : itemPaint);
            textX = itemView.getRight() + dX;
        }

        c.drawText(text, textX + 10f, textY, this.textPaint);
        // Background and text are drawn before super.onChildDraw, so the row is drawn over them.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
