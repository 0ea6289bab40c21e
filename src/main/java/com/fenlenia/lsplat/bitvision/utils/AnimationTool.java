package com.fenlenia.lsplat.bitvision.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenlenia.lsplat.bitvision.R;

public class AnimationTool {

    /** Shrinks the view to scale and moves it up by dist (300 ms). */
    public static void zoomIn(View view, float scale, int dist) {
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight());
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, "translationY", 0.0f, -dist))
                .with(ObjectAnimator.ofFloat(view, "scaleX", 1.0f, scale))
                .with(ObjectAnimator.ofFloat(view, "scaleY", 1.0f, scale));
        set.setDuration(300);
        set.start();
    }

    /** Brings a view shrunk by zoomIn back to its size and place. */
    public static void zoomOut(View view, float scale) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0))
                .with(ObjectAnimator.ofFloat(view, "scaleX", scale, 1.0f))
                .with(ObjectAnimator.ofFloat(view, "scaleY", scale, 1.0f));
        set.setDuration(300);
        set.start();
    }

    /** Slides the view in from the bottom. */
    public static void BottomIn(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
    }

    /** Slides the view out to the bottom and hides it when the slide ends. */
    public static void BottomOut(Context context, final View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
