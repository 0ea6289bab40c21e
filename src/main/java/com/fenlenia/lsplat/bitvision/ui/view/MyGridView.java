/*
 * A GridView that measures itself to the full height of all its rows instead of a height limited
 * by its parent.
 */
package com.fenlenia.lsplat.bitvision.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height given to the parent is replaced by a very large AT_MOST size, so GridView
        // lays out every row. The width spec is passed on unchanged.
        int expandSpec = MeasureSpec.makeMeasureSpec(268435455,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
