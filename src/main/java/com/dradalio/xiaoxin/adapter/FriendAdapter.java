/*
 * Contact list adapter that groups friends under letter headers and serves as a SectionIndexer.
 * Every row's letter comes from letterOf, which takes the first character of the pinyin initials
 * of fullName. A header shows where that letter differs from the previous row's, so grouping
 * relies on the list already being sorted by letter. The section methods use the letter's char
 * code as the section number.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.PhotoItem;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.PingYinUtil;

import java.util.ArrayList;

/**
 * 通讯录好友列表(ContactFragment): 头像、名字, 拼音首字母变化处显示字母标题。
 * 作为 SectionIndexer 供 SideBar 按字母跳转。
 */
public class FriendAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;
	private ArrayList<PhotoItem> list;

	static class ViewHolder {
		TextView catalog;
		ImageView avatar;
		TextView name;
	}

	public FriendAdapter(Context context, ArrayList<PhotoItem> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_friend_item,
					parent, false);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.contact_catalog);
			holder.avatar = (ImageView) convertView.findViewById(R.id.contact_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.contact_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoItem item = list.get(position);
		String letter = letterOf(item);
		// Compares with the previous row only, so the same letter split across unsorted runs gets
		// more than one header.
		if (position == 0 || !letter.equals(letterOf(list.get(position - 1)))) {
			holder.catalog.setText(letter);
			holder.catalog.setVisibility(View.VISIBLE);
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.name.setText(item.fullName);
		// An empty or null avatar path falls back to the default image, so a recycled row does not
		// keep another user's photo.
		if (item.userImageUrl != null && !item.userImageUrl.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL + item.userImageUrl, holder.avatar, null, false);
		} else {
			holder.avatar.setImageResource(R.drawable.falseimg);
		}
		return convertView;
	}

	// 名字拼音的首字母(大写), 不是字母时为 "#"
	private String letterOf(PhotoItem item) {
		String spell = PingYinUtil.converterToFirstSpell(item.fullName);
		// Empty initials or a non-letter first character, such as a digit, group under "#".
		if (spell.length() == 0 || !Character.isLetter(spell.charAt(0))) {
			return "#";
		}
		return spell.substring(0, 1).toUpperCase();
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the top and recomputes the pinyin for each item until the first match.
		// Section 'B' (66) returns the first row whose letter is "B", and -1 if there is none.
		for (int i = 0; i < list.size(); i++) {
			if (letterOf(list.get(i)).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the letter's char code, for example 'A' is 65 and '#' is 35, the same numbering
		// getPositionForSection expects.
		return letterOf(list.get(position)).charAt(0);
	}

	@Override
	public Object[] getSections() {
		// No section labels are provided.
		return null;
	}
}
