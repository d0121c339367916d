/*
 * Lays out five items of heights 100, 50, 30, 40 and 10 in a 200 by 400 grid with 10-pixel margins
 * and checks each item's left, top and width. The expected places show two columns 85 wide, (200 −
 * 3 × 10) / 2, at left 10 and 105, each item going to the column whose next top is lowest.
 */
package com.selretro.library.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The grid's column placement. */
@RunWith(RobolectricTestRunner.class)
public class StaggeredGridViewTest {

	@Test
	public void itemsGoToTheShortestColumnInOrder() {
		Context context = RuntimeEnvironment.getApplication();
		StaggeredGridView grid = new StaggeredGridView(context, null);
		grid.setItemMargin(10);
		List<View> items = new ArrayList<>();
		for (int height : new int[] {100, 50, 30, 40, 10}) {
			View item = new View(context);
			item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			items.add(item);
		}
		grid.setAdapter(new ArrayAdapter<View>(context, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The adapter hands back the prebuilt views, so their places can be read after
				// layout.
				return getItem(position);
			}
		});
		grid.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		grid.layout(0, 0, 200, 400);
		StringBuilder places = new StringBuilder();
		for (View item : items) {
			places.append(item.getLeft()).append(',').append(item.getTop()).append(',').append(item.getWidth()).append(' ');
		}
		// Trace: 100 goes to column 0 at top 10, next top 120; 50 to column 1 at 10, next 70; 30
		// at 70, next 110; 40 at 110 since 110 < 120, next 160; 10 back to column 0 at 120.
		assertEquals("10,10,85 105,10,85 105,70,85 105,110,85 10,120,85 ", places.toString());
	}
}
