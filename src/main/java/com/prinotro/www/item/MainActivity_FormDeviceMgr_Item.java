/*
 * Shows one device in the device-management list. The row has a head image and a two-line label
 * built from the device's nickname or ID and whether the user may only view it or also modify it.
 * setContent stores the entity, which getContent hands back.
 */
package com.prinotro.www.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.bean.WatchListEntity;

public class MainActivity_FormDeviceMgr_Item extends LinearLayout
{
	private String tag = MainActivity_FormDeviceMgr_Item.class.getSimpleName();
	private Context context = null;
	private WatchListEntity content = null;
	
    public MainActivity_FormDeviceMgr_Item(Context _context)
    {
        super(_context);
        this.context = _context;
        init();
    }
    public MainActivity_FormDeviceMgr_Item(Context _context, AttributeSet attrs)
    {
        super(_context, attrs);
        this.context = _context;
        init();
    }
    
    private ImageView imageview_icon;
    private TextView textview_name;
    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceUtil.getLayoutId(context, "main_devicemgr_item"), this);
    	imageview_icon = (ImageView)findViewById(ResourceUtil.getId(context, "imageview_icon"));
    	textview_name = (TextView)findViewById(ResourceUtil.getId(context, "textview_name"));
    }
    public Object getContent()
    {
    	return content;
    }
    public void setContent(WatchListEntity _content)
    {
    	// A null entity is stored but leaves the text and image as they were.
    	content = _content;
    	if(content!=null)
    	{
    		String temp = "";
    		// A blank nickname falls back to "ID:" plus the watch ID. Either way "\r\n" ends the
    		// first line, so the permission text sits on a second line.
    		if(StringUtils.isBlank(content.getDevname()))
    		{
    			temp = "ID:"+content.getWatchId()+"\r\n";
    		}
    		else
    		{
    			temp = context.getString(ResourceUtil.getStringId(context, "str_nick_name"))+content.getDevname()+"\r\n";
    		}
			// An owner of "0" selects the view-only permission text; any other owner value selects
			// the modify text.
			if("0".compareTo(content.getOwner())==0)
			{
				temp += context.getString(ResourceUtil.getStringId(context, "str_permissions_view"));
			}
			else
			{
				temp += context.getString(ResourceUtil.getStringId(context, "str_permissions_modify"));
			}
    		textview_name.setText(temp);
    		
    		// Concatenating with "" turns the head image value into a string before it is passed
    		// on, together with the default head drawable id.
    		PrinoTroGlobal.DisplayImage(""+content.getHeadImage(), imageview_icon, ResourceUtil.getDrawableId(context, "main_default_head1"), 0);
    	}
    }
}
