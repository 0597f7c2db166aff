/*
 * Shows every item of a ListAdapter in one horizontal row inside a HorizontalScrollView.
 * setAdapter moves the observer from the old adapter to the new one and rebuilds the row. Each
 * change the adapter reports rebuilds it again through fill(), which drops all child views and
 * asks the adapter for a fresh view per position.
 */
package edu.lannerel.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

// Lays out an adapter's views side by side, each as tall as the list, and scrolls them horizontally
public class HorizontalListView extends HorizontalScrollView {
    /**
     * The single child that a HorizontalScrollView allows; all item views live inside it.
     */
    private LinearLayout container;
    private ListAdapter adapter;
    /**
     * One observer serves every adapter, so unregistering it from the previous adapter stops that
     * adapter's changes from rebuilding this row.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter listAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = listAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    private void fill() {
        // There is no view recycling: a null convertView makes the adapter build every item anew
        // on each change, so the cost grows with the item count.
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, container),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
