// Stand-in for timehop sticky-headers-recyclerview's StickyRecyclerHeadersDecoration (the served 0.4.3 is built on
// the support library): leaves room before the first item of each header group and draws the group's header there;
// the header of the first visible group sticks to the start of the list until the next group pushes it away.
// Works for vertical and horizontal linear lists.
package com.timehop.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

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

    /** Forgets the drawn headers, so they are made again from the adapter's data. */
    public void invalidateHeaders() {
        headers.clear();
    }

    /**
     * Only the orientation of a linear layout is read here, so a reversed layout is handled like a
     * normal one; the library's decoration also reads the layout manager's reverse-layout flag.
     */
    private static boolean horizontal(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
    }

    private boolean startsGroup(int position) {
        long id = adapter.getHeaderId(position);
        return id >= 0 && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    @SuppressWarnings("unchecked")
    private View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        View view = headers.get(id);
        if (view == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            view = holder.itemView;
            boolean horizontal = horizontal(parent);
            int width = horizontal ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    : View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int height = horizontal ? View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            view.measure(ViewGroup.getChildMeasureSpec(width, 0, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : params.width),
                    ViewGroup.getChildMeasureSpec(height, 0, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : params.height));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            headers.put(id, view);
        }
        return view;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() || !startsGroup(position)) return;
        View header = header(parent, position);
        if (horizontal(parent)) outRect.left = header.getMeasuredWidth();
        else outRect.top = header.getMeasuredHeight();
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean horizontal = horizontal(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()
                    || adapter.getHeaderId(position) < 0 || (i > 0 && !startsGroup(position))) continue;
            View header = header(parent, position);
            int size = horizontal ? header.getMeasuredWidth() : header.getMeasuredHeight();
            int start = (horizontal ? child.getLeft() : child.getTop()) - (startsGroup(position) ? size : 0);
            if (i == 0) {
                // the first visible group's header sticks, pushed by the next group's header
                start = Math.max(start, 0);
                for (int j = 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && nextPosition < adapter.getItemCount()
                            && startsGroup(nextPosition)) {
                        start = Math.min(start, (horizontal ? next.getLeft() : next.getTop()) - 2 * size);
                        break;
                    }
                }
            }
            canvas.save();
            canvas.translate(horizontal ? start : 0, horizontal ? 0 : start);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
