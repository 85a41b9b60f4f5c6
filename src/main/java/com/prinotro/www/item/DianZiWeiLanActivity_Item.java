/*
 * Shows one fence entry as a list row. Building the view inflates the "dianziweilan_item" layout
 * into this LinearLayout and finds its two text views; setContent fills them from the entity and
 * keeps it for getContent to return.
 */
package com.prinotro.www.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galverex.mytools.utils.ResourceUtil;
import com.prinotro.www.bean.DianZiWeiLanEntity;

public class DianZiWeiLanActivity_Item extends LinearLayout
{
	private String tag = DianZiWeiLanActivity_Item.class.getSimpleName();
	private Context context = null;
	private DianZiWeiLanEntity content = null;
	
    public DianZiWeiLanActivity_Item(Context _context)
    {
        super(_context);
        this.context = _context;
        init();
    }
    public DianZiWeiLanActivity_Item(Context _context, AttributeSet attrs)
    {
        super(_context, attrs);
        this.context = _context;
        init();
    }
    
    private TextView textview_des1 = null;
    private TextView textview_des2 = null;
    /**
     * Both constructors call this right after super, so the two view lookups are done before any
     * setContent call; ids are resolved by name at run time through ResourceUtil.
     */
    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceUtil.getLayoutId(context, "dianziweilan_item"), this);
		textview_des1 = (TextView)this.findViewById(ResourceUtil.getId(context, "textview_des1"));
		textview_des2 = (TextView)this.findViewById(ResourceUtil.getId(context, "textview_des2"));
    }
    public Object getContent()
    {
    	return content;
    }
    /**
     * Line one joins the name label with the name. Line two joins the type label, tip type, a " ,
     * " separator, radius label, radius and kilometre unit, so a radius of 2 prints as 2 followed
     * by the unit text. The entity must be non-null.
     */
    public void setContent(DianZiWeiLanEntity _content)
    {
    	content = _content;
    	
    	textview_des1.setText(context.getString(ResourceUtil.getStringId(context, "str_fence_name"))+content.getName());
    	textview_des2.setText(context.getString(ResourceUtil.getStringId(context, "str_fence_type"))+content.getTiptype()+" , "
    	                     +context.getString(ResourceUtil.getStringId(context, "str_fence_radius"))+content.getRadius()+
    	                     context.getString(ResourceUtil.getStringId(context, "str_kilo_metre")));
    }
}
