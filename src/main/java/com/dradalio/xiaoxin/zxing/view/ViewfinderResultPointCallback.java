/*
 * Receives each possible result point the barcode decoder finds during scanning and forwards it
 * unchanged to the viewfinder view given at construction.
 */
package com.dradalio.xiaoxin.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 将扫描时发现的可能结果点交给取景框视图显示
 *
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

	private final ViewfinderViewfinder viewfinderView;

	public ViewfinderResultPointCallback(ViewfinderViewfinder viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}

}
