/*
 * Lays adapter items out left to right and scrolls them with drags and flings. Every item becomes
 * a child at once, and only the view at the same index is offered for reuse. Children are measured
 * at their natural width, and onLayout places them side by side and computes maxScrollX for
 * clamping. Touches pass through a GestureDetector first; once a drag starts,
 * onInterceptTouchEvent takes the gesture from the children, and an ACTION_UP without a drag that
 * reaches onTouchEvent becomes an item click by hit-testing child bounds.
 */
package com.android.fanrui.charschool.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：把 adapter 的每一项排成一行，手指拖动/甩动横向滚动，
 * 点在没有自己处理点击的项上时回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    /**
     * True once a drag begins in the current gesture; reset on each ACTION_DOWN.
     */
    private boolean scrolling;
    /**
     * The largest allowed scrollX, set in onLayout; 0 when all items fit.
     */
    private int maxScrollX;

    /**
     * Any change in the adapter's data rebuilds the children.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }

        @Override
        public void onInvalidated() {
            fillChildren();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling in progress.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrolling = true;
                // Stops parents, such as a vertical scroller, from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is positive when the finger moves left, which raises scrollX, clamped
                // to 0..maxScrollX; scrollX 90 plus 20 with a maximum of 100 gives 100.
                scrollTo(Math.max(0, Math.min(maxScrollX, getScrollX() + (int) distanceX)), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // velocityX is negated because a leftward fling has a negative velocity but must
                // raise scrollX. computeScroll advances the fling within 0..maxScrollX.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
                invalidate();
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter is unregistered, so its changes no longer rebuild this view.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Children are dropped here; onMeasure rebuilds them from the new adapter.
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * 按 adapter 重建子项，旧的子项作为 convertView 复用
     */
    private void fillChildren() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child at the same index is offered as convertView.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = adapter.getView(i, old, this);
            // When the adapter returns a different view, it replaces the old one at the same
            // index.
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // The default wraps the width and fills the height, since onMeasure reads
                    // lp.width and lp.height.
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, i, lp, true);
            }
        }
        // Removes leftover children when the adapter shrank; going from 5 items to 3 removes
        // indexes 3 and 4.
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(count));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 子项在第一次测量时才建，调用方在 setAdapter 之后对 adapter 的设置（如选中项）也能显示出来
        if (getChildCount() == 0 && adapter != null && adapter.getCount() > 0) {
            fillChildren();
        }
        // Each child is measured with an unspecified width, so it takes its natural width; its
        // height follows this view's spec minus the padding.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int padding = getPaddingTop() + getPaddingBottom();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            child.measure(getChildMeasureSpec(unspecified, 0, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, padding, lp.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The height is the tallest child plus the vertical padding, limited by the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(maxHeight + padding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child starts where the previous one ended, at the top padding.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // The maximum scroll is the content width minus the view width: items totalling 500 with
        // no padding in a view 300 wide give 200.
        maxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
        // Pulls back when the content shrank below the current scroll position.
        if (getScrollX() > maxScrollX) {
            scrollTo(maxScrollX, 0);
        }
    }

    @Override
    public void computeScroll() {
        // Advances the fling on each frame until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scrolling = false;
        }
        // The detector sees every event before the children do, so a drag is caught even while a
        // child handles the touch.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 开始拖动后把事件从子项收回来
        return scrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached when no child consumed the touch or after interception; a drag in the same
        // gesture suppresses the click.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !scrolling) {
            // Adding scrollX turns the touch x into the coordinates the children were laid out in.
            float x = ev.getX() + getScrollX();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight()) {
                    performItemClick(child, i, adapter.getItemId(i));
                    break;
                }
            }
        }
        // Returning true keeps the rest of a gesture that began here arriving at this view.
        return true;
    }

    @Override
    public View getSelectedView() {
        // Selection is not supported: there is no selected view, and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
