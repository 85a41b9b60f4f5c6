/*
 * A plain TextView with no added setup; callers supply its text and styling.
 */
package com.selravan.kids.extra.view;

import android.content.Context;
import android.widget.TextView;

public class ToastPage extends TextView {
	public ToastPage(Context context) {
		super(context);
	}
}
