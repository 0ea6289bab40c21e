/*
 * A small wrap-content popup with an image, a hint and a time text, which the caller updates
 * through its setters and which does not dim the screen. It takes no focus and is not closed by
 * outside touches, so only dismiss() closes it.
 */
package com.fenlenia.lsplat.bitvision.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenia.lsplat.bitvision.R;

/**
 * Shown while the talk button is held: a microphone, a hint and the time talked.
 */
public class TalkPopup extends EasyPopup {
    private ImageView talkImage;
    private TextView talkTip;
    private TextView talkTime;

    public TalkPopup(Context context) {
        super(context);
        setContentView(R.layout.pop_talk, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusAndOutsideEnable(false);
    }

    @Override
    protected void initViews(View view) {
        talkImage = view.findViewById(R.id.talk_image);
        talkTip = view.findViewById(R.id.talk_tip);
        talkTime = view.findViewById(R.id.talk_time);
    }

    /**
     * Like every setter here, this needs createPopup() first, because initViews binds the views.
     */
    public void setTalkImage(int resId) {
        talkImage.setImageResource(resId);
    }

    public void setTalkTip(String text) {
        talkTip.setText(text);
    }

    public void setTalkTime(String text) {
        talkTime.setText(text);
    }
}
