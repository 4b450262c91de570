package com.ixdetro.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A grid of equal-width cells in a fixed number of columns. Each cell is a frame that holds one
 * item view; a cell's height follows the cell aspect ratio (width / height), or, for a cell set
 * not to, the height of its item. A row is as tall as its tallest cell. The cell count is rounded
 * up to whole rows, so the last row's spare cells keep their space (and show nothing).
 */
public class GridLayout extends ViewGroup {

    private int mColumns = 1;

    private float mAspectRatio = 1f;

    /** Cells whose height is their item's rather than the ratio's. */
    private final SparseBooleanArray mWrapCells = new SparseBooleanArray();

    private int[] mRowHeights = new int[0];

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empties the grid and sets its number of columns.
     */
    public void reset(int columns) {
        removeAllViews();
        mWrapCells.clear();
        mColumns = Math.max(1, columns);
        requestLayout();
    }

    /**
     * Cell width divided by cell height: 0.5 makes cells twice as tall as wide.
     */
    public void setCellAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * Makes room for count cells, rounded up to whole rows: 5 in 3 columns makes 6 cells.
     */
    public void setCellCount(int count) {
        int rows = (count + mColumns - 1) / mColumns;
        int cells = rows * mColumns;
        while (getChildCount() > cells) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < cells) {
            addView(new FrameLayout(getContext()));
        }
    }

    public int getCellCount() {
        return getChildCount();
    }

    public View getCellAt(int index) {
        return getChildAt(index);
    }

    /**
     * Puts the view in cell index, in place of what was there; the cell keeps its height rule.
     */
    public void setCellAt(View view, int index) {
        setCellAt(view, index, !mWrapCells.get(index));
    }

    /**
     * Puts the view in cell index; with fitRatio false the cell takes the view's own height
     * instead of the aspect ratio's.
     */
    public void setCellAt(View view, int index, boolean fitRatio) {
        FrameLayout cell = (FrameLayout) getChildAt(index);
        mWrapCells.put(index, !fitRatio);
        if (view.getParent() != cell) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            cell.removeAllViews();
            cell.addView(view);
        }
        view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                fitRatio ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT));
        cell.setVisibility(View.VISIBLE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellW = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / mColumns);
        int ratioH = mAspectRatio > 0 ? Math.round(cellW / mAspectRatio) : cellW;
        int cellWSpec = MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY);
        int rows = (getChildCount() + mColumns - 1) / mColumns;
        mRowHeights = new int[rows];
        int height = getPaddingTop() + getPaddingBottom();
        for (int row = 0; row < rows; row++) {
            int rowH = 0;
            for (int i = row * mColumns; i < Math.min(getChildCount(), (row + 1) * mColumns); i++) {
                View cell = getChildAt(i);
                if (mWrapCells.get(i)) {
                    cell.measure(cellWSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    rowH = Math.max(rowH, cell.getMeasuredHeight());
                } else {
                    rowH = Math.max(rowH, ratioH);
                }
            }
            int rowHSpec = MeasureSpec.makeMeasureSpec(rowH, MeasureSpec.EXACTLY);
            for (int i = row * mColumns; i < Math.min(getChildCount(), (row + 1) * mColumns); i++) {
                getChildAt(i).measure(cellWSpec, rowHSpec);
            }
            mRowHeights[row] = rowH;
            height += rowH;
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        for (int row = 0; row < mRowHeights.length; row++) {
            for (int i = row * mColumns; i < Math.min(getChildCount(), (row + 1) * mColumns); i++) {
                View cell = getChildAt(i);
                int left = getPaddingLeft() + (i - row * mColumns) * cell.getMeasuredWidth();
                cell.layout(left, top, left + cell.getMeasuredWidth(), top + cell.getMeasuredHeight());
            }
            top += mRowHeights[row];
        }
    }
}
