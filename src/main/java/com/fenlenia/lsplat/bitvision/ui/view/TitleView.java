package com.fenlenia.lsplat.bitvision.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlenia.lsplat.bitvision.R;

/**
 * A screen's title bar: a title and a left (back) button, hidden until it gets a click listener
 * or setStatus shows it.
 */
public class TitleView extends RelativeLayout {

    private final TextView title;
    private final ImageView left;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
        title = findViewById(R.id.title_text);
        left = findViewById(R.id.title_left);
        if (getBackground() == null) {
            setBackgroundResource(R.color.title_bg);
        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** Visibility of the left button (View.VISIBLE = 0, GONE, INVISIBLE). */
    public void setStatus(int status) {
        left.setVisibility(status);
    }

    public void setTitleLeftDrawable(int resId) {
        left.setImageResource(resId);
    }

    public void setLeftButtonOnClickListener(View.OnClickListener listener) {
        left.setOnClickListener(listener);
        left.setVisibility(VISIBLE);
    }
}
