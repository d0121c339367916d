package com.selretro.library;

/**
 * Auto-generated file. Stores references to all defined resource objects so
 * that they may be accessed from constant space.
 * 
 * @hide
 */
public final class R
{
	public static final class styleable
	{
		/**
		 * <p>
		 * Attributes that can be used with a StaggeredGridView. Included
		 * attributes:
		 * <ul>
		 * <li>{@link #StaggeredGridView_drawSelectorOnTop
		 * com.selretro.library:drawSelectorOnTop}</li>
		 * <li>{@link #StaggeredGridView_numColumns
		 * com.selretro.library:numColumns}</li>
		 * </ul>
		 * </p>
		 * 
		 * @see #StaggeredGridView_drawSelectorOnTop
		 * @see #StaggeredGridView_numColumns
		 */
		public static final int[] StaggeredGridView =
		{ 0x7f01006f, 0x7f010070 };

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.selretro.library.R.attr#drawSelectorOnTop}
		 * attribute's value can be found in the
		 * {@link #StaggeredGridView} array.
		 * <p>
		 * Whether to draw selector on top
		 * <p>
		 * May be a boolean value, such as <code>"true"</code> or
		 * <code>"false"</code>.
		 * 
		 * @attr name com.selretro.library:drawSelectorOnTop
		 */
		public static final int StaggeredGridView_drawSelectorOnTop = 0;

		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.selretro.library.R.attr#numColumns}
		 * attribute's value can be found in the {@link #StaggeredGridView}
		 * array.
		 * <p>
		 * Defines how many columns to show
		 * <p>
		 * May be an integer value, such as "<code>100</code>".
		 * 
		 * @attr name com.selretro.library:numColumns
		 */
		public static final int StaggeredGridView_numColumns = 1;
	};

	public static final class attr
	{
		/**
		 * Whether to draw selector on top
		 * <p>
		 * May be a boolean value, such as <code>"true"</code> or
		 * <code>"false"</code>.
		 * 
		 * @attr name com.selretro.library:drawSelectorOnTop
		 */
		public static final int drawSelectorOnTop = 0x7f01006f;

		/**
		 * Defines how many columns to show
		 * <p>
		 * May be an integer value, such as "<code>100</code>".
		 * 
		 * @attr name com.selretro.library:numColumns
		 */
		public static final int numColumns = 0x7f010070;
	};
}
