/*
 * Renders a child's location history as a list of ChildLocation rows. Each row has a cycling color
 * marker, a short time, the address, a start, end or index label, and a background that reflects
 * the item's flag. Taps on a row's background go to the listener registered with
 * setclickListenerFun, which receives the row position. With no listener registered, taps do
 * nothing.
 */
package com.dradalio.xiaoxin.appfindchild;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.ChildLocation;
import com.dradalio.xiaoxin.svg.SvgImageView;

import java.util.ArrayList;

/**
 * 
 * @description 找孩子的历史轨迹的adapter
 * 
 */
public class AppFindChildHistoryListViewAdapter extends BaseAdapter {

    // 定义Context
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<ChildLocation> datalist;

    /**
     * Callback for a tapped row. The int is that row's adapter position.
     */
    public interface setOnClickListenerFun {
        public void clickListenerFun(int position);
    }

    public void setclickListenerFun(setOnClickListenerFun listener) {
        this.listenr = listener;
    }

    private setOnClickListenerFun listenr;
    /**
     * Four color resources used for the markers, cycled by row position.
     */
    private int[] colorArr = { R.color.child_color_one, R.color.child_color_two,
            R.color.child_color_three, R.color.child_color_four };

    /**
     * @param context
     */
    public AppFindChildHistoryListViewAdapter(Context context, ArrayList<ChildLocation> data) {
        this.context = context;
        this.datalist = data;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return this.datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyTag mytag;
        final ChildLocation data = this.datalist.get(position);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.app_find_history_list_item, null);
            mytag = new MyTag();
            mytag.background_layout = (RelativeLayout) convertView
                    .findViewById(R.id.background_layout);
            mytag.left_imageview = (ImageView) convertView.findViewById(R.id.left_imageview);
            mytag.right_imageview = (ImageView) convertView.findViewById(R.id.right_imageview);
            mytag.svg_image = (SvgImageView) convertView.findViewById(R.id.svg_image);
            mytag.time_textview = (TextView) convertView.findViewById(R.id.time_textview);
            mytag.address_textview = (TextView) convertView.findViewById(R.id.address_textview);
            mytag.index_textview = (TextView) convertView.findViewById(R.id.index_textview);
            convertView.setTag(mytag);
        } else {
            mytag = (MyTag) convertView.getTag();
        }

        // Colors repeat every four rows. Position 5 gives index 1, so rows 1 and 5 both use
        // child_color_two.
        int colorIndex = position % 4;
        mytag.left_imageview.setImageResource(colorArr[colorIndex]);
        mytag.right_imageview.setImageResource(colorArr[colorIndex]);
        mytag.svg_image.setImageResource(colorArr[colorIndex]);

        String timeStr = data.uploadTime;
        // Only the clock part of uploadTime is shown. If the second space-separated token is
        // 12:34:56, it has 8 characters, passes the length check and becomes 12:34. A null, empty
        // or single-token value, or a second token of 6 characters or fewer, leaves the text as it
        // was.
        if (timeStr != null && !timeStr.equals("")) {
            String[] timeArr = timeStr.split(" ");
            if (timeArr.length > 1) {
                if (timeArr[1].length() > 6) {
                    String timeStrtext = timeArr[1].substring(0, 5);
                    mytag.time_textview.setText(timeStrtext);
                }
            }
        }

        // A new listener is set on every bind because recycled rows change position. The final
        // position captured here must match the row now being shown.
        mytag.background_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenr != null) {
                    listenr.clickListenerFun(position);
                }
            }
        });

        // The first row is labelled 起, the last 终, and the others show their position number, so a
        // list of 4 reads 起, 1, 2, 终. With only one item, position 0 takes the first branch and
        // shows 起.
        if (position == 0) {
            mytag.index_textview.setText("起");
        } else if (position == datalist.size() - 1) {
            mytag.index_textview.setText("终");
        } else {
            mytag.index_textview.setText(position + "");
        }

        mytag.address_textview.setText(data.addr);

        // The background is set in both branches, so a recycled row never keeps the previous
        // item's shade.
        if (data.flag == false) {
            mytag.background_layout.setBackgroundColor(context.getResources().getColor(
                    R.color.white));
        } else {
            mytag.background_layout.setBackgroundColor(context.getResources().getColor(
                    R.color.lighterer_grey));
        }

        return convertView;
    }

    static class MyTag {
        RelativeLayout background_layout;
        ImageView left_imageview, right_imageview;
        SvgImageView svg_image;
        TextView time_textview, address_textview, index_textview;
    }
}
