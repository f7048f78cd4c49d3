/*
 * PullToZoomListViewSuperEx calls it on every scroll with isAtTop().
 */
package com.xz.xsd.common.utils.pulltozoom;

/**
 * 列表是否滚动到顶部的回调：到顶部时才允许下拉刷新
 */
public interface SwipeLayoutEnableScrollListener {
    void swipeScrollEnable(boolean enable);
}
