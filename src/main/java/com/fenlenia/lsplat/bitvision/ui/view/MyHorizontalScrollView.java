/*
 * A HorizontalScrollView that tells an IScrollStateListener when its content reaches or leaves the
 * left and right edges, and when a touch goes down or up. Edge state is reported after every
 * layout in prepare and after every scroll in onScrollChanged. Both read the first child, so a
 * listener should only be set when there is a child at index 0. It also asks its parent not to
 * intercept touches, which keeps horizontal drags inside this view.
 */
package com.fenlenia.lsplat.bitvision.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * @description 可以监听滚动到边缘以及按下、抬起的HorizontalScrollView
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    /**
     * Nothing is reported while this is null.
     */
    private IScrollStateListener scrollStateListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        prepare();
    }

    /*report the initial edge state to the listener*/
    private void prepare() {
        if (scrollStateListener != null) {
            View child = getChildAt(0);
            if (child.getLeft() >= 0) {
                scrollStateListener.onScrollMostLeft();
            }
            if (child.getLeft() < 0) {
                scrollStateListener.onScrollFromMostLeft();
            }
            if (child.getRight() <= getWidth()) {
                scrollStateListener.onScrollMostRight();
            }
            if (child.getRight() > getWidth()) {
                scrollStateListener.onScrollFromMostRight();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Called for every intercepted event, so ancestors cannot take over a gesture that passes
        // through this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollStateListener != null) {

            // 滚动到最左边
            if (l == 0) {
                scrollStateListener.onScrollMostLeft();
            } else if (oldl == 0) {
                scrollStateListener.onScrollFromMostLeft();
            }

            // The largest scroll offset. For a child 1000 wide in a view 400 wide it is 600, so l
            // equal to 600 gives MostRight, and moving from 600 to 590 gives FromMostRight once.
            int scrollW = getChildAt(0).getWidth() - getWidth();
            // 滚动到最右边
            if (l >= scrollW) {
                scrollStateListener.onScrollMostRight();
            }
            if (oldl >= scrollW && l < scrollW) {
                scrollStateListener.onScrollFromMostRight();
            }

        }
    }

    public void setScrollStateListener(IScrollStateListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    public interface IScrollStateListener {
        void onScrollMostLeft();

        void onScrollFromMostLeft();

        void onScrollMostRight();

        void onScrollFromMostRight();

        void onScrollDown();

        void onScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Only raw ACTION_DOWN and ACTION_UP are reported. ACTION_CANCEL and pointer events give
        // no callback. The event is then dispatched as normal.
        if (scrollStateListener != null) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrollStateListener.onScrollDown();
                    break;
                case MotionEvent.ACTION_UP:
                    scrollStateListener.onScrollUp();
                    break;
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }
}
