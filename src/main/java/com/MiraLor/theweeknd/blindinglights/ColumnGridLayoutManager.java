package com.MiraLor.theweeknd.blindinglights;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * One-shot listener: it removes itself on the first layout, then recomputes the span count
     * once the view has a width.
     */
    protected final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public LayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public final void onGlobalLayout() {
            // removeOnGlobalLayoutListener exists only from API 16, so the deprecated name is used
            // below it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(
                ColumnGridLayoutManager.this.
                    computeSpanCount(ColumnGridLayoutManager.this.columnCount)
            );
        }

        private RecyclerView recyclerView;
    }

    protected WeakReference<RecyclerView> recyclerViewRef;
    /**
     * Holds the count asked for: the constructor's, or the last one a caller passed to
     * setSpanCount. The computed count is set on the grid only.
     */
    protected int columnCount;

    public ColumnGridLayoutManager(Context context, int columnCount) {
        super(context, columnCount);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference<>(recyclerView);
        // The recompute starts from the count asked for, so each attach gives the same count.
        super.setSpanCount(computeSpanCount(columnCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int columnCount) {
        super.setSpanCount(columnCount);
        this.columnCount = columnCount;
    }

    /**
     * Picks, among the given count and up to eight more, the column count whose
     * column width comes closest to the reference width split into the given
     * count. Waits for a layout pass if the view has no width yet.
     */
    protected final int computeSpanCount(int initialColumnCount) {
        RecyclerView root = recyclerViewRef.get();
        int rootWidthPixels, columnWidthPixels;
        if (root == null) {
            return initialColumnCount;
        }

        if (root.getWidth() == 0) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(
                new LayoutListener(root)
            );
            return initialColumnCount;
        }

        Context context = root.getContext();
        if (!DisplayUtils.isLandscape(context)) {
            // In portrait the requested count is kept unchanged.
            return initialColumnCount;
        }

        rootWidthPixels = root.getWidth();
        // Target width is the portrait width split into the initial count; for example, 1080 / 3 =
        // 360 px per column.
        columnWidthPixels = DisplayUtils.getPortraitWidthPixels(context) / initialColumnCount;
        int bestWidthDiff, previousWidthDiff = bestWidthDiff = Integer.MAX_VALUE;
        int bestWidthDiffCount = initialColumnCount;
        // For example, with width 1920, target 360, and an initial count of 3, the widths are 640,
        // 480, 384, 320 and 274; the best fit is 5, with a difference of 24, and the loop stops at
        // 7 once the difference starts growing again.
        for (int i = 0; i < 9; i++) {
            int thisNumberOfColumns = initialColumnCount + i;
            int thisWidth = rootWidthPixels / thisNumberOfColumns;
            int thisWidthDiff = Math.abs(thisWidth - columnWidthPixels);
            if (thisWidthDiff < bestWidthDiff) {
                bestWidthDiff = thisWidthDiff;
                bestWidthDiffCount = thisNumberOfColumns;
            }
            else {
                // The search stops as soon as the difference increases after the best one.
                if (thisWidthDiff > previousWidthDiff) {
                    break;
                }
            }

            previousWidthDiff = thisWidthDiff;
        }
        return bestWidthDiffCount;
    }
}
