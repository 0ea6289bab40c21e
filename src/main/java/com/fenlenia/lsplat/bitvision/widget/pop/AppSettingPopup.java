/*
 * A two-button confirm dialog, 300 dp wide with a 40% dim, that neither takes focus nor closes on
 * an outside touch, so only its buttons end it. As in the other popups, the views exist only after
 * createPopup(). initViews then installs a default cancel listener, which a later
 * cancelTextOnClickListener call replaces because a view keeps one click listener.
 */
package com.fenlenia.lsplat.bitvision.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenia.lsplat.bitvision.R;

/**
 * A centred pop with a title, a text and cancel/sure; cancel dismisses unless told otherwise.
 */
public class AppSettingPopup extends EasyPopup {
    private TextView titleText;
    private TextView contentText;

    public AppSettingPopup(Context context) {
        super(context);
        setContentView(R.layout.pop_app_setting,
                (int) (300 * context.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDimEnable(true);
        setFocusAndOutsideEnable(false);
        setDimValue(0.4f);
    }

    @Override
    protected void initViews(View view) {
        titleText = view.findViewById(R.id.title_text);
        contentText = view.findViewById(R.id.content_text);
        cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setContentText(String text) {
        contentText.setText(text);
    }

    public void sureTextOnClickListener(View.OnClickListener listener) {
        getView(R.id.sure).setOnClickListener(listener);
    }

    /**
     * getView is null before createPopup(), so calling this earlier throws a NullPointerException.
     */
    public void cancelTextOnClickListener(View.OnClickListener listener) {
        getView(R.id.cancel).setOnClickListener(listener);
    }
}
