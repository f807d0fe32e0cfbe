// Stand-in for header-decor's StickyHeaderDecoration (not served): called members only.
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a header above the first row of each group and keeps the current group's header pinned
 * at the top of the list, pushed up by the next header as it arrives.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    public static final long NO_HEADER_ID = -1L;

    private final Map<Long, RecyclerView.ViewHolder> headerCache = new HashMap<>();
    @SuppressWarnings("rawtypes")
    private final StickyHeaderAdapter adapter;

    @SuppressWarnings("rawtypes")
    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    public void clearHeaderCache() {
        headerCache.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int headerHeight = 0;
        if (position != RecyclerView.NO_POSITION && hasHeader(position) && startsGroup(position)) {
            headerHeight = getHeader(parent, position).itemView.getHeight();
        }
        outRect.set(0, headerHeight, 0, 0);
    }

    private boolean hasHeader(int position) {
        return adapter.getHeaderId(position) != NO_HEADER_ID;
    }

    private boolean startsGroup(int position) {
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long key = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headerCache.get(key);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            View header = holder.itemView;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), headerWidth(header));
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), headerHeight(header));
            header.measure(childWidth, childHeight);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            // Before the list is laid out its width is 0: measure again next time.
            if (parent.getWidth() > 0) {
                headerCache.put(key, holder);
            }
        }
        return holder;
    }

    private static int headerWidth(View header) {
        return header.getLayoutParams() != null ? header.getLayoutParams().width : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private static int headerHeight(View header) {
        return header.getLayoutParams() != null ? header.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        long previousId = NO_HEADER_ID;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !hasHeader(position)) {
                continue;
            }
            long id = adapter.getHeaderId(position);
            if (id == previousId) {
                continue;
            }
            previousId = id;
            // The first visible row always shows its header; later rows only when they start a group.
            if (i != 0 && !startsGroup(position)) {
                continue;
            }
            View header = getHeader(parent, position).itemView;
            int top = headerTop(parent, child, header, position, i);
            canvas.save();
            canvas.translate(child.getLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private int headerTop(RecyclerView parent, View child, View header, int position, int layoutPosition) {
        int height = header.getHeight();
        int top = (int) child.getY() - height;
        if (layoutPosition == 0) {
            // Pinned: stays at the top unless the next group's first row pushes it up.
            top = Math.max(0, top);
            long id = adapter.getHeaderId(position);
            for (int i = 1; i < parent.getChildCount(); i++) {
                View next = parent.getChildAt(i);
                int nextPosition = parent.getChildAdapterPosition(next);
                if (nextPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(nextPosition) != id) {
                    int nextHeaderTop = (int) next.getY() - getHeader(parent, nextPosition).itemView.getHeight();
                    if (nextHeaderTop < height) {
                        top = nextHeaderTop - height;
                    }
                    break;
                }
            }
        }
        return top;
    }
}
