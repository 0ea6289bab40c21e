/*
 * A RecyclerView that shows a separate empty view instead of itself whenever its adapter has no
 * items. An AdapterDataObserver is registered on the current adapter, and every data notification
 * runs checkIfEmpty again. setAdapter moves the observer from the old adapter to the new one.
 * setEmptyView and setAdapter can be called in either order, since both run the check.
 */
package com.fenlenia.lsplat.bitvision.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewForEmpty extends RecyclerView {

    private View emptyView;
    /**
     * 观察数据源
     */
    private AdapterDataObserver observer = new AdapterDataObserver() {
        /**
         * data发生实际变化
         */
        @Override
        public void onChanged() {
            checkIfEmpty();
        }
        /**
         * 范围的数据发生变化
         * @param positionStart  要更改的第一项的位置
         * @param itemCount 要更改的项目的计数
         */
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            checkIfEmpty();
        }
        /**
         * 对数据源进行更改
         * @param positionStart 要更改的第一项的位置
         * @param itemCount 要更改的项目的计数
         * @param payload 指定的更改的可选负载。
         */
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            checkIfEmpty();
        }
        /**
         * 范围内插入了数据
         * @param positionStart 插入的第一项的位置
         * @param itemCount 插入的项目的计数
         */
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }
        /**
         * 与数据集中特定位置的项目相关联的数据已被移除。
         * @param positionStart 要更改的第一项的位置
         * @param itemCount 要更改的项目的计数
         */
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
        /**
         *层次结构中的一个数据项从一个位置移到另一个位置。
         *@param fromPosition 移动的项目之前的位置
         *@param toPosition 项目将移动的位置
         * @param itemCount要移到新位置的引用项的数量。
         */
        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            checkIfEmpty();
        }
    };
    public RecyclerViewForEmpty(Context context) {
        super(context);
    }

    public RecyclerViewForEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing until both an empty view and an adapter are set. With 0 items the empty view
     * becomes VISIBLE and this list GONE; with 3 items it is the other way round.
     */
    void checkIfEmpty() {
        if (emptyView != null && getAdapter() != null) { //数据为空时显示空视图，否则显示列表
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered first, so later changes to it no longer toggle the
        // views.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {//如果oldAdapter不为空时，取消观察者
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {//如果adapter不为空时，将数据源观察器注册到适配器，该适配器在数据集通知事件。
            adapter.registerAdapterDataObserver(observer);
        }

        // Runs after the swap so visibility matches the new adapter, or is left unchanged when the
        // adapter is null.
        checkIfEmpty();
    }

    /**
     * 设置数据为空时显示的视图
     * @param emptyView 空视图
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }
}
