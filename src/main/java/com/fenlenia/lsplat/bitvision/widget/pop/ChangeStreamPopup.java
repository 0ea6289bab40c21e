/*
 * A menu of three stream choices whose width is copied from the given layout params, with listener
 * setters that return this for chaining. The options are fixed at construction. allowed holds the
 * three flags in the order hd, bd, fluent, matching the ids array in initViews, and current is
 * compared with each choice's label text.
 */
package com.fenlenia.lsplat.bitvision.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenia.lsplat.bitvision.R;

/**
 * The stream choice (HD, BD, fluent) as wide as a bottom button. A choice the player cannot give
 * is disabled; the one named by current is marked.
 */
public class ChangeStreamPopup extends EasyPopup {
    private final String current;
    private final boolean[] allowed;

    public ChangeStreamPopup(Context context, ViewGroup.LayoutParams lp, String current, boolean hdOk, boolean bdOk, boolean fluOk) {
        super(context);
        this.current = current;
        this.allowed = new boolean[]{hdOk, bdOk, fluOk};
        setContentView(R.layout.pop_change_stream, lp.width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initViews(View view) {
        int[] ids = {R.id.hd_resolution, R.id.bd_resolution, R.id.flu_resolution};
        for (int i = 0; i < ids.length; i++) {
            TextView choice = view.findViewById(ids[i]);
            // The match is exact on the layout's label text, so a current that differs in case or
            // spacing marks nothing.
            boolean marked = choice.getText().toString().equals(current);
            choice.setEnabled(allowed[i]);
            choice.setSelected(marked);
            // Grey for a disabled choice wins over red for the marked one; for example, bdOk false
            // with current equal to the BD label gives grey.
            choice.setTextColor(!allowed[i] ? 0xFFBDBDBD : marked ? 0xFFE53935 : 0xFF212121);
        }
    }

    public ChangeStreamPopup hdTextOnClickListener(View.OnClickListener listener) {
        getView(R.id.hd_resolution).setOnClickListener(listener);
        return this;
    }

    public ChangeStreamPopup bdTextOnClickListener(View.OnClickListener listener) {
        getView(R.id.bd_resolution).setOnClickListener(listener);
        return this;
    }

    public ChangeStreamPopup fluTextOnClickListener(View.OnClickListener listener) {
        getView(R.id.flu_resolution).setOnClickListener(listener);
        return this;
    }
}
