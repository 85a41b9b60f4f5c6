/*
 * Lets the user choose between the enter-reminder and exit-reminder text for the fence being
 * edited, drawing the chosen option with main_xza and the other with main_xz. onCreate preselects
 * from the text passed under NORMAL_OBJ, treating any text other than the enter-reminder string as
 * exit. Tapping an option or the right button writes the chosen text into the edit screen through
 * its static instance and closes; if that instance is null nothing is sent and the screen stays
 * open.
 */
package com.prinotro.www.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverex.mytools.utils.ResourceUtil;
import com.prinotro.www.ActivityBase;

public class DianZiWeiLanActivity_Edit_Tip extends ActivityBase {
	private String tag = DianZiWeiLanActivity_Edit_Tip.class.getSimpleName();
	Button button_left,button_right;
	TextView textview_tixingleixing1,textview_tixingleixing2;
	ImageView imageview_tixingleixing1,imageview_tixingleixing2;
	
	/**
	 * Holds the text that the right button sends back; onCreate sets it and each option click
	 * replaces it.
	 */
	String tip = null;//保存提示信息
	
	private View.OnClickListener mViewListener = new View.OnClickListener() {
		public void onClick(View v){
			if(button_left == v){
				finish();
			}else if(v == button_right){
				// When the edit screen no longer exists, nothing is sent and this screen stays
				// open.
				if(DianZiWeiLanActivity_Edit.getInstance() != null){
					DianZiWeiLanActivity_Edit.getInstance().setTextviewWeiLanTip(tip);
					
					finish();
				}
			}
			else if(v == textview_tixingleixing1 || v == imageview_tixingleixing1){
				imageview_tixingleixing1.setImageResource(ResourceUtil.getDrawableId(DianZiWeiLanActivity_Edit_Tip.this,"main_xza"));
				imageview_tixingleixing2.setImageResource(ResourceUtil.getDrawableId(DianZiWeiLanActivity_Edit_Tip.this,"main_xz"));
				
				// The localised text itself is sent back, not an id, and the edit screen saves it
				// as the tip type, so the preselection test later depends on this exact string.
				tip = getString(ResourceUtil.getStringId(DianZiWeiLanActivity_Edit_Tip.this,"str_enter_remind"));
				//将提醒类型传输至DianZiWeiLanActivity_Edit界面中
				if(DianZiWeiLanActivity_Edit.getInstance() != null){
					DianZiWeiLanActivity_Edit.getInstance().setTextviewWeiLanTip(tip);
					
					finish();
				}
			}else if(v == textview_tixingleixing2 || v == imageview_tixingleixing2){
				imageview_tixingleixing1.setImageResource(ResourceUtil.getDrawableId(DianZiWeiLanActivity_Edit_Tip.this,"main_xz"));
				imageview_tixingleixing2.setImageResource(ResourceUtil.getDrawableId(DianZiWeiLanActivity_Edit_Tip.this,"main_xza"));

				tip = getString(ResourceUtil.getStringId(DianZiWeiLanActivity_Edit_Tip.this,"str_exit_remind"));

				//将提醒类型传输至DianZiWeiLanActivity_Edit界面中
				if(DianZiWeiLanActivity_Edit.getInstance() != null){
					DianZiWeiLanActivity_Edit.getInstance().setTextviewWeiLanTip(tip);
					
					finish();
				}
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(ResourceUtil.getLayoutId(this,"dianziweilan_edit_tip"));
        button_left = (Button) this.findViewById(ResourceUtil.getId(this,"button_left"));
        button_right = (Button) this.findViewById(ResourceUtil.getId(this,"button_right"));
        textview_tixingleixing1 = (TextView) this.findViewById(ResourceUtil.getId(this,"textview_tixingleixing1"));
        imageview_tixingleixing1 = (ImageView) this.findViewById(ResourceUtil.getId(this,"imageview_tixingleixing1"));
        textview_tixingleixing2 = (TextView) this.findViewById(ResourceUtil.getId(this,"textview_tixingleixing2"));
        imageview_tixingleixing2 = (ImageView) this.findViewById(ResourceUtil.getId(this,"imageview_tixingleixing2"));
        
        button_left.setOnClickListener(mViewListener);
        button_right.setOnClickListener(mViewListener);
        textview_tixingleixing1.setOnClickListener(mViewListener);
        imageview_tixingleixing1.setOnClickListener(mViewListener);
        textview_tixingleixing2.setOnClickListener(mViewListener);
        imageview_tixingleixing2.setOnClickListener(mViewListener);
        
        String tipInfo = getIntent().getStringExtra("NORMAL_OBJ");
        // tipInfo must not be null, because String.compareTo throws on a null argument; the edit
        // screen always passes a string built by concatenation.
        if(getString(ResourceUtil.getStringId(this,"str_enter_remind")).compareTo(tipInfo) == 0){
        	imageview_tixingleixing1.setImageResource(ResourceUtil.getDrawableId(DianZiWeiLanActivity_Edit_Tip.this,"main_xza"));
			imageview_tixingleixing2.setImageResource(ResourceUtil.getDrawableId(DianZiWeiLanActivity_Edit_Tip.this,"main_xz"));
        }else{
        	imageview_tixingleixing1.setImageResource(ResourceUtil.getDrawableId(DianZiWeiLanActivity_Edit_Tip.this,"main_xz"));
			imageview_tixingleixing2.setImageResource(ResourceUtil.getDrawableId(DianZiWeiLanActivity_Edit_Tip.this,"main_xza"));
        }
        // Start from the option shown as selected.
        tip = getString(ResourceUtil.getStringId(this,"str_enter_remind"));//默认选择
        // Keeps tip in step with the images: a text equal to the enter-reminder string keeps that
        // string, and any other text, an empty one included, selects the exit-reminder string.
        if(tip.compareTo(tipInfo) != 0){
        	tip = getString(ResourceUtil.getStringId(this,"str_exit_remind"));
        }
    }
}
