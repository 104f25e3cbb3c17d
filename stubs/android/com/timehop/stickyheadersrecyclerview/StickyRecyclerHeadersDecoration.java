// Stand-in for timehop sticky-headers-recyclerview's StickyRecyclerHeadersDecoration (the served 0.4.3 is built on the
// support library, not androidx). For each item shown it draws the header of the item's group over the item's start
// edge (top, or left in a horizontal list), once per group: at the group's first item, or at the first item on screen
// for the group scrolled in from the start.
package com.timehop.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    @SuppressWarnings("rawtypes")
    private final StickyRecyclerHeadersAdapter adapter;
    private final Map<Long, View> headers = new HashMap<>();

    @SuppressWarnings("rawtypes")
    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    /** Forgets the headers made so far, so they are made again from the adapter's data. */
    public void invalidateHeaders() {
        headers.clear();
    }

    @SuppressWarnings("unchecked")
    private View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        View view = headers.get(id);
        if (view == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            view = holder.itemView;
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            headers.put(id, view);
        }
        return view;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        boolean horizontal = manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
        // a group whose first item is shown gets its header there, any other group at its first item shown
        Map<Long, View> at = new HashMap<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) continue;
            long id = adapter.getHeaderId(position);
            if (id < 0) continue;
            if (!at.containsKey(id) || position == 0 || adapter.getHeaderId(position - 1) != id) at.put(id, child);
        }
        for (Map.Entry<Long, View> entry : at.entrySet()) {
            View child = entry.getValue();
            View header = header(parent, parent.getChildAdapterPosition(child));
            canvas.save();
            canvas.translate(horizontal ? child.getLeft() : 0, horizontal ? 0 : child.getTop());
            header.draw(canvas);
            canvas.restore();
        }
    }
}
