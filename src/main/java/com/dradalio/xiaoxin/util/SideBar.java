/*
 * A vertical strip of 27 index letters, '#' then A to Z, each drawn in an equal slice of the
 * view's height. A touch is mapped to one slice. While the finger is down or moving, that letter
 * appears in the optional hint TextView and the attached ListView jumps to the letter's section;
 * lifting or cancelling hides the hint. The list and the hint view are both optional and are set
 * after construction.
 */
package com.dradalio.xiaoxin.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条。
 * 按住或滑过一个字母时, 在提示框里显示该字母, 并让列表跳到适配器(SectionIndexer)给出的该字母的第一行。
 */
public class SideBar extends View {

	private static final char[] LETTERS = { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
			'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	private ListView listView;
	private TextView letterView;
	private Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	// 显示当前字母的提示框
	public void setTextView(TextView textView) {
		this.letterView = textView;
	}

	public void setLetterView(TextView textView) {
		setTextView(textView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base handler's result is ignored; always returning true keeps this view receiving
		// the MOVE and UP events of the same gesture.
		super.onTouchEvent(event);
		int height = getHeight();
		// Before layout the height is 0, and the slice calculation below would divide by it.
		if (height <= 0) {
			return true;
		}
		// Example: height 540 and y 110 give 110 / 540 * 27 = 5.5, index 5, letter 'E'. Dragging
		// above or below the strip gives an index out of range, clamped to the first or last
		// letter.
		int index = (int) (event.getY() / height * LETTERS.length);
		if (index < 0) {
			index = 0;
		} else if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		int action = event.getAction();
		// selectLetter runs on every MOVE event, even when the finger stays in the same slice.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			if (letterView != null) {
				letterView.setText(String.valueOf(LETTERS[index]));
				letterView.setVisibility(View.VISIBLE);
			}
			selectLetter(LETTERS[index]);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (letterView != null) {
				letterView.setVisibility(View.INVISIBLE);
			}
		}
		return true;
	}

	/**
	 * 让列表跳到该字母的第一行; 列表有 Header 时位置要加上 Header 的行数。
	 */
	private void selectLetter(char letter) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		int headers = 0;
		// A ListView with header or footer views wraps its adapter, so the indexer is looked up on
		// the wrapped adapter and the header count is added back to the position.
		if (adapter instanceof HeaderViewListAdapter) {
			headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			// The letter's char code is passed as the section number, so the adapter's
			// getPositionForSection must treat its argument as a char (65 for 'A'); -1 means no
			// row and the list stays where it is.
			int position = ((SectionIndexer) adapter).getPositionForSection(letter);
			if (position != -1) {
				listView.setSelection(position + headers);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		// Example: height 540 gives slices of 20 px, text size 14, and a first baseline at 16, 20
		// % of a slice above its bottom.
		float itemHeight = (float) height / LETTERS.length;
		paint.setColor(Color.DKGRAY);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(itemHeight * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, itemHeight * (i + 1)
					- itemHeight * 0.2f, paint);
		}
	}
}
