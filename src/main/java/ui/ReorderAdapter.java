/*
 * Holds the favourites for the reorder dialog and shows each one as a text row through
 * TextRowAdapter. ReorderTouchCallback calls moveItem during a drag, which edits the passed-in
 * list in place, so getItems returns that same list in the new order.
 */
package ui;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import radio.RadioSource;

/**
 * The favourites in the reorder dialog, in the order shown.
 */
public class ReorderAdapter extends TextRowAdapter {
    private final List<RadioSource> items;

    public ReorderAdapter(List<RadioSource> items) {
        this.items = items;
    }

    public List<RadioSource> getItems() {
        return items;
    }

    void moveItem(int from, int to) {
        // Removing and then inserting at the target index matches what notifyItemMoved reports:
        // moving 0 to 2 in [A,B,C] removes A, leaving [B,C], then gives [B,C,A].
        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
