/*
 * Connects drag and swipe gestures on the recent-search list to RecentAdapter: vertical drags
 * reorder entries and horizontal swipes delete them.
 */
package com.talnovan.nexttometro.adapters;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class RecentSwipeCallback extends ItemTouchHelper.SimpleCallback {
    private RecentAdapter adapter;

    public RecentSwipeCallback(RecentAdapter adapter) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        adapter.removeItem(viewHolder.getAdapterPosition());

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the
        // drag.
        return true;

    }
}
