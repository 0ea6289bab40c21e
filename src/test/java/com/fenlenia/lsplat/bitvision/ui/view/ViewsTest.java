/*
 * Checks three custom views on their own, built in code on a bare Activity: the horizontal scroll
 * view's edge and touch callbacks, the recycler view that swaps with an empty view, and the grid
 * view's height inside a ScrollView. Sizes are forced with exact measure specs so every expected
 * number follows from plain arithmetic.
 */
package com.fenlenia.lsplat.bitvision.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh Activity from this
     * initializer.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * EXACTLY specs fix the size whatever the layout params say, and layout at the origin runs the
     * view's layout pass, where the scroll view reports its edges.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void horizontalScrollViewReportsEdgesAndTouches() {
        MyHorizontalScrollView scroll = new MyHorizontalScrollView(activity);
        View content = new View(activity);
        // The content is 1000 px wide and the viewport 400 px, so the furthest scroll position is
        // 600.
        content.setMinimumWidth(1000);
        scroll.addView(content, new ViewGroup.LayoutParams(1000, 100));
        FrameLayout root = new FrameLayout(activity);
        root.addView(scroll);
        List<String> heard = new ArrayList<>();
        scroll.setScrollStateListener(new MyHorizontalScrollView.IScrollStateListener() {
            public void onScrollMostLeft() { heard.add("left"); }
            public void onScrollFromMostLeft() { heard.add("fromLeft"); }
            public void onScrollMostRight() { heard.add("right"); }
            public void onScrollFromMostRight() { heard.add("fromRight"); }
            public void onScrollDown() { heard.add("down"); }
            public void onScrollUp() { heard.add("up"); }
        });

        // Wider content: at the left edge, with more to scroll to on the right.
        layout(scroll, 400, 100);
        assertEquals(Arrays.asList("left", "fromRight"), heard);

        heard.clear();
        // Scrolling to 600, that is 1000 minus 400, reaches the right edge exactly, so the view
        // reports leaving the left edge and reaching the right; scrolling back to 0 reverses both.
        scroll.scrollTo(600, 0);
        assertEquals(Arrays.asList("fromLeft", "right"), heard);

        heard.clear();
        scroll.scrollTo(0, 0);
        assertEquals(Arrays.asList("left", "fromRight"), heard);

        heard.clear();
        long now = SystemClock.uptimeMillis();
        // A down and an up 10 ms later at one point produce only the touch callbacks, with no edge
        // reports, since nothing scrolls.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(Arrays.asList("down", "up"), heard);
    }

    @Test
    public void recyclerViewShowsEmptyViewOnlyWithoutItems() {
        List<String> items = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }
            public int getItemCount() {
                return items.size();
            }
        };
        FrameLayout root = new FrameLayout(activity);
        RecyclerViewForEmpty list = new RecyclerViewForEmpty(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        TextView empty = new TextView(activity);
        root.addView(list);
        root.addView(empty);
        activity.setContentView(root);

        // The empty view is set before the adapter, and setting an adapter with no items already
        // swaps it in and hides the list.
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        items.add("a");
        // A single insert notification is enough to swap the list back in; clearing and notifying
        // a full change swaps the empty view in again.
        adapter.notifyItemInserted(0);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        items.clear();
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void gridViewInsideScrollViewMeasuresAllRows() {
        ScrollView scroll = new ScrollView(activity);
        MyGridView grid = new MyGridView(activity);
        grid.setNumColumns(2);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            cells.add("cell " + i);
        }
        grid.setAdapter(new ArrayAdapter<String>(activity, 0, cells) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = new TextView(activity);
                cell.setText(getItem(position));
                // Every cell gets a fixed height of 50 px, so the grid's total height depends only
                // on its row count.
                cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return cell;
            }
        });
        // ScrollView measures its child with no height limit, so the grid's own measuring decides
        // its height; ten cells in two columns make five rows that are all expected to count, not
        // just what the 100 px viewport shows.
        scroll.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout(scroll, 400, 100);
        // Five rows of 50 px, though the scroll view shows only 100 px.
        assertEquals(250, grid.getMeasuredHeight());
    }
}
