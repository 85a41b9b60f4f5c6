/*
 * Shows one push message row. setContent puts the formatted text into the view and styles it by
 * whether it ends in '#'. It then loads the watch's head image, whose URL comes from
 * SlideMenuMain's getLocalHeadImg for the message's watch ID. getContent returns the last message
 * set.
 */
package com.prinotro.www.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galverex.mytools.utils.ResourceUtil;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.act.SlideMenuMain;
import com.prinotro.www.bean.XGPushEntity_Content_PushMsg;

public class MainActivity_FormMessage_Item extends LinearLayout
{
	private String tag = MainActivity_FormMessage_Item.class.getSimpleName();
	private Context context = null;
	private Object content = null;
	
    public MainActivity_FormMessage_Item(Context _context)
    {
        super(_context);
        this.context = _context;
        init();
    }
    public MainActivity_FormMessage_Item(Context _context, AttributeSet attrs)
    {
        super(_context, attrs);
        this.context = _context;
        init();
    }
    
    private ImageView imageview_icon;
    private TextView textview_content = null;
    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceUtil.getLayoutId(context, "main_message_item"), this);
    	imageview_icon = (ImageView)findViewById(ResourceUtil.getId(context, "imageview_icon"));
		textview_content = (TextView)findViewById(ResourceUtil.getId(context, "textview_content"));
    }
    public Object getContent()
    {
    	return content;
    }
    public void setContent(XGPushEntity_Content_PushMsg _content)
    {
    	content = _content;
		// The message and its formatted content must both be non-null, since both are dereferenced
		// here and below.
		textview_content.setText(_content.getFormatContent());
    	
		//以'#'结尾的消息
		String string = _content.getFormatContent();
		// A trailing '#' marks a message that is shown without that last character, at size 16 and
		// in the alternate color; "Low battery#" shows as "Low battery". Other messages keep the
		// full text at size 18 in opaque black.
		if(string.length()>0&&string.charAt(string.length()-1)=='#')
		{
			//实际要显示的内容是，去掉最后一个字。
			textview_content.setText(string.substring(0, string.length()-1));
			textview_content.setTextSize(16);
			textview_content.setTextColor(0xFF525552);
		}
		else
		{
			textview_content.setTextSize(18);
			textview_content.setTextColor(0xFF000000);
		}
		
		//头像处理
		String imageUrl = SlideMenuMain.getInstance().getLocalHeadImg(""+_content.getWatchId());
		//main_default_head1: 手表默认头像
		PrinoTroGlobal.DisplayImage(imageUrl, imageview_icon, ResourceUtil.getDrawableId(context, "main_default_head1"), 0);
    }
}
