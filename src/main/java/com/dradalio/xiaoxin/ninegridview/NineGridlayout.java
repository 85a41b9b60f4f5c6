/*
 * ViewGroup that shows a list of images as a grid of square CustomImageViews. setImagesData
 * rebuilds the children and computes rows and columns. onMeasure and onLayout then size each cell
 * from a third of the width, and taps report the image index to the listener.
 */
package com.dradalio.xiaoxin.ninegridview;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;

/**
 * 九宫格图片：按图片数排成 1~3 列(4 张时排成 2x2)，每格是正方形，点一格回调它的序号。
 */
public class NineGridlayout extends ViewGroup {

	public interface onNineGirdItemClickListener {
		void onItemClick(int position);
	}

	private List<Image> images;
	private onNineGirdItemClickListener listener;
	private int gap;
	private int rows;
	private int columns;

	public NineGridlayout(Context context) {
		this(context, null);
	}

	public NineGridlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The gap between cells is 4dp in pixels, for example 8px at density 2.
		gap = (int) (4 * context.getResources().getDisplayMetrics().density);
	}

	public void setonNineGirdItemClickListener(onNineGirdItemClickListener listener) {
		this.listener = listener;
	}

	public void setImagesData(List<Image> images) {
		this.images = images;
		removeAllViews();
		if (images == null || images.isEmpty()) {
			rows = columns = 0;
			requestLayout();
			return;
		}
		int n = images.size();
		// Four images give 2 columns, otherwise up to 3, and rows round up: 5 images give 3
		// columns and 2 rows, and 10 images give 4 rows, since there is no cap at nine.
		columns = n == 4 ? 2 : Math.min(n, 3);
		rows = (n + columns - 1) / columns;
		for (int i = 0; i < n; i++) {
			final int position = i;
			CustomImageView iv = new CustomImageView(getContext());
			iv.setScaleType(ScaleType.CENTER_CROP);
			iv.setClickable(true);
			iv.setImageUrl(images.get(i).getUrl());
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set before or after the
					// images.
					if (listener != null) {
						listener.onItemClick(position);
					}
				}
			});
			addView(iv);
		}
		requestLayout();
	}

	/**
	 * With width 300px and gap 8px each cell is (300 - 16) / 3 = 94px, the remainder dropped.
	 */
	private int cellSize(int width) {
		// 按 3 列算格子大小，图片少时格子不放大
		return (width - gap * 2) / 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = cellSize(width);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
		}
		// Ignores the height spec: rows of cells plus the gaps between them, so 2 rows of 94px
		// with an 8px gap give 196px, and no images give 0.
		int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cellSize(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			// Row-major placement from the top-left; with no children the loop body never runs, so
			// a columns value of 0 is never used as a divisor.
			int row = i / columns;
			int col = i % columns;
			int left = col * (cell + gap);
			int top = row * (cell + gap);
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}
}
