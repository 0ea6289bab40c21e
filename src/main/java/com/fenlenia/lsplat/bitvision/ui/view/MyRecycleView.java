/*
 * A RecyclerView with the three standard view constructors, so it can be built in code or inflated
 * from layouts with or without a style; it adds no behavior.
 */
package com.fenlenia.lsplat.bitvision.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The preview's capture strip.
 */
public class MyRecycleView extends RecyclerView {

    public MyRecycleView(Context context) {
        super(context);
    }

    public MyRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
