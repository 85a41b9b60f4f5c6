/*
 * Builds a SpannableString from source and colors the text that shows the amount and, when one is
 * given, the type name.
 */
package com.dradalio.xiaoxin.account;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dradalio.xiaoxin.R;

public class SpannableStringUtil {
	/**
	 * The amount is matched by its double text, so 50 must appear as "50.0" in source. Without a
	 * typeName, a positive amount gets orange_red2 and a zero or negative one gets lightgreen;
	 * with a typeName, the name gets main_color and the amount orange_red2.
	 */
	public static SpannableString getContent(Context context, String typeName, double money, String source) {
		SpannableString str = new SpannableString(source);
		if (TextUtils.isEmpty(typeName)) {
			if (money > 0) {
				str.setSpan(new MyClickableSpan(R.color.orange_red2, context), source.indexOf(money + ""), source.indexOf(money + "")
						+ (money + "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				str.setSpan(new MyClickableSpan(R.color.lightgreen, context), source.indexOf(money + ""), source.indexOf(money + "")
						+ (money + "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			str.setSpan(new MyClickableSpan(R.color.main_color, context), source.indexOf(typeName + ""), source.indexOf(typeName + "")
					+ (typeName + "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new MyClickableSpan(R.color.orange_red2, context), source.indexOf(money + ""), source.indexOf(money + "") + (money + "").length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return str;
	}

	/**
	 * Used only for coloring: onClick does nothing, and updateDrawState applies the color resource
	 * and removes the underline that ClickableSpan draws by default.
	 */
	static class MyClickableSpan extends ClickableSpan {

		private int colorId = 0;
		private Context mContext = null;

		public MyClickableSpan(int colorId, Context mContext) {
			this.colorId = colorId;
			this.mContext = mContext;
		}

		@Override
		public void onClick(View widget) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(mContext.getResources().getColor(colorId));
			ds.setUnderlineText(false);
		}
	}
}
