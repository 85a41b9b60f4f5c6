/*
 * List adapter for the circle-type label picker. Each row shows a model's title1 and a label image
 * chosen from the row position. It uses the ViewHolder pattern to reuse inflated rows. Taps are
 * passed out through an optional ItemOnClickListener that receives the title and position.
 */
package com.dradalio.xiaoxin.cricle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CircleCreateCircleSelectTypeAdapter extends BaseAdapter {

    /* 上下文 */
    private Context context;
    /* 数据源 */
    private ArrayList<CircleCreateTypeModel> data;

    /**
     * Keeps the given list itself, so any later change to it shows up after the adapter is
     * notified.
     */
    public CircleCreateCircleSelectTypeAdapter(ArrayList<CircleCreateTypeModel> data, Context context) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable if the list is reordered.
        return position;
    }

    /**
     * The label image follows the position. Rows cycle through the four drawables as
     * 0, 1, 2, 3, 0, …, so a row that is drawn again keeps the same image.
     */
    private int flagcount = 0;
    private int[] imageint = {R.drawable.circle_label1, R.drawable.circle_label2, R.drawable.circle_label3, R.drawable.circle_label4};

    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CircleCreateTypeModel model = data.get(position);
        ViewHolder holder;
        // A recycled row already carries its holder as a tag; only new rows are inflated and
        // looked up.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_circle_label_listitem, null);
            holder.text_label_view_layout = (LinearLayout) convertView.findViewById(R.id.text_label_view_layout);
            holder.image_label_view = (ImageView) convertView.findViewById(R.id.image_label_view);
            holder.text_label_view = (TextView) convertView.findViewById(R.id.text_label_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text_label_view.setText(model.title1);
        // The listener is set again on each bind, so a recycled row reports its current model and
        // position, not the ones it was first built with.
        holder.text_label_view_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    itemOnClickListener.itemClicklistener(model.title1, position);
                }
            }
        });
        if (flagcount >= imageint.length) {
            flagcount = 0;
        }
        // The image depends only on position; for example, position 6 gives 6 % 4 = 2, which is
        // circle_label3. flagcount does not affect which image is chosen.
        holder.image_label_view.setBackgroundResource(imageint[position % imageint.length]);
        flagcount++;
        return convertView;
    }

    @SuppressLint("ResourceAsColor")
    private static class ViewHolder {
        private ImageView image_label_view;
        private TextView text_label_view;
        private LinearLayout text_label_view_layout;
    }

    /**
     * Callback for a tapped row, given that row's title1 and position.
     */
    public interface ItemOnClickListener {
        public void itemClicklistener(String title, int position);
    }

    /**
     * Null until set; taps are ignored while no listener is registered.
     */
    ItemOnClickListener itemOnClickListener;

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }
}
