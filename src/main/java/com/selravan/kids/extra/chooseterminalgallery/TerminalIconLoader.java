/*
 * Looks up a saved icon path under the key userTerminalId + "icon" (id "7" gives "7icon") and
 * decodes it, or decodes defaultIcon instead. It returns null if neither one yields a bitmap.
 */
package com.selravan.kids.extra.chooseterminalgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selravan.kids.extra.PrefsUtil;

/**
 * 终端头像：先用下载到本地的头像，没有时用默认头像文件
 */
public class TerminalIconLoader {
	public static Bitmap loadIcon(Context context, String userTerminalId, String defaultIcon) {
		String path = PrefsUtil.getString(context, userTerminalId + "icon", null);
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null && defaultIcon != null)
			bitmap = BitmapFactory.decodeFile(defaultIcon);
		return bitmap;
	}
}
