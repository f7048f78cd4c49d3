/*
 * Wraps a ListView in a FrameLayout so the list's header can be stretched by dragging down at the
 * top. Zoom stays off until setHeaderLayoutParams gives the header a positive rest height. From
 * then on, dispatchTouchEvent notes the finger's Y on DOWN and grows the header on each downward
 * MOVE while the list is at its top. It resets the header on UP or CANCEL. Every scroll callback
 * also reports isAtTop() to an optional SwipeLayoutEnableScrollListener.
 */
package com.xz.xsd.common.utils.pulltozoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 带可缩放头部的列表：布局里写在本控件内的子View作为列表的第0行(头部)，没有时用一个空头部，
 * 所以列表项的position从1开始，头部行不可点选。在顶部下拉时头部随手指拉高，松手复原。
 */
public class PullToZoomListViewSuperEx extends FrameLayout implements AbsListView.OnScrollListener {
    /**
     * A 200 px header can grow to at most 300 px.
     */
    private static final float MAX_ZOOM = 1.5f;

    private final ListView listView;
    private View headerView;
    /**
     * The header's rest height. It stays 0 until setHeaderLayoutParams, and while it is 0 touches
     * are not tracked.
     */
    private int headerHeight;
    /**
     * -1 means no drag is in progress.
     */
    private float lastY = -1;
    private SwipeLayoutEnableScrollListener swipeScrollListener;

    public PullToZoomListViewSuperEx(Context context) {
        this(context, null);
    }

    public PullToZoomListViewSuperEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added in the constructor, so the list is child 0 and the children inflated from the
        // layout come after it.
        listView = new ListView(context);
        listView.setOnScrollListener(this);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 布局中的子View移入列表作为头部
        View header = getChildCount() > 1 ? getChildAt(1) : new View(getContext());
        removeView(header);
        headerView = header;
        // zoomHeader casts these params to AbsListView.LayoutParams, so the header needs that
        // type.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headerView, null, false);
    }

    public ListView getPullRootView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setSwipeScrollListener(SwipeLayoutEnableScrollListener listener) {
        this.swipeScrollListener = listener;
    }

    /**
     * Must be called after inflation, because headerView is null before then. The height must be
     * in pixels, since MATCH_PARENT (-1) or WRAP_CONTENT (-2) leaves headerHeight at or below 0
     * and zoom stays off.
     */
    public void setHeaderLayoutParams(AbsListView.LayoutParams layoutParams) {
        headerHeight = layoutParams.height;
        headerView.setLayoutParams(layoutParams);
    }

    /**
     * An empty list counts as being at the top.
     */
    private boolean isAtTop() {
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (swipeScrollListener != null) {
            // Fires on every scroll callback, not only when the answer changes.
            swipeScrollListener.swipeScrollEnable(isAtTop());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (headerHeight > 0) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 在顶部下拉：头部按下拉距离拉高，最多拉到1.5倍
                    if (lastY >= 0 && isAtTop() && ev.getY() > lastY) {
                        // Half the drag distance, measured from the DOWN point, is added. With
                        // headerHeight 200, an 80 px drag gives 240, and a 300 px drag gives 350,
                        // capped to 300.
                        zoomHeader(Math.min(headerHeight + (int) ((ev.getY() - lastY) / 2),
                                (int) (headerHeight * MAX_ZOOM)));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastY = -1;
                    // Snaps back at once, with no animation.
                    zoomHeader(headerHeight);
                    break;
                default:
                    break;
            }
        }
        // The event still reaches the list, so scrolling and clicks go on while the header zooms.
        return super.dispatchTouchEvent(ev);
    }

    private void zoomHeader(int height) {
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
        // Avoids a relayout on every MOVE when the height is unchanged.
        if (params.height != height) {
            params.height = height;
            headerView.setLayoutParams(params);
        }
    }
}
