// Stand-in for recyclerviewfastscroll's FastScroller (not served): called members only.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A vertical scroll thumb beside a RecyclerView. Dragging it scrolls the list to the same
 * proportion; while dragging a bubble shows the section title when the adapter provides one.
 */
public class FastScroller extends FrameLayout {

    private final View handle;
    private final TextView bubble;
    private RecyclerView recyclerView;
    private int handleColor = 0xFF888888;
    private boolean dragging;

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = new View(context);
        addView(handle, new LayoutParams(dp(6), dp(40), Gravity.END | Gravity.TOP));
        bubble = new TextView(context);
        bubble.setVisibility(GONE);
        bubble.setPadding(dp(8), dp(4), dp(8), dp(4));
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        applyColor();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (!dragging) {
                    int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                    float proportion = range <= 0 ? 0f : rv.computeVerticalScrollOffset() / (float) range;
                    placeHandle(proportion);
                }
            }
        });
    }

    public void setHandleColor(int color) {
        handleColor = color;
        applyColor();
    }

    private void applyColor() {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dp(3));
        shape.setColor(handleColor);
        handle.setBackground(shape);
        GradientDrawable bubbleShape = new GradientDrawable();
        bubbleShape.setCornerRadius(dp(12));
        bubbleShape.setColor(handleColor);
        // The bubble takes the handle colour too, unlike the library, which sets it separately
        // with setBubbleColor.
        bubble.setBackground(bubbleShape);
    }

    private void placeHandle(float proportion) {
        // Vertical only here; the library can also scroll horizontally.
        float travel = Math.max(0, getHeight() - handle.getHeight());
        handle.setY(travel * proportion);
        bubble.setY(Math.max(0, handle.getY() - bubble.getHeight()));
        bubble.setX(Math.max(0, handle.getX() - bubble.getWidth() - dp(8)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN && event.getX() < handle.getX() - dp(16)) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            dragging = true;
            float proportion = Math.max(0f, Math.min(1f, event.getY() / Math.max(1, getHeight())));
            placeHandle(proportion);
            int count = recyclerView.getAdapter().getItemCount();
            int position = Math.min(count - 1, (int) (proportion * count));
            if (position >= 0) {
                recyclerView.scrollToPosition(position);
                if (recyclerView.getAdapter() instanceof SectionTitleProvider) {
                    String title = ((SectionTitleProvider) recyclerView.getAdapter()).getSectionTitle(position);
                    bubble.setText(title);
                    bubble.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
                }
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            bubble.setVisibility(GONE);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
