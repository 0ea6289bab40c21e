package com.fenlenia.lsplat.bitvision.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.fenlenia.lsplat.bitvision.ui.adapter.PreviewRecycleAdapter;

/**
 * Swiping a capture up or down off the horizontal strip asks the adapter's listener to delete it;
 * the item stays until the delete is confirmed.
 */
public class SimpleItemTouchCallback extends ItemTouchHelper.Callback {
    private final PreviewRecycleAdapter adapter;

    public SimpleItemTouchCallback(PreviewRecycleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // The swiped view is put back; it leaves when the 2061 delete succeeds.
        adapter.notifyItemChanged(position);
        if (adapter.getOnItemListener() != null) {
            adapter.getOnItemListener().swipeDelete(adapter.getData(), position);
        }
    }
}
