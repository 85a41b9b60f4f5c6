/*
 * Shows one product's detail page: a header, an auto-rotating image pager with indicator dots,
 * price, a derived higher price, stock and description, plus a bottom popup for choosing a variant
 * and quantity before opening the payment screen. The product comes straight from the launching
 * intent when no red package extra is present; otherwise it is fetched by the package's productId,
 * and the result is posted as message 1 to mHandler, which repeats the same view setup. Both paths
 * fill the shared imgs, types, mImageViewList and mViewList that the pager, dots, popup and click
 * handlers read later. The popup state (positions, number) outlives each popup, so reopening it
 * keeps the last choice.
 */
package com.dradalio.xiaoxin.mall;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.ProductDetail;
import com.dradalio.xiaoxin.model.RedPackage;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.HeaderLayout.HeaderStyle;
import com.dradalio.xiaoxin.view.HeaderLayout.onLeftButtonClickListener;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class MaterialObjectDescActivity extends BaseActivity implements OnClickListener {
	private HeaderLayout header;
	/**
	 * Views in the popup (price2, remain2, tv_select, classify) are reassigned each time
	 * showPopupWindow builds a new popup; the rest are bound once in findViewById.
	 */
	private TextView name,brief,price,original_price,remain,content,buy,price2,remain2,tv_select;
	private TextView tv_title,classify;
	private ProductDetail productDetail;
	private RedPackage redPackage;
	private ViewPager img_pager;
	private LinearLayout mCustomSpace = null;
	/**
	 * Pager pages and indicator dots are filled in parallel, one of each per image, so index i in
	 * both lists refers to the same image.
	 */
	private ArrayList<ImageView> mImageViewList = new ArrayList<ImageView>();
	private ArrayList<View> mViewList = new ArrayList<View>();
	private MyPagerAdapter adapter;
	private MyPageChangeListener listener;
	/**
	 * Image paths from the product's imgs string split on ";"; each is appended to
	 * Global.baseNormal when loaded.
	 */
	private String [] imgs = new String[]{};
	/**
	 * Variant values with empty strings removed; the popup grid and the flag array in MyAdapter
	 * are sized from this list.
	 */
	private ArrayList<String> types = new ArrayList<String>();
	/**
	 * Index of the selected variant, or -1 when none is chosen; starting at 0 means the first
	 * variant is preselected the first time the popup opens.
	 */
	private int positions=0;
	NoScrollGridView gridview;
	MyAdapter gridAdaper;
	RelativeLayout new_reduce_pay_layout, new_add_pay_layout;
	 private TextView new_count_pay;
	 /**
	  * Purchase count shown in the popup; the minus and plus buttons keep it between 0 and 5, and
	  * a payment result can overwrite it.
	  */
	 int number=1;
	SvgImageView img;
	ImageView line;
	PopupWindow popupWindow;
	private TextView sure;
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points to this activity, so a
	 * newer instance is not wiped by an older one.
	 */
	public static MaterialObjectDescActivity instance=null;
	private final String mPageName = "MaterialObjectDescActivity";
	/**
	 * findViewById and initView run before mHandler is assigned; this works because the network
	 * response in getProducts is delivered later on the main thread, after onCreate has returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_materialobjectdesc);	
		instance=this;
		findViewById();
		initView();		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The fetched detail replaces the field so that the popup, the buy flow and
					// image clicks all read the server copy.
					productDetail=(ProductDetail)msg.obj;
					// An empty or missing id skips all setup but still falls through to dismissing
					// the loading dialog.
					if(productDetail.id!=null&&!productDetail.id.equals("")){
						name.setText(productDetail.name);
						brief.setText(productDetail.sumery);
						price.setText(productDetail.price);
						// The price is parsed, multiplied by 1.2 as a double, turned into text and
						// parsed back as a float, e.g. price "10" gives 12.0 and the text "12.0".
						original_price.setText(Float.parseFloat(Float.parseFloat(productDetail.price)*1.2+"")+"");
						remain.setText("库存"+productDetail.remainCount+"件");
						content.setText(productDetail.desc);
						header.setTilte(productDetail.name);
						tv_title.setText(productDetail.name+"详情介绍");
						// String.split drops trailing empty parts, so "a.jpg;b.jpg;" yields two
						// paths.
						imgs = productDetail.imgs.split(";");
						// property1 is expected to hold a String[] under "propertyValues";
						// Arrays.asList is fixed-size, so it is copied into an ArrayList before
						// items are removed.
						List<String> list=Arrays.asList((String[]) productDetail.property1.get("propertyValues"));
						types=new ArrayList<String>(list);
						// Walking from the end lets remove(i) shift only items already checked,
						// e.g. ["S","","M"] removes index 1 and leaves ["S","M"].
						for (int i=types.size()-1; i>=0; i--) {//去除空字符串项
						      if(types.get(i).equals("")){
						    	  types.remove(i);
						      }
					    }
						try {
							// Each image gets a full-size page view that opens the photo viewer at
							// its index, and a 14x14 px dot with 3 px side margins in the
							// indicator row.
							for(int i=0; i<imgs.length; i++){
								ImageView imageView = new ImageView(MaterialObjectDescActivity.this);
								imageView.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.FILL_PARENT));
								imageView.setScaleType(ScaleType.CENTER_CROP);
								imageView.setOnClickListener(new ClickListener(i));
								mImageViewList.add(imageView);
								View view = new View(MaterialObjectDescActivity.this);
								LayoutParams params = new LayoutParams(14, 14);
								params.setMargins(3, 0, 3, 0);
								view.setLayoutParams(params);
								view.setBackgroundResource(R.drawable.dot_normal);
								mCustomSpace.addView(view);
								mViewList.add(view);
							}								
						} catch (Exception e) {}					
						// The adapter is set only after both lists are filled, since getCount
						// reads mImageViewList.size().
						adapter = new MyPagerAdapter();
						listener = new MyPageChangeListener();
						img_pager.setAdapter(adapter);
						img_pager.setOnPageChangeListener(listener);
						img_pager.setCurrentItem(0);
						mViewList.get(0).setBackgroundResource(R.drawable.dot_focused);
						// Auto-rotation starts only with two or more images; loopPlay then reposts
						// itself every 4000 ms.
						if(imgs.length > 1){
							handler.postDelayed(loopPlay, 4000);
						}
					}
					DialogManager.getInstance().cancelDialog();
					break;
				}
			}
		};
	}
	@Override
	protected void findViewById() {
		header = (HeaderLayout) findViewById(R.id.header);
		buy= (TextView) findViewById(R.id.buy);	
		img_pager = (ViewPager) findViewById(R.id.img_pager);
		mCustomSpace = (LinearLayout) findViewById(R.id.custom_space);	
		name= (TextView) findViewById(R.id.name);
		brief= (TextView) findViewById(R.id.brief);	
		price= (TextView) findViewById(R.id.price);
		original_price= (TextView) findViewById(R.id.original_price);
		remain= (TextView) findViewById(R.id.remain);
		content= (TextView) findViewById(R.id.content);
		tv_title= (TextView) findViewById(R.id.tv_title);
		
	}
	/**
	 * Reads the optional RedPackage and ProductDetail extras and picks the load path: a present
	 * red package means the product is fetched by id, otherwise the intent's product is shown
	 * directly or the screen closes when there is none.
	 */
	@Override
	protected void initView() {
		redPackage=(RedPackage) getIntent().getSerializableExtra("RedPackage");
		productDetail=(ProductDetail) getIntent().getSerializableExtra("productDetail");
		DisplayMetrics dm = new DisplayMetrics();		
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int s = dm.widthPixels;
		header.init(HeaderStyle.TITLE_LEFT);	
		// Forces the header's top bar to the full screen width in pixels measured just above.
		header.set_top.setLayoutParams(new LinearLayout.LayoutParams(s, LinearLayout.LayoutParams.WRAP_CONTENT));
		header.setLeftClickListener(new onLeftButtonClickListener() {			
			@Override
			public void onClick() {
				MaterialObjectDescActivity.this.finish();
			}
		});	
		header.leftButtoClickListener();
		buy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});
		if(redPackage==null){
			if(productDetail!=null){
				name.setText(productDetail.name);
				brief.setText(productDetail.sumery);
				price.setText(productDetail.price);
				System.out.println("------------------" + Float.parseFloat(productDetail.price));
				System.out.println("???????????" + Float.parseFloat(productDetail.price) * 1.20);
				// Same derived price as the message path: the price times 1.2, round-tripped
				// through text into a float.
				original_price.setText(Float.parseFloat(Float.parseFloat(productDetail.price)*1.2+"")+"");
				remain.setText("库存"+productDetail.remainCount+"件");
				content.setText(productDetail.desc);
				header.setTilte(productDetail.name);
				tv_title.setText(productDetail.name+"详情介绍");
				// This block repeats the setup done for message 1 in onCreate; changes to one copy
				// need the same change in the other.
				imgs = productDetail.imgs.split(";");
				List<String> list=Arrays.asList((String[]) productDetail.property1.get("propertyValues"));
				types=new ArrayList<String>(list);
				for (int i=types.size()-1; i>=0; i--) {//去除空字符串项
				      if(types.get(i).equals("")){
				    	  types.remove(i);
				      }
			    }
				try {
					for(int i=0; i<imgs.length; i++){
						ImageView imageView = new ImageView(this);
						imageView.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
						imageView.setScaleType(ScaleType.CENTER_CROP);
						imageView.setOnClickListener(new ClickListener(i));
						mImageViewList.add(imageView);
						View view = new View(this);
						LayoutParams params = new LayoutParams(14, 14);
						params.setMargins(3, 0, 3, 0);
						view.setLayoutParams(params);
						view.setBackgroundResource(R.drawable.dot_normal);
						mCustomSpace.addView(view);
						mViewList.add(view);
					}								
				} catch (Exception e) {}					
				adapter = new MyPagerAdapter();
				listener = new MyPageChangeListener();
				img_pager.setAdapter(adapter);
				img_pager.setOnPageChangeListener(listener);
				img_pager.setCurrentItem(0);
				mViewList.get(0).setBackgroundResource(R.drawable.dot_focused);
				if(imgs.length > 1){
					handler.postDelayed(loopPlay, 4000);
				}
			}else{
				// With neither a red package nor a product extra there is nothing to show, so the
				// activity closes.
				finish();
			}			
		}else{
			getProducts();
		}
	}
	/**
	 * Requests the red package's product detail with the user's token and uid; on status 200 the
	 * parsed detail goes to mHandler as message 1, on 204 the screen closes with a toast, and any
	 * other status only dismisses the loading dialog.
	 */
	public void getProducts(){
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance()
			.createLoadingDialog(this, "正在加载...").show();
			String url = Global.UrlApi
			+ "api/v2/scoreshop/scoreProduct/detail/" + redPackage.productId;		
			System.out.println("url------------" + url);
			// The headers are added to the shared client returned by AsyncHttpClientTools, so they
			// are sent with this request.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
			.addHeader("AccessToken",
					UserPreference.getInstance(this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
			.addHeader("Uid", UserPreference.getInstance(this).getUid());
			BasicHeader header = new BasicHeader("Host", "api.example");
			Header []headers = { header };
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
			.get(this, url, headers,null,new AsyncHttpResponseHandler() {
				@Override
				@Deprecated
				public void onFailure(int statusCode, Header[] headers,
						Throwable error, String content) {
					super.onFailure(statusCode, headers, error, content);
					DialogManager.getInstance().cancelDialog();
					System.out.println("1statusCode-------------" + statusCode);
						System.out.println("1content-----------------" + content);
					CommonTools.showToast(MaterialObjectDescActivity.this, "获取数据失败！");
				}
				
				@Override
				@Deprecated
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					System.out.println("statusCode-------------" + statusCode);
					System.out.println("content-----------------" + content);
					try {
						// Parsing happens on the callback, but view updates are left to mHandler
						// so the setup code stays in one place.
						if (statusCode == 200) {
							ProductDetail productDetail=JsonUtil.getProductDetail(content);				
							Message msg = mHandler.obtainMessage();
							msg.obj = productDetail;
							msg.what = 1;
							mHandler.sendMessage(msg);
						} else if (statusCode == 204) {
							DialogManager.getInstance().cancelDialog();
							finish();
							CommonTools.showToast(MaterialObjectDescActivity.this, "获取数据为空!");
						} else {
							DialogManager.getInstance().cancelDialog();
						}
					} catch (Exception e) {
					}	
				}
			});
		} else {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(this, "网络连接不可用!");
		}
		
	}
	/**
	 * Builds a fresh popup each call, rebinding the popup fields and a new grid adapter, then
	 * shows it at the bottom and dims the window to half alpha until it is dismissed.
	 */
	protected void showPopupWindow() {
		popupWindow = new PopupWindow(this);
		View view = View.inflate(this, R.layout.activity_materialobjectdesc_popupwindow, null);	
		gridview = (NoScrollGridView) view.findViewById(R.id.category);
		img = (SvgImageView) view.findViewById(R.id.img);
		line= (ImageView) view.findViewById(R.id.line);
		 new_reduce_pay_layout = (RelativeLayout) view.findViewById(R.id.new_reduce_pay_layout);
		 new_add_pay_layout = (RelativeLayout) view.findViewById(R.id.new_add_pay_layout);
		 new_count_pay = (TextView) view.findViewById(R.id.new_count_pay);	
		 classify = (TextView) view.findViewById(R.id.classify);	
		 line= (ImageView) view.findViewById(R.id.line);
		 sure= (TextView) view.findViewById(R.id.sure);
		 price2= (TextView) view.findViewById(R.id.price2);
		 remain2= (TextView) view.findViewById(R.id.remain2);
		 tv_select= (TextView) view.findViewById(R.id.tv_select);
		 price2.setText(productDetail.price);
		 remain2.setText("库存"+productDetail.remainCount+"件");
		 
		 new_count_pay.setText(number+"");	
		 classify.setText(productDetail.property1.get("propertyName")+"分类");
		 tv_select.setText("请选择"+productDetail.property1.get("propertyName")+"和数量");
		 // Only the first image is used as the popup thumbnail; with no images the thumbnail is
		 // left unset.
		 if(imgs.length>0){
			 LoadingImgUtil.loadimg(Global.baseNormal+imgs[0], img,  null,false);
		 }		 
		 // A new adapter starts with every flag false, so the saved positions is reapplied below
		 // to restore the last choice.
		 gridAdaper=new MyAdapter(types);	
		 gridview.setAdapter(gridAdaper);		 
		 // Without variants the whole category section is hidden and the buy check in onClick
		 // skips the selection requirement.
		 if(types.size()<=0){
			 line.setVisibility(View.GONE);
			 gridview.setVisibility(View.GONE);
			 classify.setVisibility(View.GONE);	
			 tv_select.setVisibility(View.INVISIBLE);
		 }else{
			 line.setVisibility(View.VISIBLE);
			 gridview.setVisibility(View.VISIBLE);
			 classify.setVisibility(View.VISIBLE);	
			 tv_select.setVisibility(View.VISIBLE);
			 if(positions!=-1){
				 gridAdaper.setIndex(positions);
			 }
		 }		 
		 new_reduce_pay_layout.setOnClickListener(this);
		 new_add_pay_layout.setOnClickListener(this);	
		 sure.setOnClickListener(this);
		 // Tapping the selected item clears it and sets positions to -1; tapping another clears
		 // the old flag first so at most one flag is true, e.g. with item 2 selected, tapping 4
		 // sets flag[2] false, flag[4] true and positions 4.
		 gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {				
					System.out.println("");
						if (gridAdaper.flag[position]) {
							gridAdaper.flag[position] = false;
							positions=-1;
						} else {
							if(positions!=-1){
								gridAdaper.flag[positions] = false;
							}
							positions=position;
							gridAdaper.flag[position] = true;
						}				
					gridAdaper.notifyDataSetChanged();
				}
			});
		 // Tapping the ll2 area closes the popup; its dismiss listener then restores the window
		 // alpha.
		 view.findViewById(R.id.ll2).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});
		// A background drawable together with focusable and outside-touchable lets taps outside
		// the popup and the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popuStyle);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		popupWindow.showAtLocation(header, Gravity.BOTTOM, 0, 0);
		// 更新popupWindow的状态
		popupWindow.update();
		// The alpha is lowered only after the popup is shown, and the dismiss listener sets it
		// back to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		
		
		
	}
	/**
	 * Handles the popup's minus, plus and confirm buttons; confirm checks stock, then variant and
	 * count when variants exist, and starts the payment screen with request code 1.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.new_reduce_pay_layout:
			if (number > 0){
				number--;					
			}
			new_count_pay.setText(number+"");	
			break;	
		case R.id.new_add_pay_layout:
			if (number < 5) {
				number++;
			}
			new_count_pay.setText(number+"");	
			break;
		case R.id.sure:
			// remainCount is parsed as an int, so a stock of zero or less stops the purchase
			// before any other check.
			if(Integer.parseInt(productDetail.remainCount)<=0){
				CommonTools.showToast(MaterialObjectDescActivity.this, "库存为零,请下次再买");
				return;
			}
			if(types.size()>0){
				if(positions==-1){
					CommonTools.showToast(MaterialObjectDescActivity.this, "请选择"+productDetail.property1.get("propertyName")+"分类");
					return;
				}
				if(number<=0){
					CommonTools.showToast(MaterialObjectDescActivity.this, "请选择购买数量");
					return;
				}
				// The count is sent as the displayed text rather than the number field, and
				// classifyvalue is the chosen variant string.
				Intent intent=new Intent(MaterialObjectDescActivity.this,PayFromActivity.class);
				intent.putExtra("price", productDetail.price);
				intent.putExtra("count", new_count_pay.getText().toString().trim());
				intent.putExtra("name", productDetail.name);
				intent.putExtra("classify", productDetail.property1.get("propertyName")+":");
				intent.putExtra("classifyvalue", types.get(positions));
				intent.putExtra("content", productDetail.desc);
				intent.putExtra("pic", productDetail.imgs);
				intent.putExtra("productId", productDetail.id);
				// Flag "1" marks a plain purchase; flag "2" marks a red-package purchase and
				// carries the package along.
				if(redPackage==null){
					intent.putExtra("flag", "1");					
				}else{
					intent.putExtra("flag", "2");	
					intent.putExtra("RedPackage", redPackage);
				}
				startActivityForResult(intent, 1);
			}else{
				// Without variants the classify extras are sent as empty strings.
				Intent intent=new Intent(MaterialObjectDescActivity.this,PayFromActivity.class);
				intent.putExtra("price", productDetail.price);
				intent.putExtra("count", new_count_pay.getText().toString().trim());
				intent.putExtra("name", productDetail.name);
				intent.putExtra("classify", "");
				intent.putExtra("classifyvalue", "");
				intent.putExtra("content", productDetail.desc);
				intent.putExtra("pic", productDetail.imgs);
				intent.putExtra("productId", productDetail.id);
				if(redPackage==null){
					intent.putExtra("flag", "1");
				}else{
					intent.putExtra("flag", "2");
					intent.putExtra("RedPackage", redPackage);
				}
				startActivityForResult(intent, 1);
			}	
			break;
		default:
			break;
		}
	}
	/**
	 * Result code 10 from the payment screen returns the count the user last had, default 0, and
	 * restores it and the variant highlight in the current popup's views.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 10) {
			if(data!=null){
				int number1=data.getIntExtra("number", 0);	
				if(types.size()>0){
					gridAdaper.setIndex(positions);
					gridAdaper.notifyDataSetChanged();
				}
				number=number1;
				new_count_pay.setText(number1+"");
			}			
		}
	}
	/**
	 * Grid adapter for variant values; a parallel boolean array marks which item shows the check
	 * image.
	 */
	class MyAdapter extends BaseAdapter {
		ArrayList<String> types=new ArrayList<String>();
		public MyAdapter(ArrayList<String> types) {
			super();
			this.types = types;
			// The flag array is sized once from the list given here, so it must be rebuilt
			// whenever the variant list changes.
			flag = new boolean[types.size()];
			for (int i = 0; i < flag.length; i++) {
				flag[i] = false;
			}
		}
		public boolean[] flag;
		/**
		 * Marks one item as selected without clearing others, so callers must pass an index inside
		 * the flag array.
		 */
		public void setIndex(int index) {
			flag[index] = true;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return types.size();
		}
		@Override
		public String getItem(int position) {
			return types.get(position);
		}
		@Override
		public long getItemId(int position) {
 			return 0;
		}
		/**
		 * Reuses rows through the ViewHolder tag, and on every bind sets the check image visible
		 * or gone from flag[position] so recycled rows never keep a stale check.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder gridImg;
			if (convertView == null) {
				gridImg = new ViewHolder();
				convertView = LayoutInflater.from(MaterialObjectDescActivity.this).inflate(R.layout.layout_materialobjectdesc_item, parent, false);
				gridImg.no_yes_iamgeview = (ImageView) convertView.findViewById(R.id.no_yes_iamgeview);
				gridImg.title_text = (TextView) convertView.findViewById(R.id.title_text);
				gridImg.title_layout = (RelativeLayout) convertView.findViewById(R.id.title_layout);
				convertView.setTag(gridImg);
			} else {
				gridImg = (ViewHolder) convertView.getTag();
			}
				gridImg.title_text.setText(getItem(position));
				if(flag[position]){
					gridImg.no_yes_iamgeview.setVisibility(View.VISIBLE);
				}else{
					gridImg.no_yes_iamgeview.setVisibility(View.GONE);
				}
			convertView.setClickable(false);
			convertView.setPressed(false);
			convertView.setEnabled(false);
 			return convertView;
		}
		
		class ViewHolder {
			TextView title_text;
			ImageView no_yes_iamgeview;
			RelativeLayout title_layout;
		}
		
	}

	/**
	 * Advances the pager one page and wraps from the last image to the first, e.g. with three
	 * images 0, 1, 2, 0; it keeps reposting until onDestroy removes it.
	 */
	Runnable loopPlay = new Runnable() {
		
		@Override
		public void run() {
			int position = img_pager.getCurrentItem();
			if(position == imgs.length - 1 ){
				position = 0;  
				img_pager.setCurrentItem(position);
			}else{
				img_pager.setCurrentItem(position+1);
			}
			handler.postDelayed(loopPlay, 4000);
		}
	};
	/**
	 * On any message it refreshes the pager adapter; it is also the Handler that schedules
	 * loopPlay.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
		};
	};
	
	/**
	 * Pages come from the prebuilt mImageViewList, so the page count equals the number of image
	 * paths.
	 */
	class MyPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return mImageViewList.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		/**
		 * The image is loaded into the page view each time the page is instantiated, then attached
		 * to the pager and returned as its key.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			 ImageView temp = mImageViewList.get(position);
			 LoadingImgUtil.loadimgAd(Global.baseNormal+imgs[position], temp, null, true);
			((ViewPager)container).addView(temp);
			return temp;
		}
		/**
		 * Removes the same prebuilt view that instantiateItem added for this position.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView(mImageViewList.get(position));
		}
	}
	
	/**
	 * Keeps the indicator dots in step with the pager by remembering the last focused index.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {
		private int historyPosition = 0;
		
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Unfocuses the previously focused dot before focusing the new one, e.g. moving from 0 to
		 * 1 resets dot 0 and highlights dot 1.
		 */
		@Override
		public void onPageSelected(int position) {
			try {
				mViewList.get(historyPosition).setBackgroundResource(R.drawable.dot_normal);
				mViewList.get(position).setBackgroundResource(R.drawable.dot_focused);
				historyPosition = position;
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Opens the photo viewer at the tapped image's index, passing the full semicolon-separated
	 * image string.
	 */
	class ClickListener implements OnClickListener{
		private int position;
		public ClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			Bundle b  = new Bundle();
			b.putInt("ID", position);
			b.putString("pics", productDetail.imgs);
			Utils.startActivity(MaterialObjectDescActivity.this, ClazzPhotoActivity.class, b);
		}
	}
	/**
	 * Starts page timing for analytics under mPageName; onPause ends it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		// Stops the repeating loopPlay so the pager is no longer advanced after the activity is
		// destroyed.
		handler.removeCallbacks(loopPlay);
		 if (popupWindow != null) {
				popupWindow.dismiss();
			}
	}
}
