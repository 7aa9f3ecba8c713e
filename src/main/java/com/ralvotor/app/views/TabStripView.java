/*
 * Draws a selection underline and a full-width bottom border beneath the child tab views. Callers
 * push the selected index and scroll offset through setScrollPosition. onDraw then slides the
 * underline between the current and next tab and blends their colors by that offset. Indicator
 * colors come from a custom TabColorizer when one is set, otherwise from an internal palette that
 * cycles through its colors by position.
 */
package com.ralvotor.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvotor.app.views.SlidingTabLayout.TabColorizer;

class TabStripView extends LinearLayout {

	private final int bottomBorderThickness;
	private final Paint bottomBorderPaint;
	private final int bottomBorderColor;

	private final int indicatorThickness;
	private final Paint indicatorPaint;

	private final ColorPalette defaultColorizer;

	private TabColorizer customColorizer;

	private int selectedPosition;
	private float selectionOffset;

	TabStripView(Context context) {
		this(context, null);
	}

	/**
	 * ratio weighs color1 and the remainder weighs color2: with ratio 0.25, each channel is a
	 * quarter of color1 plus three quarters of color2. The result is always fully opaque.
	 */
	private static int blendColors(int color1, int color2, float ratio) {
		final float inverseRatio = 1f - ratio;
		float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
		float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
		return Color.rgb((int) r, (int) g, (int) b);
	}

	private static int withAlpha(int color, byte alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	void setScrollPosition(int position, float positionOffset) {
		selectedPosition = position;
		selectionOffset = positionOffset;
		invalidate();
	}

	void setCustomColorizer(TabColorizer customColorizer) {
		this.customColorizer = customColorizer;
		invalidate();
	}

	/**
	 * Dropping the custom colorizer makes onDraw use these palette colors again.
	 */
	void setSelectedIndicatorColors(int... colors) {
		// Make sure that the custom colorizer is removed
		customColorizer = null;
		defaultColorizer.setColors(colors);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int height = getHeight();
		final int childCount = getChildCount();
		final TabColorizer tabColorizer = customColorizer != null ? customColorizer : defaultColorizer;

		// Thick colored underline below the current selection
		if (childCount > 0) {
			View selectedTitle = getChildAt(selectedPosition);
			int selectedLeft = selectedTitle.getLeft();
			int selectedRight = selectedTitle.getRight();
			int color = tabColorizer.getIndicatorColor(selectedPosition);

			// Applies only mid-scroll with a tab to the right. Offset 0.5 between a tab spanning
			// 0-100 and one spanning 100-200 draws the underline from 50 to 150.
			if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
				int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
				if (color != nextColor) {
					// The next color is weighted by the offset, so the blend moves toward it as
					// scrolling proceeds.
					color = blendColors(nextColor, color, selectionOffset);
				}

				// Draw the selection partway between the tabs
				View nextTitle = getChildAt(selectedPosition + 1);
				selectedLeft = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * selectedLeft);
				selectedRight = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset)
				        * selectedRight);
			}

			indicatorPaint.setColor(color);

			canvas.drawRect(selectedLeft, height - indicatorThickness, selectedRight, height, indicatorPaint);
		}

		// Thin underline along the entire bottom edge
		canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
	}

	TabStripView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout, as a ViewGroup, skips onDraw by default; this enables it so the underline
		// is drawn.
		setWillNotDraw(false);

		final float density = getResources().getDisplayMetrics().density;

		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
		final int themeForegroundColor = outValue.data;

		// Alpha 0x26 is 38 of 255, so the border is a faint version of the theme foreground color.
		final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
		bottomBorderColor = withAlpha(themeForegroundColor, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

		defaultColorizer = new ColorPalette();
		defaultColorizer.setColors(0xFF33B5E5);


		bottomBorderThickness = (int) (0 * density);
		bottomBorderPaint = new Paint();
		bottomBorderPaint.setColor(bottomBorderColor);

		// Three density-independent pixels converted to pixels.
		indicatorThickness = (int) (3 * density);
		indicatorPaint = new Paint();
	}

	private static class ColorPalette implements TabColorizer {

		private int[] colors;

		@Override
		public final int getIndicatorColor(int position) {
			// Indices wrap: with two colors, position 3 uses colors[1].
			return colors[position % colors.length];
		}

		void setColors(int... colors) {
			this.colors = colors;
		}
	}
}
