/*
 * Places adapter items in pages of rows by columns equal cells, each page one padded view width
 * wide, with pages side by side from left to right. The only state is offsetX, the scroll position
 * in pixels from the start of the first page. Both onLayoutChildren and scrollHorizontallyBy
 * adjust that offset and then call fill, which rebuilds the attached children for it. Item i sits
 * on page i / (rows * columns), and its row and column come from i % (rows * columns), filled row
 * by row.
 */
package edu.jalnevan.student.weiget.show;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lays items out in pages of rows x columns equal cells, filled row by row, with the pages side
 * by side; the list scrolls horizontally from the first page to the last.
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {
    private final int rows;
    private final int columns;
    /**
     * Kept across layouts, so a relayout stays on the current page; 0 shows the first page and
     * maxOffset() the last.
     */
    private int offsetX;

    public HorizontalPageLayoutManager(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The pre-layout pass does nothing here, so item changes get no predictive animation; the
        // real pass that follows does the layout.
        if (state.isPreLayout()) {
            return;
        }
        // After items are removed or the view shrinks, the old offset can lie past the last page;
        // pulling it back keeps the last page in view.
        offsetX = Math.min(offsetX, maxOffset());
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamped to the range 0 to maxOffset(). For example, with a pageWidth of 1000, two pages,
        // offsetX 950 and dx 100, the target is 1000 and moved is 50.
        int target = Math.max(0, Math.min(maxOffset(), offsetX + dx));
        int moved = target - offsetX;
        offsetX = target;
        fill(recycler);
        // Returns the distance actually moved, which is smaller than dx at either end, so
        // RecyclerView can tell the scroll reached an edge.
        return moved;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int maxOffset() {
        int perPage = rows * columns;
        // Ceiling division: 13 items at 2 x 3 = 6 per page gives 3 pages, so the offset can reach
        // 2 * pageWidth; with no items the result is 0.
        int pages = (getItemCount() + perPage - 1) / perPage;
        return Math.max(0, (pages - 1) * pageWidth());
    }

    /**
     * Attaches the items whose cells are in view at the current offset and recycles the rest.
     */
    private void fill(RecyclerView.Recycler recycler) {
        // Every child goes to scrap first. getViewForPosition takes the visible ones back from it,
        // and whatever is left is recycled at the end.
        detachAndScrapAttachedViews(recycler);
        int perPage = rows * columns;
        int pageWidth = pageWidth();
        // Integer division, so any leftover pixels stay empty at the right of each page.
        int cellWidth = pageWidth / columns;
        int cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / rows;
        Rect insets = new Rect();
        for (int i = 0; i < getItemCount(); i++) {
            int index = i % perPage;
            // Example with 2 x 3 cells: item 8 is on page 1 at index 2, which is row 0, column 2,
            // so left = paddingLeft + pageWidth + 2 * cellWidth - offsetX.
            int left = getPaddingLeft() + (i / perPage) * pageWidth + (index % columns) * cellWidth - offsetX;
            // Cells that overlap the full view width, padding included, are attached. The loop
            // still visits every item, so cost grows with the item count.
            if (left + cellWidth <= 0 || left >= getWidth()) {
                continue;
            }
            int top = getPaddingTop() + (index / columns) * cellHeight;
            View child = recycler.getViewForPosition(i);
            addView(child);
            // The decoration insets come out of the cell. The child is measured to the cell minus
            // the insets, and layoutDecorated places it so that the child plus its decorations
            // fill the cell exactly.
            calculateItemDecorationsForChild(child, insets);
            child.measure(View.MeasureSpec.makeMeasureSpec(cellWidth - insets.left - insets.right, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(cellHeight - insets.top - insets.bottom, View.MeasureSpec.EXACTLY));
            layoutDecorated(child, left, top, left + cellWidth, top + cellHeight);
        }
        // The list is copied first because recycleView removes each holder from the scrap list
        // being iterated.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
