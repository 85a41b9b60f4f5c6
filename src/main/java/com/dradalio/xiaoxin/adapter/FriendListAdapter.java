/*
 * Binds a list of User objects to friend rows that show an avatar, the user's name with a role
 * suffix, and a letter header where the pinyin initial changes from the row above. getView stores
 * each built row view by position in a WeakHashMap. When that position is bound again it returns
 * the same view instead of the convertView the list passes in. getPositionForSection lets a side
 * index jump to the first user whose name initial, as returned by PingYinUtil, matches the chosen
 * letter.
 */
package com.dradalio.xiaoxin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.PingYinUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class FriendListAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private ArrayList<User> list;
	/**
	 * Row views keyed by list position. The map holds its Integer keys weakly, so an entry can
	 * drop out after garbage collection, and getView then inflates a fresh row for that position.
	 */
	WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();

	/**
	 * Holder stored in each row's tag, so the four child views are looked up only when the row is
	 * inflated.
	 */
	static class MyTag {
		ImageView line; // 分割线
		TextView text_char; // 字母
		TextView text_text; // 姓名
		SvgImageView img; // 头像
	}

	public FriendListAdapter(Context context, ArrayList<User> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = map.get(position); // 从map中获取的View中组件的值为组件的最后一次该变的值
		MyTag mytag = null;
		// With no cached view for this position the row is inflated and its holder attached;
		// otherwise the cached view and its holder are reused and rebound below.
		if (v == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friend_item, parent, false);
			mytag = new MyTag();
			mytag.img = (SvgImageView) convertView
					.findViewById(R.id.item_avatar);
			mytag.line = (ImageView) convertView.findViewById(R.id.line);
			mytag.text_char = (TextView) convertView
					.findViewById(R.id.text_char);
			mytag.text_text = (TextView) convertView
					.findViewById(R.id.text_text);
			convertView.setTag(mytag);
		} else {
			convertView = v;
			mytag = (MyTag) convertView.getTag();
		}
		User user = list.get(position);
		// The avatar view is tagged with its URL before loading; a null or empty URL shows the
		// falseimg drawable instead.
		mytag.img.setTag(user.userImageUrl);
		if (user.userImageUrl != null && !user.userImageUrl.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL + user.userImageUrl,
					mytag.img, null, false);
		} else {
			mytag.img.setImageResource(R.drawable.falseimg);
		}
		if (user.fullName != null && !user.fullName.equals("")) {
			try {
				String catalog;
				// The group key is the first pinyin character, or "#" when pinyin is empty or that
				// character is not an ASCII letter: pinyin "li" gives "l", "9ge" gives "#". The
				// match is case-sensitive, so "L" and "l" form different groups.
				if (TextUtils.isEmpty(user.pinyin)) {
					catalog = "#";
				} else {
					catalog = user.pinyin.substring(0, 1);
				}
				if (!catalog.matches("([A-Z]+)|([a-z]+)")) {
					catalog = "#";
				}
				if (position == 0) { // 第一个位置姓名打印出来
					mytag.text_char.setVisibility(View.VISIBLE);
					mytag.text_char.setText(catalog);
				} else {
					// The header is decided only when the previous row has a name, and that row's
					// initial is derived the same way as this row's.
					if (list.get(position - 1).fullName != null
							&& !list.get(position - 1).fullName.equals("")) { // 其他位置判断显示与否
						String lastCatalog;
						if (TextUtils.isEmpty(list.get(position - 1).pinyin)) {
							lastCatalog = "#";
						} else {
							lastCatalog = list.get(position - 1).pinyin
									.substring(0, 1);
						}
						if (!lastCatalog.matches("([A-Z]+)|([a-z]+)")) {
							lastCatalog = "#";
						}
						// Same group as the row above: the letter is hidden, and the divider gets
						// new wrap-content layout params with a 25-pixel left margin.
						if (catalog.equals(lastCatalog)) {
							mytag.text_char.setVisibility(View.GONE);
							RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							l1.leftMargin = 25;
							mytag.line.setLayoutParams(l1);
						} else {
							mytag.text_char.setVisibility(View.VISIBLE);
							mytag.text_char.setText(catalog);
						}

					}
				}
				// totalRole is compared with the teacher and parent labels, and the matching label
				// is appended in parentheses; any other role shows the bare name.
				if (user.totalRole.equals("教师")) {
					mytag.text_text.setText(user.fullName + "(教师)");
				} else if (user.totalRole.equals("家长")) {
					mytag.text_text.setText(user.fullName + "(家长)");
				} else {
					mytag.text_text.setText(user.fullName);
				}
			} catch (Exception e) {
			}
		}
		map.put(position, convertView); // 出了 if 与 else 之外
		return convertView;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first index whose name's first spelled character,
		// upper-cased, equals section as a char code, so section 'A' (65) matches a name spelled
		// from "a". Rows with no name, or whose conversion throws, are skipped, and -1 means no
		// match.
		for (int i = 0; i < list.size(); i++) {

			if (list.get(i).fullName != null && !list.get(i).fullName.equals("")) {
				try {
					String spell = PingYinUtil.converterToFirstSpell(
							list.get(i).fullName).substring(0, 1);

					char firstChar = spell.toUpperCase().charAt(0);

					if (firstChar == section) {
						return i;
					}
				} catch (Exception e) {

				}
			}

		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
