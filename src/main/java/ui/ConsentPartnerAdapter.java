/*
 * Shows each partner's name as a text row, and a click on the row opens the partner's privacy link
 * in a VIEW activity.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad partners by name; a click opens the partner's privacy link.
 */
public class ConsentPartnerAdapter extends TextRowAdapter {
    private final Context context;
    /**
     * Starts empty, so the list shows nothing until setItems is called.
     */
    private List<Pair<String, String>> items = new ArrayList<>();

    public ConsentPartnerAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Pair<String, String>> items) {
        this.items = items;
        // Redraws every row, because the whole list is replaced.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // In each pair, first is the shown name and second is the link.
        Pair<String, String> partner = items.get(position);
        ((TextView) holder.itemView).setText(partner.first);
        // The listener is set again on each bind, because a recycled view still holds the listener
        // of its previous partner.
        holder.itemView.setOnClickListener(view -> context.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(partner.second))));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
