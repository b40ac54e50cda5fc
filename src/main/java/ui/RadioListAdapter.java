/*
 * Builds one flat list of Row entries from four sections plus two action rows, and rebuilds it
 * whenever the data or the search key changes. A radio can sit in several sections, for example
 * both the favourites and all radios. Each row's kind picks its label, typeface and click listener
 * in onBindViewHolder. The Filter only computes a normalized search key; publishResults stores it,
 * rebuilds the rows and redraws.
 */
package ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerex.bgradio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import radio.RadioSource;
import utils.AppUtils;

/**
 * The search panel's list: the favourites (a long click on their header reorders them), the own
 * radios (a click edits one) with a row that adds one, the recommended radios when asked for,
 * and all radios with a row that suggests a new one. The filter keeps the radios whose search
 * key holds the normalized text.
 */
public class RadioListAdapter extends TextRowAdapter
        implements Filterable {
    /**
     * Kinds 0 to 5 double as indexes into LABELS, so headers and action rows get their text from
     * there. RADIO and OWN rows show the radio's name instead.
     */
    private static final int FAVOURITES = 0, OWN_RADIOS = 1, RECOMMENDED = 2, ALL_RADIOS = 3,
            ADD = 4, SUGGEST = 5, RADIO = 6, OWN = 7;
    private static final int[] LABELS = {R.string.favourites, R.string.own_radios, R.string.recommended,
            R.string.all_radios, R.string.add_radio, R.string.suggest_radio};

    private final List<RadioSource> favourites = new ArrayList<>();
    private final List<RadioSource> own = new ArrayList<>();
    private final List<RadioSource> recommended = new ArrayList<>();
    /**
     * A copy of the given list, so adding or removing own radios leaves the caller's list
     * unchanged.
     */
    private final List<RadioSource> all;
    private final List<Row> rows = new ArrayList<>();
    private final View.OnClickListener click, suggest, add, edit;
    private final View.OnLongClickListener reorder;
    private final boolean showRecommended;
    /**
     * Starts empty, and contains("") is true, so every radio is shown until a search is made.
     */
    private String searchKey = "";

    public RadioListAdapter(Context context, List<RadioSource> radios, View.OnClickListener click,
                            View.OnClickListener suggest, View.OnClickListener add,
                            View.OnClickListener edit, View.OnLongClickListener reorder,
                            boolean showRecommended) {
        this.all = new ArrayList<>(radios);
        this.click = click;
        this.suggest = suggest;
        this.add = add;
        this.edit = edit;
        this.reorder = reorder;
        this.showRecommended = showRecommended;
        // The three flags are checked separately, so one radio can join several sections.
        for (RadioSource radio : radios) {
            if (radio.isFavourite()) {
                favourites.add(radio);
            }
            if (radio.isOwn()) {
                own.add(radio);
            }
            if (radio.isRecommended()) {
                recommended.add(radio);
            }
        }
        // Favourites and recommended radios are sorted once here. Radios added later are appended
        // unsorted.
        Collections.sort(favourites, RadioSource.favouriteComparator());
        Collections.sort(recommended, RadioSource.recommendedPositionComparator());
        buildRows();
    }

    /**
     * A row's view holder, the tag of its view; it carries the radio of a radio row.
     */
    public static class RadioViewHolder extends RecyclerView.ViewHolder {
        private RadioSource radio;

        RadioViewHolder(View view) {
            super(view);
            view.setTag(this);
        }

        public RadioSource getRadio() {
            return radio;
        }
    }

    private static class Row {
        private final int kind;
        private final RadioSource radio;

        Row(int kind, RadioSource radio) {
            this.kind = kind;
            this.radio = radio;
        }
    }

    private void buildRows() {
        // The order here is the order on screen: favourites, own radios, the add row, recommended
        // radios when enabled, all radios, then the suggest row.
        rows.clear();
        addSection(FAVOURITES, RADIO, favourites);
        addSection(OWN_RADIOS, OWN, own);
        rows.add(new Row(ADD, null));
        if (showRecommended) {
            addSection(RECOMMENDED, RADIO, recommended);
        }
        addSection(ALL_RADIOS, RADIO, all);
        rows.add(new Row(SUGGEST, null));
    }

    private void addSection(int header, int kind, List<RadioSource> radios) {
        // A header is added even when none of its radios match the search.
        rows.add(new Row(header, null));
        for (RadioSource radio : radios) {
            if (radio.getSearchKey().contains(searchKey)) {
                rows.add(new Row(kind, radio));
            }
        }
    }

    /**
     * buildRows is called here, but notifyDataSetChanged is not.
     */
    public void addOwnRadio(Context context, RadioSource radio) {
        own.add(radio);
        all.add(radio);
        buildRows();
    }

    public void removeOwnRadio(RadioSource radio) {
        own.remove(radio);
        all.remove(radio);
        // A removed own radio also leaves the favourites, so no row is left pointing at it.
        favourites.remove(radio);
        buildRows();
    }

    public void addFavourite(Context context, RadioSource radio) {
        favourites.add(radio);
        buildRows();
    }

    public void removeFavourite(RadioSource radio) {
        favourites.remove(radio);
        buildRows();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RadioViewHolder(inflateRow(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Row row = rows.get(position);
        ((RadioViewHolder) holder).radio = row.radio;
        TextView view = (TextView) holder.itemView;
        view.setText(row.radio != null ? row.radio.getName() : view.getContext().getString(LABELS[row.kind]));
        // Kinds up to ALL_RADIOS are the four section headers, and they are bold.
        view.setTypeface(row.kind <= ALL_RADIOS ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Indexed by kind: headers get no click, ADD and SUGGEST get their actions, RADIO rows
        // play and OWN rows edit.
        View.OnClickListener[] listeners = {null, null, null, null, add, suggest, click, edit};
        view.setOnClickListener(listeners[row.kind]);
        // Only the favourites header gets a long click, which starts reordering. Every other row
        // clears its old one.
        view.setOnLongClickListener(row.kind == FAVOURITES ? reorder : null);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Lowercases and then normalizes the text, the same way the radios' search keys
                // are built, so "Radio" searches as "radio".
                results.values = AppUtils.normalize(constraint.toString().toLowerCase());
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                searchKey = (String) results.values;
                // The rows are rebuilt on the UI thread, where publishResults runs, so the list is
                // never changed during a layout.
                buildRows();
                notifyDataSetChanged();
            }
        };
    }
}
