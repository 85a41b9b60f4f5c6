/*
 * Horizontal strip with one equally wide avatar for each icon path. rebuild() recreates every
 * child from adapter.icons, and choose() records selectedIndex and dims all the other children. A
 * tap on a different avatar selects it, then notifies the change listener, then starts the change
 * animation. A tap on the avatar that is already selected only reports a gallery click.
 */
package com.selravan.kids.extra.chooseterminalgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selravan.kids.R;

import java.util.List;

/**
 * 侧边菜单中横排的终端头像，点一个即选中它
 */
public class ChooseTerminalGallery extends LinearLayout {
	public interface OnTerminalChangedListener {
		void onTerminalChanged(int index);
	}

	public interface OnGalleryClickListener {
		void onGalleryClick(int index);
	}

	private TerminalGalleryAdapter adapter;
	private TerminalChangeAnimationHandler animationHandler;
	private OnTerminalChangedListener changedListener;
	private OnGalleryClickListener clickListener;
	/**
	 * Index of the highlighted child. rebuild() resets it to 0 when the list shrinks past it, so
	 * index 3 with three icons left becomes 0.
	 */
	private int selectedIndex;

	public ChooseTerminalGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAnimationHandler(TerminalChangeAnimationHandler handler) {
		this.animationHandler = handler;
	}

	public void setOnTerminalChangedListener(OnTerminalChangedListener listener) {
		this.changedListener = listener;
	}

	public void setOnGalleryClickListener(OnGalleryClickListener listener) {
		this.clickListener = listener;
	}

	public void setAdapter(TerminalGalleryAdapter adapter) {
		this.adapter = adapter;
		rebuild();
	}

	public void notifyDataSetChanged(List<String> icons) {
		// Creates an adapter on first use, so a list can be supplied without calling setAdapter.
		if (adapter == null)
			adapter = new TerminalGalleryAdapter(icons, getContext());
		adapter.icons = icons;
		rebuild();
	}

	private void rebuild() {
		// Children are not reused, so each call decodes every bitmap again. rebuild applies no
		// alpha, so call choose afterwards to restore the dimming.
		removeAllViews();
		for (int i = 0; i < adapter.icons.size(); i++) {
			final int index = i;
			ImageView iv = new ImageView(getContext());
			// A null path, or a file that BitmapFactory cannot decode, falls back to the default
			// head image.
			Bitmap icon = adapter.icons.get(i) == null ? null : BitmapFactory.decodeFile(adapter.icons.get(i));
			if (icon != null)
				iv.setImageBitmap(icon);
			else
				iv.setImageResource(R.drawable.selravan_default_head);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index == selectedIndex) {
						if (clickListener != null)
							clickListener.onGalleryClick(index);
					} else {
						choose(index);
						if (changedListener != null)
							changedListener.onTerminalChanged(index);
						if (animationHandler != null)
							animationHandler.startTerminalChangeAnimation();
					}
				}
			});
			// Width 0 with weight 1 splits the row evenly, so four icons each get a quarter of it.
			addView(iv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		if (selectedIndex >= getChildCount())
			selectedIndex = 0;
	}

	public void choose(int index) {
		// Negative indexes become 0, and an index past the last child leaves every child dimmed.
		selectedIndex = index < 0 ? 0 : index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setAlpha(i == selectedIndex ? 1f : 0.4f);
		}
	}

	public int getSelectedItemIndex() {
		return selectedIndex;
	}
}
