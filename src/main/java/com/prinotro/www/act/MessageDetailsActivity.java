/*
 * Shows the formatted content of one push message passed under NORMAL_OBJ, where a trailing '#'
 * marks a message as already read. An unread message is shown as is, updated in the database, and
 * FragmentMessage.listUpdate is set to 1; a read message is shown without its trailing marker.
 */
package com.prinotro.www.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galverex.mytools.utils.ResourceUtil;
import com.prinotro.www.ActivityBase;
import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.bean.XGPushEntity_Content_PushMsg;
import com.prinotro.www.slidemenu.FragmentMessage;

public class MessageDetailsActivity extends ActivityBase{
	private String tag = MessageDetailsActivity.class.getSimpleName();
	private Button button_return;
	private TextView textview_content;
	
	private View.OnClickListener mViewListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(button_return == v){
				//回到消息列表界面
				finish();
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(ResourceUtil.getLayoutId(this,"message_details"));
        button_return = (Button) this.findViewById(ResourceUtil.getId(this, "button_left"));
        textview_content = (TextView) this.findViewById(ResourceUtil.getId(this, "textview_content"));
        button_return.setOnClickListener(mViewListener);
        
        // With no message in the intent, the content view is left unchanged.
        XGPushEntity_Content_PushMsg	object= (XGPushEntity_Content_PushMsg) getIntent().getSerializableExtra("NORMAL_OBJ");
        if (object!=null) {
			// Shown as is first; for a message already read, the else branch below replaces it
			// without the marker.
			textview_content.setText(object.getFormatContent());
			Log.d("WatchDebug",object.getFormatContent()+"update before");
			String tempStr = object.getFormatContent();
			// 未看
			if(tempStr.charAt(tempStr.length()-1) != '#'){
				// 更新数据库
				PrinoTroGlobal.getSqliteTools().updateMessageEntity(object);
				// The static flag on the message list is set only on this unread path, after the
				// record has been updated.
				FragmentMessage.listUpdate =1;
			}else{//看过，显示时去除结尾的#
				textview_content.setText(tempStr.substring(0, tempStr.length()-1));
			}
		}
    }
}
