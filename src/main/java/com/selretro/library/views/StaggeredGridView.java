/*
 * Lays out adapter item views as a staggered grid inside a scroll view. An inner Grid view group
 * holds one child per adapter item, then the footer last. On every measure pass, each item goes
 * into whichever column is shortest at that moment. fill rebuilds all of Grid's children when the
 * adapter is set or its observer reports a change, and it creates new views each time because it
 * passes null as the recycled view. On each scroll the view checks whether the viewport bottom has
 * reached the grid's bottom, and it calls the load-more listener only when that first becomes
 * true.
 */
package com.selretro.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.selretro.library.R;

/**
 * A vertically scrolling grid of numColumns columns. Each adapter item goes into the currently
 * shortest column, in adapter order, and an optional footer spans the width below them all.
 */
public class StaggeredGridView extends ScrollView {

	public interface OnLoadmoreListener {
		void onLoadmore();
	}

	/**
	 * The scroll view's single child; every item and the footer are children of this, not of the
	 * scroll view.
	 */
	private final Grid grid;
	private final int columns;
	/** Read for layout compatibility; a ScrollView has no selector to draw. */
	private final boolean drawSelectorOnTop;
	private int itemMargin;
	private ListAdapter adapter;
	private View footer;
	private OnLoadmoreListener onLoadmoreListener;
	/**
	 * The at-bottom state from the previous scroll event, so onLoadmore fires once on the change
	 * from false to true, not on each scroll while at the bottom.
	 */
	private boolean atEnd;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
		// Defaults to 2 and is clamped to at least 1, which keeps the division in onMeasure and
		// the column loops valid.
		columns = Math.max(1, a.getInt(R.styleable.StaggeredGridView_numColumns, 2));
		drawSelectorOnTop = a.getBoolean(R.styleable.StaggeredGridView_drawSelectorOnTop, false);
		a.recycle();
		grid = new Grid(context);
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setItemMargin(int px) {
		itemMargin = px;
		// Only the grid needs a new layout, because itemMargin is read in Grid.onMeasure.
		grid.requestLayout();
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering first means a replaced adapter no longer triggers fill on this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	public void setFooterView(View view) {
		if (footer != null) {
			// Removing the old footer keeps at most one; onMeasure treats the last child as the
			// footer whenever footer is non-null.
			grid.removeView(footer);
		}
		footer = view;
		if (footer != null) {
			grid.addView(footer);
		}
	}

	public void setOnLoadmoreListener(OnLoadmoreListener listener) {
		onLoadmoreListener = listener;
	}

	/** Rebuilds every item view from the adapter; the footer stays last. */
	private void fill() {
		grid.removeAllViews();
		// A null adapter leaves only the footer; null as the recycled view means each fill gets
		// brand-new item views.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			grid.addView(adapter.getView(i, null, grid));
		}
		// Adding the footer after the items keeps it last, which onMeasure relies on when it sets
		// aside index count-1 for it.
		if (footer != null) {
			grid.addView(footer);
		}
	}

	/** Calls the listener once each time the scroll reaches the bottom. */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The left side is the bottom of the visible area in content coordinates. Example: t=700,
		// height 600, no padding gives 1300, which is at the end when the grid's bottom is 1300 or
		// less.
		boolean end = t + getHeight() - getPaddingBottom() >= grid.getBottom();
		if (end && !atEnd && onLoadmoreListener != null) {
			onLoadmoreListener.onLoadmore();
		}
		atEnd = end;
	}

	/** The scrolled content: items at column width, then the footer at full width. */
	private class Grid extends ViewGroup {

		private int[] lefts = new int[0];
		private int[] tops = new int[0];

		Grid(Context context) {
			super(context);
		}

		@Override
		protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
			return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The columns share the width left after columns+1 margins, counting both outer edges.
			// Example: width 1000, margin 10, 2 columns gives (1000-30)/2 = 485, with columns at
			// left 10 and 505. The result is clamped to 0 when the margins exceed the width.
			int columnWidth = Math.max(0, (width - itemMargin * (columns + 1)) / columns);
			int[] heights = new int[columns];
			// Each column starts one margin down, so the first row gets a top margin.
			java.util.Arrays.fill(heights, itemMargin);
			int count = getChildCount();
			// The footer, when set, is the last child and is placed separately below.
			int items = footer != null ? count - 1 : count;
			lefts = new int[count];
			tops = new int[count];
			for (int i = 0; i < items; i++) {
				// The strict < sends ties to the lower column. Heights {300,300} pick column 0;
				// heights {300,200} pick column 1.
				int col = 0;
				for (int c = 1; c < columns; c++) {
					if (heights[c] < heights[col]) {
						col = c;
					}
				}
				View child = getChildAt(i);
				measureCell(child, columnWidth);
				lefts[i] = itemMargin + col * (columnWidth + itemMargin);
				tops[i] = heights[col];
				// Each item pushes its column down by its height plus one margin, so each column's
				// total already includes a trailing margin.
				heights[col] += child.getMeasuredHeight() + itemMargin;
			}
			int bottom = 0;
			for (int h : heights) {
				bottom = Math.max(bottom, h);
			}
			// The footer is measured at the full width and placed below the tallest column; its
			// left stays 0 from the fresh array.
			if (footer != null) {
				measureCell(footer, width);
				tops[items] = bottom;
				bottom += footer.getMeasuredHeight();
			}
			setMeasuredDimension(width, bottom);
		}

		private void measureCell(View child, int width) {
			// A fixed layout height is measured exactly; the negative WRAP_CONTENT or MATCH_PARENT
			// values leave the height unbounded so the child takes its natural height.
			int height = child.getLayoutParams().height;
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					height >= 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// The lefts.length bound skips children added since the last measure, which have no
			// position yet.
			for (int i = 0; i < getChildCount() && i < lefts.length; i++) {
				View child = getChildAt(i);
				child.layout(lefts[i], tops[i], lefts[i] + child.getMeasuredWidth(),
						tops[i] + child.getMeasuredHeight());
			}
		}
	}
}
