/*
 * Adapter that shows each item as a TextView and filters items with a case-insensitive substring
 * match on toString. The first filter run copies the current items into originalItems. Every later
 * run filters that copy, so the full list is never lost. publishResults then swaps items for the
 * result and notifies the attached view. Normal rows and drop-down rows come from the same layout,
 * and createViewFromResource fills both.
 */
package com.talnovan.nexttometro;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {

    /**
     * Guards the copies taken of items and originalItems, because Filter.performFiltering runs on
     * a worker thread while the rest of the adapter runs on the UI thread.
     */
    private final Object lock = new Object();
    private Context context;
    /**
     * The caller's list is stored as given, not copied. After the first filter it is replaced by a
     * new filtered list, and getCount, getItem and the views read from that list.
     */
    private List<T> items;
    /**
     * Null until the first filter. From then on it holds the unfiltered items and is the source
     * for every later filter, including the empty-constraint reset.
     */
    private ArrayList<T> originalItems;
    private int resourceId;
    private int dropDownResourceId;
    private LayoutInflater inflater;
    /**
     * 0 means the inflated layout root is itself the TextView.
     */
    private int textViewId = 0;
    private boolean dataChanged = true;
    private ItemFilter filter;

    /**
     * defaultResourceId is the layout for both normal and drop-down views. textViewId is the
     * TextView id inside it, and 0 means the layout root is the TextView.
     */
    public FilterableArrayAdapter(Context context, int defaultResourceId, int textViewId,
                                  List<T> items) {
        this.initialize(context, defaultResourceId, textViewId, items);

    }

    private void initialize(Context context, int defaultResourceId, int textViewId,
                            List<T> items) {
        this.context = context;
        // The inflater is fetched once here and reused for every row that cannot be recycled.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dropDownResourceId = defaultResourceId;
        this.resourceId = defaultResourceId;

        this.items = items;

        this.textViewId = textViewId;
    }

    public int getCount() {
        return this.items.size();
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return this.createViewFromResource(position, convertView, parent,
                this.dropDownResourceId);
    }

    public Filter getFilter() {
        if (this.filter == null) {
            // Created on first request and reused, so all callers share one filter.
            this.filter = new FilterableArrayAdapter.ItemFilter();
        }

        return this.filter;
    }

    public T getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when filtering moves it.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return this.createViewFromResource(position, convertView, parent, this.resourceId);
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        dataChanged = true;
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent,
                                        int resource) {
        View view = null;

        TextView textView;
        // Inflates only when there is no recycled view. A recycled view only has its text
        // replaced.
        if (convertView == null) {
            view = this.inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            if (this.textViewId == 0) {
                textView = (TextView) view;
            } else {
                textView = (TextView) view.findViewById(this.textViewId);
            }
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        T item = this.getItem(position);
        // A CharSequence is set directly so any styling spans survive. Any other item falls back
        // to toString.
        if (item instanceof CharSequence) {
            textView.setText((CharSequence) item);
        } else {
            textView.setText(item.toString());
        }

        return view;
    }

    private class ItemFilter extends Filter {
        private ItemFilter() {
        }

        protected FilterResults performFiltering(CharSequence constraint) {
            FilterableArrayAdapter.ItemFilter.FilterResults results = new FilterableArrayAdapter.ItemFilter.FilterResults();
            // Snapshot taken once, on the first filter. Later filters ignore changes made to
            // items.
            if (originalItems == null) {
                synchronized (FilterableArrayAdapter.this.lock) {
                    originalItems = new ArrayList<>(items);
                }
            }

            int count;
            if (constraint != null && constraint.length() != 0) {
                // Constraint and item text are both lowercased, so the match ignores case. For
                // example "ra" matches both "Rajiv Chowk" and "Barakhamba".
                String filterString = constraint.toString().toLowerCase();
                ArrayList<T> values;
                synchronized (FilterableArrayAdapter.this.lock) {
                    values = new ArrayList<>(originalItems);
                }

                count = values.size();
                ArrayList<T> newValues = new ArrayList<>();

                for (int i = 0; i < count; ++i) {
                    T value = values.get(i);
                    String valueText = value.toString().toLowerCase();

                    if (valueText.startsWith(filterString) || valueText.contains(filterString)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            } else {
                // A null or empty constraint restores a fresh copy of the full snapshot.
                ArrayList values;
                synchronized (FilterableArrayAdapter.this.lock) {
                    values = new ArrayList<>(originalItems);
                }

                results.values = values;
                results.count = values.size();
            }

            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list becomes the adapter's data. With zero results the view is told the
            // data is invalid instead of changed.
            items = (List) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }
    }
}
