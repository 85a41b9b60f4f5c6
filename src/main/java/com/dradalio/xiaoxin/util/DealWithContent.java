/*
 * Turns message text into a SpannableString. Mention and topic matches get a colored clickable
 * span without underline, and bracketed emoji codes are drawn as an icon scaled to the text size.
 * One combined regex drives a single scan, and the capture group that matched decides the span
 * type.
 */
package com.dradalio.xiaoxin.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DealWithContent {
	public static SpannableString getDealWithContent(final Activity mActivity,
			TextView mTextView, String MsgContent, String regexAt,
			String regexTopic) {
		// Matches a bracketed run of CJK ideographs or word characters, such as [abc].
		String regexEmoji = "\\[[一-龥\\w]+\\]";// 正则表达式用来匹配表情
		SpannableString spannableString = new SpannableString(MsgContent);
		// regexAt and regexTopic must not contain capturing groups of their own, or groups 2 and 3
		// below would point at the wrong parts.
		String zhengze = "(" + regexAt + ")" + "|(" + regexTopic + ")" + "|("
				+ regexEmoji + ")";

		Pattern pattern = Pattern.compile(zhengze);
		Matcher matcher = pattern.matcher(spannableString);
		// The link movement method is set only when something matched. The matcher is then reset
		// so the loop below starts again from the first match.
		if (matcher.find()) {
			mTextView.setMovementMethod(LinkMovementMethod.getInstance());
			matcher.reset();
		}
		while (matcher.find()) {

			String at = matcher.group(1);// 第一个括号里的内容
			String topic = matcher.group(2);// 第2个括号里的内容
			String emoji = matcher.group(3);// 第3个括号里的内容

			if (at != null) {
				int start = matcher.start(1);

				MySpannable myspannable = new MySpannable(mActivity) {

					@Override
					public void onClick(View widget) {
					}

				};

				spannableString.setSpan(myspannable, start,
						start + at.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (topic != null) {
				int start = matcher.start(2);

				MySpannable myspannable = new MySpannable(mActivity) {

					@Override
					public void onClick(View widget) {
					}

				};
				spannableString.setSpan(myspannable, start,
						start + topic.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			} else if (emoji != null) {
				int start = matcher.start(3);
				// Every emoji currently uses the launcher icon; if decoding fails, that match is
				// skipped and its text is left as is.
				Bitmap mBitmap = BitmapFactory.decodeResource(
						mActivity.getResources(), R.drawable.ic_launcher);
				if (mBitmap == null) {
					continue;
				}
				int textsize = (int) mTextView.getTextSize();// 获取文本大小
				mBitmap = Bitmap.createScaledBitmap(mBitmap, textsize, textsize,
						true);// 调整图片大小
				ImageSpan imageSpan = new ImageSpan(mActivity, mBitmap);

				spannableString.setSpan(imageSpan, start,
						start + emoji.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置表情
			}
		}
		return spannableString;
	}

	/**
	 * Click span whose onClick does nothing by default. It draws in the app's main color, with no
	 * underline or shadow.
	 */
	static class MySpannable extends ClickableSpan {

		private Context mContext;

		public MySpannable(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public void onClick(View widget) {

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(mContext.getResources().getColor(R.color.main_color));
			ds.setUnderlineText(false);// 去除超链接的下划线
			ds.clearShadowLayer();// 去除阴影
		};
	}
}
