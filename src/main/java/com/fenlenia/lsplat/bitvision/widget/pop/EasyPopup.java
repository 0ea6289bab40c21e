/*
 * Wraps an Android PopupWindow behind a fluent builder. The setters only store options;
 * createPopup() inflates the layout, builds the window from those options and calls initViews, and
 * the show methods then place the window, dimming the host Activity first when asked. Options set
 * after createPopup() take effect only when it is called again, which inflates a new view and
 * window. The popup is its own window's dismiss listener, so onDismiss removes the dim overlay
 * before passing the event on to the caller's listener. No show method may run before
 * createPopup(), because contentView and popupWindow are still null.
 */
package com.fenlenia.lsplat.bitvision.widget.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow built step by step: set the layout and options, then createPopup(). Subclasses
 * bind their views in initViews, and may set their layout in their constructor.
 */
public class EasyPopup implements PopupWindow.OnDismissListener {

    protected Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private int layoutId;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int animationStyle;
    private boolean focusAndOutsideEnable = true;
    private boolean backgroundDimEnable;
    private float dimValue = 0.7f;
    private int dimColor = Color.BLACK;
    private ColorDrawable dimDrawable;
    private PopupWindow.OnDismissListener onDismissListener;

    public EasyPopup(Context context) {
        this.context = context;
    }

    public EasyPopup setContentView(int layoutId, int width, int height) {
        this.layoutId = layoutId;
        this.width = width;
        this.height = height;
        return this;
    }

    public EasyPopup setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    /** Whether the popup takes focus and closes on a touch outside it. */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        this.focusAndOutsideEnable = enable;
        return this;
    }

    /** Whether the screen behind is dimmed while the popup shows. */
    public EasyPopup setBackgroundDimEnable(boolean enable) {
        this.backgroundDimEnable = enable;
        return this;
    }

    public EasyPopup setDimValue(float dimValue) {
        this.dimValue = dimValue;
        return this;
    }

    public EasyPopup setDimColor(int dimColor) {
        this.dimColor = dimColor;
        return this;
    }

    public EasyPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public EasyPopup createPopup() {
        // Inflated without a parent, so the root's own layout params are dropped and the width and
        // height given to setContentView decide the window size.
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow = new PopupWindow(contentView, width, height);
        if (animationStyle != 0) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        // One flag drives both settings: false leaves the window unfocusable and not closed by
        // outside touches.
        popupWindow.setFocusable(focusAndOutsideEnable);
        popupWindow.setOutsideTouchable(focusAndOutsideEnable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(this);
        initViews(contentView);
        return this;
    }

    /** Binds the subclass's views once the content view exists. */
    protected void initViews(View view) {
    }

    public View getView(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /** Shows the popup centred on the anchor, moved by x and y. */
    public void showAtAnchorView(View anchor, int x, int y) {
        showAtAnchorView(anchor, 0, 0, x, y);
    }

    /**
     * Shows the popup next to the anchor. vertGravity: 0 centre, 1 above, 2 below, 3 align top,
     * 4 align bottom; horizGravity: 0 centre, 1 left, 2 right, 3 align left, 4 align right.
     */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        // Measured unconstrained, so w and h are the content's natural size, which can differ from
        // the window size given to setContentView.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = contentView.getMeasuredWidth();
        int h = contentView.getMeasuredHeight();
        // showAsDropDown puts the popup's top left at the anchor's bottom left.
        switch (vertGravity) {
            // Centres vertically: an anchor height of 100 and a popup height of 60 give y -= 80,
            // which puts the popup's top 20 above the anchor's top.
            case 0: y -= (anchor.getHeight() + h) / 2; break;
            case 1: y -= anchor.getHeight() + h; break;
            // Moving up by the anchor's height aligns the tops; case 2 needs no shift because the
            // drop-down position already sits below the anchor.
            case 3: y -= anchor.getHeight(); break;
            case 4: y -= h; break;
            default: break;
        }
        switch (horizGravity) {
            // Centres horizontally: an anchor width of 200 and a popup width of 120 give x += 40;
            // case 3 needs no shift because the drop-down is already left-aligned.
            case 0: x += (anchor.getWidth() - w) / 2; break;
            case 1: x -= w; break;
            case 2: x += anchor.getWidth(); break;
            case 4: x += anchor.getWidth() - w; break;
            default: break;
        }
        dim();
        popupWindow.showAsDropDown(anchor, x, y, Gravity.NO_GRAVITY);
    }

    public void showAsDropDown(View anchor) {
        dim();
        popupWindow.showAsDropDown(anchor);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        dim();
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // dim() sets dimDrawable only when context is an Activity, so the cast below holds;
        // clearing the field lets the next show dim again.
        if (dimDrawable != null) {
            ((Activity) context).getWindow().getDecorView().getOverlay().remove(dimDrawable);
            dimDrawable = null;
        }
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    private void dim() {
        // Returns early when dimming is off, when a dim is already on (so repeated shows do not
        // stack overlays) or when there is no Activity window to cover.
        if (!backgroundDimEnable || dimDrawable != null || !(context instanceof Activity)) {
            return;
        }
        View decor = ((Activity) context).getWindow().getDecorView();
        dimDrawable = new ColorDrawable(dimColor);
        dimDrawable.setBounds(0, 0, decor.getWidth(), decor.getHeight());
        // A dimValue of 0.4 gives alpha 102 of 255, and the default 0.7 gives 178 after
        // truncation.
        dimDrawable.setAlpha((int) (255 * dimValue));
        decor.getOverlay().add(dimDrawable);
    }
}
