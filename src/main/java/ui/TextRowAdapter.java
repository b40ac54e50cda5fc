/*
 * Base for adapters whose rows are single TextViews: onCreateViewHolder inflates the platform's
 * one-line list item into a plain ViewHolder, so subclasses only bind text and count their items.
 */
package ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose rows are one line of text each.
 */
abstract class TextRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static TextView inflateRow(ViewGroup parent) {
        return (TextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(inflateRow(parent)) {
        };
    }
}
