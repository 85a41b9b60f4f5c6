/*
 * Activity that loads the image at Global.baseURL plus the "imagepath" intent extra into one
 * ImageView and closes on any touch.
 */
package com.dradalio.xiaoxin.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;

public class ImageShower extends Activity{

	private ImageView bigimageview;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		bigimageview=(ImageView) findViewById(R.id.bigimageview);
		String imagePath=this.getIntent().getStringExtra("imagepath");
		LoadingImgUtil.loadimg(Global.baseURL+imagePath, bigimageview,null,false);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Any touch event, including the first down event, ends the activity.
		this.finish();	
		return true;
	}
}
