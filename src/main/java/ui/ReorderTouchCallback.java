/*
 * Lets ItemTouchHelper drag rows vertically and forwards every move to ReorderAdapter.moveItem, so
 * the adapter's list follows the drag; swiping is turned off, so onSwiped does nothing.
 */
package ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Dragging a row up or down moves it in the ReorderAdapter.
 */
public class ReorderTouchCallback extends ItemTouchHelper.SimpleCallback {
    private final ReorderAdapter adapter;

    public ReorderTouchCallback(ReorderAdapter adapter) {
        // Up and down are the drag directions; 0 as the swipe directions disables swiping.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was applied, so the drag carries on from
        // the new position.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
