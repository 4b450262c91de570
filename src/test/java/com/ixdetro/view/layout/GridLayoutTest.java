/*
 * Measures and lays out GridLayout at a fixed width with an unbounded height, then reads the row
 * heights and cell positions. The tests cover rounding the cell count up to whole rows, cell
 * heights taken from the aspect ratio, and a row made taller by a cell that does not follow the
 * ratio.
 */
package com.ixdetro.view.layout;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridLayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A home unit: 5 items in 3 columns take two rows of cells as tall as the ratio says. */
    @Test
    public void cellsFillWholeRowsAndFollowTheRatio() {
        GridLayout grid = new GridLayout(context, null);
        grid.reset(3);
        grid.setCellAspectRatio(0.5f);
        grid.setCellCount(5);
        // 5 cells in 3 columns round up to 2 full rows of 3, so the count becomes 6.
        assertEquals(6, grid.getCellCount());
        for (int i = 0; i < 5; i++) {
            grid.setCellAt(new View(context), i);
        }
        measure(grid, 300);
        // Width 300 over 3 columns gives cells 100 wide; ratio 0.5 makes each 100 / 0.5 = 200
        // tall, so two rows are 400.
        assertEquals(400, grid.getMeasuredHeight());
        assertEquals(200, grid.getCellAt(4).getHeight());
        // The sixth cell, which holds no item, still sits in column 3 of row 2: left 2 × 100 = 200
        // and top 200.
        assertEquals(200, grid.getCellAt(5).getLeft());
        assertEquals(200, grid.getCellAt(5).getTop());
    }

    /** A cell set not to follow the ratio makes its row as tall as its item. */
    @Test
    public void wrapCellTakesItsItemsHeight() {
        GridLayout grid = new GridLayout(context, null);
        grid.reset(2);
        grid.setCellAspectRatio(1f);
        grid.setCellCount(2);
        View tall = new View(context);
        tall.setMinimumHeight(250);
        grid.setCellAt(tall, 0, false);
        grid.setCellAt(tall, 0);
        grid.setCellAt(new View(context), 1);
        measure(grid, 200);
        // Width 200 over 2 columns at ratio 1 would give rows 100 tall, but the item's minimum of
        // 250 wins, and the other cell in that row stretches to 250 as well.
        assertEquals(250, grid.getMeasuredHeight());
        assertEquals(250, grid.getCellAt(1).getHeight());
    }

    private static void measure(View v, int width) {
        v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }
}
