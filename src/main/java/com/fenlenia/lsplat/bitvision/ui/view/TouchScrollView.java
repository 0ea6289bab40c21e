package com.fenlenia.lsplat.bitvision.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The login screen's scroll view. While the flag is set the screen has shifted its content up
 * by hand (the keyboard is open), so the view must not also scroll a focused field into view.
 */
public class TouchScrollView extends ScrollView {

    private boolean flag;

    public TouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return flag ? 0 : super.computeScrollDeltaToGetChildRectOnScreen(rect);
    }
}
