/*
 * Checks a gesture against the one saved in StringCache under gesture_lock_passward. onCreate
 * flattens the grid's rows into cells. The touch listener passes each touch point to addCell,
 * which appends the 1-based index of a newly hit cell to gesture. On finger up, check compares the
 * string: a match finishes with RESULT_OK, and a miss clears the cells for another try.
 */
package com.fenlenia.lsplat.bitvision.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.base.Action;
import com.fenlenia.lsplat.bitvision.base.BaseActivity;
import com.fenlenia.lsplat.bitvision.ui.view.TitleView;
import com.longse.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the gesture: cells 1..9 of a 3x3 grid, tapped one by one or drawn in one stroke. Once
 * as many cells as the saved gesture has are chosen, they are checked against it.
 */
public class GestureLockActivity extends BaseActivity {

    /** Extra: open the main screen once the gesture is right. */
    public static final String KEY_TO_MAIN = "to_main";

    /**
     * Cells in row-major order, so index i becomes digit i + 1: on a 3x3 grid the top-left cell is
     * 1, the top-right 3 and the bottom-right 9.
     */
    private final List<View> cells = new ArrayList<>();
    /**
     * Digits of the cells chosen so far, in the order they were hit.
     */
    private final StringBuilder gesture = new StringBuilder();
    /**
     * Reused for every hit test, so move events allocate no new Rect.
     */
    private final Rect rect = new Rect();
    private ViewGroup mGrid;
    private TextView mTip;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock);
        ((TitleView) findViewById(R.id.gesture_title)).setTitle(getString(R.string.gesture_title));
        mTip = findViewById(R.id.gesture_tip);
        mGrid = findViewById(R.id.gesture_grid);
        for (int i = 0; i < mGrid.getChildCount(); i++) {
            // Each child of the grid is cast to a ViewGroup row, so the layout must nest the cells
            // exactly one level below the grid.
            ViewGroup row = (ViewGroup) mGrid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                cells.add(row.getChildAt(j));
            }
        }
        password = StringCache.getInstance().queryCache("gesture_lock_passward", "");
        mGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down, move and up events are all hit-tested, so a drawn stroke picks up each
                // cell it crosses and a tap picks one.
                addCell(event.getX(), event.getY());
                // Checking waits for finger up with at least as many digits as the saved gesture.
                // With a 4-digit saved gesture, lifting after 3 cells leaves them selected for
                // more taps.
                if (event.getAction() == MotionEvent.ACTION_UP && gesture.length() >= password.length()) {
                    check();
                }
                // Returning true keeps the move and up events of the touch coming to this
                // listener.
                return true;
            }
        });
    }

    /** Adds the cell under (x, y) of the grid, once per gesture. */
    private void addCell(float x, float y) {
        for (int i = 0; i < cells.size(); i++) {
            View cell = cells.get(i);
            cell.getDrawingRect(rect);
            // The drawing rect is in the cell's own coordinates; converting it to the grid's
            // coordinates lets it be compared with the event's x and y, which are relative to the
            // grid.
            mGrid.offsetDescendantRectToMyCoords(cell, rect);
            // isSelected marks a cell as used, so crossing it again adds no second digit.
            if (rect.contains((int) x, (int) y) && !cell.isSelected()) {
                cell.setSelected(true);
                gesture.append(i + 1);
            }
        }
    }

    private void check() {
        // Exact string compare, so order matters and extra digits fail: 12345 does not match 1234.
        if (gesture.toString().equals(password)) {
            if (getIntent().getBooleanExtra(KEY_TO_MAIN, false)) {
                Action.startMainActivity(this);
            }
            // A wrong gesture never reaches this, so a caller waiting for a result only ever sees
            // RESULT_OK from a match.
            setResult(RESULT_OK);
            finish();
            return;
        }
        mTip.setText(R.string.gesture_wrong);
        // Clears both the digits and the selected marks, so the next attempt starts from no cells.
        gesture.setLength(0);
        for (View cell : cells) {
            cell.setSelected(false);
        }
    }
}
