/*
 * Adapter that renders account detail entries as a timeline. Each row shows month-day and
 * hour-minute taken from createTime and a year header only when the entry's year differs from the
 * year given to the constructor. Its description text depends on the entry type. Rows are recycled
 * through a ViewHolder tag, so visibility and height are reset on every bind. Styling of the name
 * and amount is delegated to SpannableStringUtil.getContent.
 */
package com.dradalio.xiaoxin.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.AccountDetail;

import java.util.ArrayList;

public class AccountDescAdapter extends BaseAdapter {
    private ArrayList<AccountDetail> list = new ArrayList<AccountDetail>();
    private Context mContext;
    /**
     * Compared with the first four characters of each createTime to decide whether that row shows
     * a year header.
     */
    private String year = "";
    public AccountDescAdapter(ArrayList<AccountDetail> list, Context mContext, String year) {
        super();
        this.list = list;
        this.mContext = mContext;
        this.year = year;
    }



    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AccountDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up only when no recycled view is supplied; recycled
        // views reuse the cached holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.layout_account_detail, null);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.year = (TextView) convertView.findViewById(R.id.year);
            holder.line = (ImageView) convertView.findViewById(R.id.line);
            holder.line3 = (ImageView) convertView.findViewById(R.id.line3);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The line view is hidden on the first row and shown on every other row.
        if (position == 0) {
            holder.line.setVisibility(View.INVISIBLE);
        }else {
            holder.line.setVisibility(View.VISIBLE);
        }
        AccountDetail detail = getItem(position);
        String createTime = detail.createTime;
        // createTime must be at least 16 characters laid out like "yyyy-MM-dd HH:mm". Characters
        // 0-4 give the year, 5-10 the month-day and 11-16 the hour-minute, and a shorter string
        // makes substring throw.
        if (createTime.substring(0,4).equals(year)) {
            holder.date.setText(createTime.substring(5, 10));
            holder.year.setVisibility(View.GONE);
            // Shrinks ll to 8 pixels when no year header is needed. The other branch restores
            // WRAP_CONTENT, which a recycled row needs after having been shrunk.
            holder.ll.getLayoutParams().height = 8;
            if (position == 0) {
                holder.ll.setVisibility(View.INVISIBLE);
            }else {
                holder.ll.setVisibility(View.VISIBLE);
            }
        }else {
            holder.year.setVisibility(View.VISIBLE);
            holder.ll.setVisibility(View.VISIBLE);
            holder.date.setText(createTime.substring(5, 10));
            holder.year.setText(createTime.substring(0,4));
            holder.ll.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            if (position == 0) {
                holder.line3.setVisibility(View.INVISIBLE);
            }else {
                holder.line3.setVisibility(View.VISIBLE);
            }
        }
        holder.time.setText(createTime.substring(11, 16));
        // Types 40004 and 40005 highlight the bought item's name and the amount. Type 40006
        // highlights only the amount; for example, money 5 gives "打开5元的现金红包". Type 40007 is
        // cashback on typeName, and any other type shows typeName followed by the amount.
        if (detail.type == 40004 || detail.type == 40005) {//购买获得的现金红包
            String content = "购买"+detail.typeName+"获得"+detail.money+"元的现金红包";
            holder.content.setText(SpannableStringUtil.getContent(mContext, detail.typeName, detail.money,content));
        }else if (detail.type == 40006) {
            String content = "打开"+detail.money+"元的现金红包";
            holder.content.setText(SpannableStringUtil.getContent(mContext, "", detail.money,content));
        }else if (detail.type == 40007) {
            String content = detail.typeName+"返现，"+detail.money+"元";
            holder.content.setText(SpannableStringUtil.getContent(mContext, detail.typeName, detail.money,content));
        }else {
            String content = detail.typeName+detail.money+"元";
            holder.content.setText(SpannableStringUtil.getContent(mContext, "", detail.money,content));
        }
        return convertView;
    }

    class ViewHolder{
        TextView content;
        TextView date;
        TextView time;
        TextView year;
        ImageView line;
        LinearLayout ll;
        ImageView line3;
    }
}
