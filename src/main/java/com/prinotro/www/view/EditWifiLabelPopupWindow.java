/*
 * Offers the same number-and-name editor as the other popup on the numbername_popupwindow layout,
 * except that the duplicate-number check depends on DeviceInfoEditActivity.currEditIndex. The
 * constructor parses the TextView's "number(name)" text into two fields. OK validates them and
 * writes the result back into that same TextView, while a release above pop_layout sends -1 and ""
 * to the listener and dismisses. Failed checks show a toast and return, leaving the popup open.
 */
package com.prinotro.www.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;
import com.prinotro.www.act.DeviceInfoEditActivity;

public class EditWifiLabelPopupWindow extends PopupWindow implements View.OnClickListener{

	private Activity context;
	private View mMenuView;
	private EditText mEditnumber,mEditname;
	private Button buttonOK,buttonCancel;
	private TextView mTextView;

	/**
	 * textView must not be null, because its text is read at once for logging and parsing.
	 */
	public EditWifiLabelPopupWindow(Activity context,TextView textView) {
		super(context);
		
		this.context = context;
		
		mTextView = textView;
		
        Log.d("devtrace", "EditNumberNamePopupWindow TextView = "+textView.getText().toString());
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must supply editnumber, editname, button_ok, button_cancel and pop_layout,
		// all looked up by name.
		mMenuView = inflater.inflate(ResourceUtil.getLayoutId(context, "numbername_popupwindow"), null);
		mEditnumber = (EditText) mMenuView.findViewById(ResourceUtil.getId(context, "editnumber"));
		mEditname = (EditText) mMenuView.findViewById(ResourceUtil.getId(context, "editname"));
		buttonOK = (Button) mMenuView.findViewById(ResourceUtil.getId(context, "button_ok"));
		buttonCancel = (Button) mMenuView.findViewById(ResourceUtil.getId(context, "button_cancel"));
		
		// Every view except button_ok falls through to dismiss in onClick, so cancel and content
		// clicks both close the popup.
		mMenuView.setOnClickListener(this);
		buttonOK.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		this.setContentView(mMenuView);
	    this.setWidth(LayoutParams.MATCH_PARENT);
	    this.setHeight(LayoutParams.WRAP_CONTENT);
	    setFocusable(true);
	    // A semi-transparent black backdrop (alpha 0xb0).
	    ColorDrawable dw = new ColorDrawable(0xb0000000);
	    setBackgroundDrawable(dw);
	    mMenuView.setOnTouchListener(new View.OnTouchListener() {
	    	public boolean onTouch(View v, MotionEvent event) {
                
                // A release whose y lies above pop_layout's top edge is treated as a tap outside
                // the panel.
                int height = mMenuView.findViewById(ResourceUtil.getId(context, "pop_layout")).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        // Only this outside tap reaches the listener, with -1 and ""; the TextView
                        // is not changed.
                        selectedCallback(-1, "");
                        dismiss();
                    }
                }                 
                // Consumes every touch on the content view.
                return true;
            }
	    });
	    // The text has the form "number(name)"
	    String mstring = mTextView.getText().toString();
	    // Example: "88(Lab)" gives index 2 and index2 6, so the number is "88" and the name is
	    // "Lab". Text without "(" goes wholly into the number field. A ")" placed before the "("
	    // is not supported by the substring call.
	    int index = mstring.indexOf("(");
	    int index2 = mstring.indexOf(")");
	    Log.d("devtrace","index = "+index);
	    if(index != -1)
	    	mEditnumber.setText(mstring.substring(0,index));
	    else
	    	mEditnumber.setText(mstring);
	    if(index != -1 && index2 != -1)
	    	{
	    		mEditname.setText(mstring.substring(index+1,index2));
	    	}
	    // Places both cursors after the prefilled text.
	    Editable etext = mEditnumber.getText();
	    if (etext instanceof Spannable) { 
	    	android.text.Spannable spanText = etext;
	    	Selection.setSelection(spanText, etext.length());
	    }
	    Editable etext1 = mEditname.getText();
	    if (etext1 instanceof Spannable) { 
	    	android.text.Spannable spanText = etext1;
	    	Selection.setSelection(spanText, etext1.length());
	    }
	}
	
	/**
	 * Replaces the constructor's listener on mMenuView, so content clicks bypass onClick and its
	 * dismiss.
	 */
	public void setMyOnClickListener(View.OnClickListener itemsOnClick){
		mMenuView.setOnClickListener(itemsOnClick);
	}
	
	private void selectedCallback(int viewID, String qr) {
        if (mEditNumberNamePopupWindowClickListener != null) {
        	mEditNumberNamePopupWindowClickListener.onEditNumberNameClick(viewID, qr);
        }
    }
	
    /**
     * Because it is nested here, this is a distinct type from the same-named interface in
     * EditNumberNamePopupWindow; only implementations of this one can be registered.
     */
    public interface OnEditNumberNamePopupWindowClickListener {
    	public abstract void onEditNumberNameClick(int viewID, String qr);
    }
    
    private OnEditNumberNamePopupWindowClickListener mEditNumberNamePopupWindowClickListener = null;

    public void setOnEditNumberNamePopupWindowClickListener(OnEditNumberNamePopupWindowClickListener listener) {
        this.mEditNumberNamePopupWindowClickListener = listener;
    }
    
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(context, "button_ok")) {
			// The number may not contain , ; # ( or ), because parentheses would corrupt the
			// "number(name)" format parsed above.
			String number = "" + mEditnumber.getText().toString();
			if (number.indexOf(",") != -1 || number.indexOf(";") != -1
					|| number.indexOf("#") != -1 || number.indexOf("(") != -1
					|| number.indexOf(")") != -1) {
				Toast.makeText(context, context.getString(ResourceUtil.getStringId(context,
						"str_number_have_invalid_char")), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if("".equals(mEditname.getText().toString()))
			{
				// The duplicate check runs only when currEditIndex is 0x08 or more. Example: at
				// index 3 with number "88" and no name, "88" is written without any check, even
				// when empty.
				if(DeviceInfoEditActivity.currEditIndex >=0x08 && DeviceInfoEditActivity.checkListenNumberSameWithOthers(mEditnumber))
				{
					Toast.makeText(context, context.getString(ResourceUtil.getStringId(context,
							"str_number_not_same_other")), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				mTextView.setText(mEditnumber.getText().toString());
			}
			else
			{
				Log.d("devtrace", "mEditname.getText().toString() = "+mEditname.getText().toString());
				// An empty number with a name shows a toast; the popup stays open and
				// mTextView keeps its old text.
				if("".equals(mEditnumber.getText().toString()))
				{
					Toast.makeText(context, context.getString(ResourceUtil.getStringId(context,
							"str_number_cannot_empty")), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				else
				{
				// The name checks run in order: length at most 20, StringUtils.lenWithChinese at
				// most 10, then no forbidden characters; the first failure returns.
				String name = "" + mEditname.getText().toString();
				if (name.length() > 20) {

					Toast.makeText(context, context.getString(ResourceUtil.getStringId(context,
							"str_name_limit_20_char")), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (StringUtils.lenWithChinese(name) > 10) {

					Toast.makeText(context, context.getString(ResourceUtil.getStringId(context,
							"str_name_limit_10_chinese")), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				
				if (name.indexOf(",") != -1 || name.indexOf(";") != -1
						|| name.indexOf("#") != -1 || name.indexOf("(") != -1
						|| name.indexOf(")") != -1) {

					Toast.makeText(context, context.getString(ResourceUtil.getStringId(context,
							"str_have_invalid_char")), Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// Named entries follow the same split: below 8 the result, such as "88(Lab)", is
				// written directly, and from 8 upward the duplicate check must pass first.
				if(DeviceInfoEditActivity.currEditIndex < 0x08)
				{
					mTextView.setText(mEditnumber.getText().toString()+ "(" + mEditname.getText().toString() + ")");
				}
				else
				{
					if (DeviceInfoEditActivity.checkListenNumberSameWithOthers(mEditnumber)) {
						Toast.makeText(context, context.getString(ResourceUtil.getStringId(context,
								"str_number_not_same_other")), Toast.LENGTH_SHORT)
								.show();
						return;
					}
					mTextView.setText(mEditnumber.getText().toString()+ "(" + mEditname.getText().toString() + ")");
				}
				}
			}
		}
		// Reached by cancel, by other clicks routed here, and by an OK that passed every check.
		dismiss();
	}
}
