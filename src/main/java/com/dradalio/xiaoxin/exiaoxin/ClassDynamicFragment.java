/*
 * Shows the timeline of events for one class, keeping a local database copy in step with the
 * server. lazyLoad calls getNativeClazzTime, which reads the saved time bounds and the first local
 * page on a worker thread. Handler case 5 then either syncs with the server through
 * getBeforeClazzTime, or does a first server load through getFirstClazzTime. Pull-to-refresh and
 * the "com.GetClassDynamic" broadcast also run getBeforeClazzTime, whose result (case 4) merges
 * new, changed and deleted events. Footer loading reads further local pages (case 6) and falls
 * back to getLastClazzTime (case 3) when the database runs out. Worker threads hand results to
 * mHandler, and the handler cases change listTime, the list the adapter shows.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ClassDynamicAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.ClazzStartEndTimeManager;
import com.dradalio.xiaoxin.manager.ClazzTimeManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.ClazzAll;
import com.dradalio.xiaoxin.model.ClazzTime;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.MenuRightAnimations;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级动态
 */
public class ClassDynamicFragment extends LazyLoadBaseFragment
{
    /**
     * Inflated once in onCreateView and then reused, so later onCreateView calls return the same
     * tree with the same listeners and data.
     */
    private View view;
    private CustomListView listview_topic;
    private RelativeLayout create_topic_layout;
    /**
     * Set only after the views are found and the listeners attached. lazyLoad needs this flag,
     * isVisible and !mHasLoadedOnce all to hold, so the initial load runs once per instance.
     */
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    private ClassDynamicAdapter adapter=null;
    private View footer;
    /**
     * Holds the latest batch from the database or the server. It is overwritten by each handler
     * case and read only for that one message.
     */
    private ArrayList<ClazzTime> arrayListTime = new ArrayList<>();
    /**
     * The same list object the adapter was built with. It must be changed in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    private List<ClazzTime> listTime = new ArrayList<>();
    /**
     * startTime follows the first item in listTime and endTime the last. updateTime is the
     * server's updateTime. Each keeps the first 19 characters of the source string, so a source
     * shorter than 19 characters throws StringIndexOutOfBoundsException.
     */
    private String startTime = "";
    private String endTime = "";
    private String updateTime = "";
    /**
     * Page number passed to the local paging query. It starts at 1 and goes up by one after each
     * non-empty batch is added. A class switch in onActivityResult sets it back to 1.
     */
    private int currentPage=1;
    private ClazzAll clazzAll;
    private MyBroadcast myBroadcast;
    /**
     * Running total of items that refreshes added at the top. It is passed to every local paging
     * query along with currentPage and count. For example, refreshes that add 2 and then 3 items
     * make it 5.
     */
    private int newdata=0;
    /**
     * Refresh gate: 1 while a getBeforeClazzTime request is in flight, otherwise 0. It is reset on
     * every failure path and at the end of handler case 4, so a second refresh started meanwhile
     * only closes its header.
     */
    private int isone=0;
    private String uid="";
    private String clazzId="";
    /**
     * Page size for the local query: each local read asks for 10 rows.
     */
    private int count=10;
    private PopupWindow popupWindow;
    private RelativeLayout layout_publish;
    private View nodata_layout;

    private TextView composer_tv_publish_homework;
    private TextView composer_tv_publish_notice;
    private TextView composer_tv_detail;
    private TextView composer_tv_publish_trend;
    private RelativeLayout composerButtonsShowHideButtonIcon,composerButtonsWrapper;
    /**
     * Index in listTime of the item last opened in the detail screen.
     */
    private int openedPosition = 0;
    /**
     * eventInfo of the item last long-pressed. The popup's copy button reads it.
     */
    private String copycontent="";
    /**
     * true while the composer menu is open. initData sets it from the user's role in this class,
     * and onClickView flips it. While it is true, tapping an item closes the menu instead of
     * opening the item.
     */
    private boolean areButtonsShowing=true;
    /**
     * Page name passed to MobclickAgent in onResume and onPause.
     */
    private final String mPageName = "ClassDynamicFragment";

    public ClassDynamicFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(getActivity());
        // Needs a "classId" argument. If the fragment has no arguments Bundle, getArguments
        // returns null and this line throws.
        clazzId=getArguments().getString("classId");
        uid= UserPreference.getInstance(getActivity()).getUid();
        // Registered once per fragment instance; onDestroy unregisters it and clears the field.
        IntentFilter filter=new IntentFilter("com.GetClassDynamic");
        if(myBroadcast==null){
            myBroadcast=new MyBroadcast();
            getActivity().registerReceiver(myBroadcast,filter);
        }



        // Created on the main thread with the no-argument constructor, so every case runs on the
        // main looper. Message codes: 0 is a failed first load or refresh, 1 a first server page,
        // 2 a failed older-page request, 3 an older server page, 4 a refresh result, 5 the first
        // local page, 6 a further local page.
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        DialogManager.getInstance().cancelDialog();
                        // Shared by getFirstClazzTime and getBeforeClazzTime failures. It closes
                        // both the loading dialog and the pull-to-refresh header, whichever of
                        // them is showing.
                        CommonTools.showToast(getActivity(), "请求数据失败");
                        listview_topic.onRefreshComplete();
                        break;
                    case 1:
                        try {
                            // First load from the server, used when the local database had nothing
                            // for this class.
                            ClazzAll clazzAll= (ClazzAll) msg.obj;
                            arrayListTime = clazzAll.clazzTimeNew;
                            // An empty reply shows the no-data view and keeps currentPage at 1.
                            if (arrayListTime.size()<=0) {
                                CommonTools.showToast(getActivity(), R.string.no_clazztime);
                                nodata_layout.setVisibility(View.VISIBLE);
                            } else {
                                nodata_layout.setVisibility(View.GONE);
                                currentPage+=1;
                                listTime.addAll(arrayListTime);
                                if (adapter!=null){
                                    adapter.notifyDataSetChanged();
                                }
                                // Saving the batch lets the next getNativeClazzTime find these
                                // rows locally instead of asking the server again.
                                ClazzTimeManager.getInstance(getActivity()).insertAllClazzTime(arrayListTime, uid);
                                //每次网络请求成功，就更新数据库截止最新或者最旧的时间
                                if (arrayListTime.get(0).createTime!=null&&arrayListTime.get(arrayListTime.size()-1).createTime!=null&&clazzAll.updateTime!=null){
                                    startTime=arrayListTime.get(0).createTime.substring(0, 19);
                                    endTime=arrayListTime.get(arrayListTime.size()-1).createTime.substring(0, 19);
                                    updateTime=clazzAll.updateTime.substring(0,19);
                                    ClazzStartEndTimeManager.getInstance(getActivity()).insertStartEndUpdateTime(uid,clazzId,startTime,endTime,updateTime);
                                }
                            }
                        }catch (Exception e){
                            DialogManager.getInstance().cancelDialog();
                        }
                        DialogManager.getInstance().cancelDialog();
                        break;
                    case 2:
                        // The older-page request failed. Ending footer loading and removing the
                        // footer lets the user scroll down and try again.
                        listview_topic.onFootLoadingComplete();
                        listview_topic.removeFooterView(footer);
                        CommonTools.showToast(getActivity(), "请求数据失败");
                        break;
                    case 3:
                        // The reply is stored in the clazzAll field; onActivityResult clears it on
                        // a class switch.
                        clazzAll = (ClazzAll) msg.obj;
                        if (clazzAll==null||clazzAll.equals("")){
                            if (adapter!=null){
                                adapter.notifyDataSetChanged();
                            }
                        }else {
                            arrayListTime=clazzAll.clazzTimeNew;
                            // Older server items go at the bottom, and endTime moves to the last
                            // one so the next getLastClazzTime continues from there. An empty
                            // batch changes neither the list nor currentPage.
                            if (arrayListTime!=null && arrayListTime.size() > 0) {
                                // Reads createTime and updateTime without a null check, unlike
                                // case 1.
                                endTime = arrayListTime.get(arrayListTime.size() - 1).createTime.substring(0,19);
                                updateTime = clazzAll.updateTime.substring(0,19);
                                listTime.addAll(arrayListTime);
                                if (adapter!=null) {
                                    adapter.notifyDataSetChanged();
                                }
                                ClazzTimeManager.getInstance(getActivity()).insertAllClazzTime(arrayListTime, uid);
                                currentPage+=1;
                            }
                        }
                        // The footer is finished whether or not anything was added.
                        listview_topic.onFootLoadingComplete();
                        listview_topic.removeFooterView(footer);
                        break;
                    case 4:
                        // Refresh result. New items go on top, changed items are replaced in
                        // place, and items flagged by isDelete are dropped. All of these changes
                        // are mirrored into the database.
                        try {
                            clazzAll = (ClazzAll) msg.obj;
                            if (clazzAll==null||clazzAll.equals("")){
                                if (adapter!=null){
                                    adapter.notifyDataSetChanged();
                                }
                            }else {
                                arrayListTime=clazzAll.clazzTimeNew;
                                if (arrayListTime.size() > 0) {
                                    // startTime moves to the first new item only when some
                                    // arrived; otherwise the old value is sent to the database
                                    // unchanged.
                                    startTime = arrayListTime.get(0).createTime.substring(0, 19);
                                }
                                updateTime = clazzAll.updateTime.substring(0,19);
                                // The bounds are stored before the list is merged, so the next
                                // refresh sends the new updateTime even if a later step throws.
                                ClazzStartEndTimeManager.getInstance(getActivity()).updateTime(uid,clazzId,startTime,endTime,updateTime);
                                if (clazzAll.clazzTimeUpdate!=null && clazzAll.clazzTimeUpdate.size() >= 0) {
                                    // Matches each shown item against the changed items by
                                    // eventId. The inner break stops at the first match. After a
                                    // removal, i-- keeps the next item from being skipped: with
                                    // [A,B,C] and B flagged, B goes at i=1, i drops to 0 and then
                                    // rises to 1, which is now C.
                                    for (int i = 0;i<listTime.size();i++){
                                        for (int j = 0;j<clazzAll.clazzTimeUpdate.size();j++){
                                            if (listTime.get(i).eventId.equals(clazzAll.clazzTimeUpdate.get(j).eventId)){
                                                if (clazzAll.clazzTimeUpdate.get(j).isDelete.equals("0")){
                                                    ClazzTimeManager.getInstance(getActivity()).deleteClazzTime(listTime.get(i).eventId, uid);
                                                    listTime.remove(i);
                                                    i--;
                                                }else {
                                                    // Removing at i and then adding at i swaps in the
                                                    // server copy at the same position.
                                                    listTime.remove(i);
                                                    listTime.add(i,clazzAll.clazzTimeUpdate.get(j));
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // Writes every changed item to the database in one call,
                                    // including ones that matched nothing in listTime.
                                    ClazzTimeManager.getInstance(getActivity()).updateClazzTime(clazzAll.clazzTimeUpdate, uid);
                                }
                                if (arrayListTime.size() > 0) {
                                    // Adding at index 0 puts the whole batch, in its own order,
                                    // above the existing items.
                                    listTime.addAll(0,arrayListTime);
                                    nodata_layout.setVisibility(View.GONE);
                                    ClazzTimeManager.getInstance(getActivity()).insertAllClazzTime(arrayListTime, uid);
                                }
                                if (adapter!=null) {
                                    adapter.notifyDataSetChanged();
                                }
                                // Counts the items just put on top. For example, 3 new items with
                                // newdata 0 make it 3, and the next local paging query receives 3.
                                newdata+=arrayListTime.size();
                            }
                            listview_topic.onRefreshComplete();
                            // Reopens the gate for getBeforeClazzTime. On success the reset
                            // happens here, on the main thread, not in the worker.
                            isone=0;
                        }catch (Exception e){
                            listview_topic.onRefreshComplete();
                            isone=0;
                        }
                        DialogManager.getInstance().cancelDialog();
                        break;
                    // First local page. If there are rows, they are shown at once and then synced
                    // with the server through getBeforeClazzTime. If there are none, the first
                    // server load runs, and the loading dialog stays up until case 0 or 1 closes
                    // it.
                    case 5:
                        arrayListTime= (ArrayList<ClazzTime>) msg.obj;
                        if (arrayListTime!=null&&arrayListTime.size()>0){
                            listTime.addAll(arrayListTime);
                            nodata_layout.setVisibility(View.GONE);
                            if (adapter!=null){
                                adapter.notifyDataSetChanged();
                            }
                            //获取成功，请求班级时间列表中，比最小时间小，比最大时间大的数据
                            getBeforeClazzTime();
                            currentPage+=1;
                        }else {
                            String url = Global.UrlApi + "api/v2/classes/" + clazzId + "/searchevents";
                            getFirstClazzTime(url);
                        }
                        break;
                    case 6:
                        // Further local page. An empty or null result means the database has
                        // nothing more, so the request goes to the server and the footer stays
                        // until case 2 or 3.
                        arrayListTime= (ArrayList<ClazzTime>) msg.obj;
                        if (arrayListTime!=null&&arrayListTime.size()>0){
                            // Moving endTime to the last local item makes a later server fallback
                            // start after what is already shown.
                            endTime=arrayListTime.get(arrayListTime.size()-1).createTime.substring(0, 19);
                            listTime.addAll(arrayListTime);

                            if (adapter!=null){
                                adapter.notifyDataSetChanged();
                            }
                            listview_topic.onFootLoadingComplete();
                            listview_topic.removeFooterView(footer);
                            currentPage+=1;
                        }else{
                            //若数据库没有数据，请求服务器--刷新数据
                            getLastClazzTime();
                        }
                        break;
                }
            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call finds views, attaches listeners and starts the load; later calls
        // skip straight to reusing the tree.
        if(view==null){
            view = inflater.inflate(R.layout.class_dynamic_fragment, container,false);
            listview_topic=(CustomListView) view.findViewById(R.id.listview_topic);
            create_topic_layout=(RelativeLayout) view.findViewById(R.id.create_topic_layout);
            composerButtonsShowHideButtonIcon=((RelativeLayout)view.findViewById(R.id.create_topic_layout));
            composerButtonsWrapper=((RelativeLayout)view.findViewById(R.id.composer_buttons_wrapper));
            composer_tv_publish_homework = (TextView) view.findViewById(R.id.composer_tv_publish_homework);
            composer_tv_publish_notice = (TextView) view.findViewById(R.id.composer_tv_publish_notice);
            composer_tv_detail = (TextView) view.findViewById(R.id.composer_tv_detail);
            composer_tv_publish_trend = (TextView) view.findViewById(R.id.composer_tv_publish_trend);
            layout_publish=(RelativeLayout) view.findViewById(R.id.layout_publish);
            nodata_layout = view.findViewById(R.id.nodata_layout);

            initData();
            setListener();

            // Setting isPrepared before lazyLoad lets the initial load start right away if the
            // fragment is already visible.
            isPrepared=true;
            lazyLoad();
        }
        // A reused view may still be attached to its previous container. Detaching it avoids the
        // IllegalStateException Android throws when a child that already has a parent is added
        // again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }


    private void initData() {

        // The user's records for this class. If there are several, the last one decides. With
        // none, the publish layout keeps its layout state and areButtonsShowing stays true.
        ArrayList<Clazz> clazzs = ClazzListManager.getInstance(getActivity()).getOneClazzs(uid,clazzId);
        for (Clazz c : clazzs) {
            if ("教师".equals(c.role)){
                layout_publish.setVisibility(View.VISIBLE);
                areButtonsShowing=true;
            }else{
                layout_publish.setVisibility(View.GONE);
                areButtonsShowing=false;
            }
        }

        // The adapter is given listTime itself, so every handler change to that list shows up
        // after notifyDataSetChanged.
        adapter = new ClassDynamicAdapter(getActivity(),listTime);

        adapter.setOnItemClickListener(new ClassDynamicAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // While the composer menu is open, a tap on an item only closes the menu.
                if (areButtonsShowing){
                    onClickView(composerButtonsShowHideButtonIcon);
                }else{
                    ClazzTime clazzTime = listTime.get(position);
                    openedPosition=position;
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("clazzTime", clazzTime);
                    bundle.putInt("position", position);
                    Intent intent=new Intent(getActivity(),ClassDynamicDescActivity.class);
                    intent.putExtras(bundle);
                    // openedPosition remembers which item was opened, because the result for an
                    // edit carries no position.
                    startActivityForResult(intent,20);
                }
            }
        });

        adapter.setDelOnClickListener(new ClassDynamicAdapter.onDelClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                // Asks for confirmation. Confirming shows a loading dialog that deleteClazzTime
                // closes on success or failure.
                AlertDialogManager.getInstance().createAlertDialog(getActivity(), "你确定要删除吗？", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialogManager.getInstance().cancelAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialogManager.getInstance().cancelAlertDialog();
                        DialogManager.getInstance().createLoadingDialog(getActivity(),"删除中...").show();
                        // position was fixed when the delete icon was tapped, and the item is
                        // looked up again when the user confirms.
                        ClazzTime clazzTime = listTime.get(position);
                        deleteClazzTime(clazzTime.eventId, position);
                    }
                }).show();
            }
        });

        adapter.setOnLongClickListener(new ClassDynamicAdapter.OnItemLongClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Stores the text for the popup's copy button before the popup opens.
                ClazzTime clazzTime = listTime.get(position);
                copycontent=clazzTime.eventInfo;
                showPopupWindow();
            }
        });

        listview_topic.setAdapter(adapter);

        // Checks the user's global role and hides the menu toggle for anyone who is not a teacher.
        // This is separate from the per-class check above. getRole must not return null here.
        if (!UserPreference.getInstance(getActivity()).getRole().equals("教师")){
            create_topic_layout.setVisibility(View.GONE);
        }

        composerButtonsShowHideButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickView(v);
            }
        });
        // Gives every child of the wrapper one listener that switches on view id; a child whose id
        // is not listed does nothing. Only the class-dynamic publisher receives the class id.
        for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++) {
            (composerButtonsWrapper.getChildAt(i)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.composer_tv_publish_homework:
                            Intent intent = new Intent(getActivity(), PublishHomeworkActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.composer_tv_publish_notice:
                            Intent intent2 = new Intent(getActivity(), PublishClassInfoActivity.class);
                            startActivity(intent2);
                            break;
                        case R.id.composer_tv_detail:
                            Intent intent3 = new Intent(getActivity(), HomeworkFinishActivity.class);
                            startActivity(intent3);
                            break;
                        case R.id.composer_tv_publish_trend:
                            Intent intent4 = new Intent(getActivity(), PublishClassDynamicActivity.class);
                            intent4.putExtra("classId",clazzId);
                            startActivity(intent4);
                    }
                }
            });
        }

        // Plays one full turn of the toggle icon when the views are first set up.
        composerButtonsShowHideButtonIcon.startAnimation(MenuRightAnimations.getRotateAnimation(0, 360, 200));
        // While the menu is open, any touch on the wrapper closes it and consumes the event. While
        // it is closed, touches pass through to the views below.
        composerButtonsWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (areButtonsShowing) {
                    onClickView(v);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result carrying isDelete "true" removes the item at the returned position; -1 means no
        // position came back. This branch returns before the super call.
        if (20==resultCode){
            try{
                String isDelete=data.getStringExtra("isDelete");
                if (!TextUtils.isEmpty(isDelete)&&isDelete.equals("true")){
                    int position=data.getIntExtra("position", -1);
                    if (position!=-1){
                        listTime.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }else{
                    // Without a delete flag the returned counts go to the item at openedPosition,
                    // the index recorded when the detail screen was opened.
                    String commentNum=data.getExtras().getString("commentNum");
                    String favouriteNum=data.getExtras().getString("favouriteNum");
                    String isFavourite=data.getExtras().getString("isFavourite");
                    listTime.get(openedPosition).commentNum=commentNum;
                    listTime.get(openedPosition).favouriteNum=favouriteNum;
                    listTime.get(openedPosition).isFavourite=isFavourite;
                    adapter.notifyDataSetChanged();
                }
            }catch (Exception e){}
        }else if (30==resultCode){
            // Result code 30 switches to the class in "cid". The list, clazzAll, currentPage and
            // newdata are reset and loading starts again from the database. mHasLoadedOnce stays
            // true, so lazyLoad does not load again.
            clazzId=data.getExtras().getString("cid");
            if (listTime.size()!=0){
                listTime.clear();
            }
            if (clazzAll!=null){
                clazzAll=null;
            }
            currentPage=1;
            newdata=0;
            getNativeClazzTime(clazzId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from the base class. Together with the two flags, it makes this run
        // getNativeClazzTime at most once.
        if (isPrepared && isVisible && !mHasLoadedOnce){
            getNativeClazzTime(clazzId);
            mHasLoadedOnce=true;
        }
    }

    @Override
    public void stateUpdate() {
        // Ends a refresh that is still showing, but only when the list has exactly one header
        // view.
        if (listview_topic!=null&&listview_topic.getHeaderViewsCount()==1){
            listview_topic.onRefreshComplete();
        }
    }

    /**
     * 长按显示popupwindow
     */
    private void showPopupWindow() {
        // A new content view and new listeners are made on every call.
        View view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.popmenucopy, null);

        Button btn_copy = (Button) view.findViewById(R.id.btn_copy);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy(copycontent, getActivity());
                popupWindow.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The window is built once and kept in the field. The background drawable, together with
        // focusable and outside-touchable, lets a tap outside the window or the back key dismiss
        // it.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(getActivity());
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置弹出窗体可点击
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(view);
            // 设置弹出窗体的宽
            popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的高
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体动画效果
            popupWindow.setAnimationStyle(R.style.popuStyle);
        }

        // Shown at the bottom of the window that holds the list.
        popupWindow.showAtLocation(listview_topic, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }

    /**
     * 实现文本复制功能
     *
     */
    @SuppressLint("NewApi")
    public void copy(String content, Context context) {
        // 得到剪贴板管理器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData textCd = ClipData.newPlainText(content, content);
                cmb.setPrimaryClip(textCd);
                CommonTools.showToast(getActivity(), "已复制到剪切板");
            }catch (Exception e){}
        } else {
            try {
                android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content);
                CommonTools.showToast(getActivity(), "已复制到剪切板");
            }catch (Exception e){}
        }

    }

    /**
     * 请求第一次班级时间列表
     */
    private void getFirstClazzTime(final String url) {
        // Runs the first server load on a worker thread with flag "-1" and no time bounds. An
        // all-digit reply, such as 500, is taken as an error code and posts 0. Any other reply is
        // parsed and posted as 1.
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            new Thread(){
                @Override
                public void run() {
                    try{
                        JSONObject obj=new JSONObject();
                        obj.put("flag", "-1");
                        String result = JsonUtil.jsonDataPost(obj.toString(), url, UserPreference.getInstance(getActivity()).getUid(), UserPreference.getInstance(getActivity()).getToken());

                        if (result!=null&&result.matches("[0-9]+")){
                            mHandler.sendEmptyMessage(0);
                        }else {
                            Message msg=mHandler.obtainMessage();
                            msg.what=1;
                            msg.obj=JsonUtil.getClassTimeJson(result);
                            mHandler.sendMessage(msg);
                        }
                    }catch (JSONException e){
                        mHandler.sendEmptyMessage(0);
                        e.printStackTrace();
                    }
                }
            }.start();
        }else{
            // Without a network, this closes the loading dialog that getNativeClazzTime opened.
            CommonTools.showToast(getActivity(), R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
        }
    }

    private void setListener() {
        // Pull-to-refresh runs the same sync that case 5 and the broadcast start.
        listview_topic.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                getBeforeClazzTime();
            }
        });

        // Inflated once. The list adds it through addFoot, and handler cases 2, 3 and 6 remove it.
        footer = View.inflate(getActivity(), R.layout.footer, null);
        listview_topic.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                listview_topic.addFooterView(footer);

            }
        });

        listview_topic.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                // The local query runs off the main thread. Case 6 gets its result and adds the
                // rows on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        ArrayList<ClazzTime> portion = ClazzTimeManager.getInstance(getActivity()).getPortionClazzTimeList(uid, currentPage, count, clazzId, newdata);
                        Message msgAll = mHandler.obtainMessage();
                        msgAll.what = 6;
                        msgAll.obj = portion;
                        mHandler.sendMessage(msgAll);
                    }
                }.start();
            }
        });
    }


    /**
     * 从本地获取最新的班级时间列表
     */
    private void getNativeClazzTime(final String clazzId) {
        // This dialog stays up until handler case 0, 1 or 4 closes it, or until a no-network path
        // does.
        DialogManager.getInstance().createLoadingDialog(getActivity(), "加载中...").show();
        // getTime returns three values: start, end and update time. They go into the fields before
        // the thread starts, so the sync that case 5 triggers sends them.
        String[] time = ClazzStartEndTimeManager.getInstance(getActivity()).getTime(uid, clazzId);
        startTime = time[0];
        endTime = time[1];
        updateTime = time[2];
        System.out.println("startTime=" + startTime + "\nendTime=" + endTime + "\nupdateTime=" + updateTime);

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // If the query throws, the previous arrayListTime is still posted, and case 5
                    // decides from whatever it holds.
                    arrayListTime = ClazzTimeManager.getInstance(getActivity()).getPortionClazzTimeList(uid, currentPage, count, clazzId, newdata);
                }catch (Exception e){
                    DialogManager.getInstance().cancelDialog();
                }
                Message msgAll = mHandler.obtainMessage();
                msgAll.what = 5;
                msgAll.obj = arrayListTime;
                mHandler.sendMessage(msgAll);
            }
        }.start();
    }

    /**
     * 刷新数据时请求最大时间后面的列表
     */
    private void getLastClazzTime() {
        // Asks the server, with flag "0", for items beyond endTime, the last item shown. An
        // all-digit reply posts 2; anything else is parsed and posted as 3.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("flag", "0");
                        obj.put("startTime", endTime);
                        String url = Global.UrlApi + "api/v2/classes/" + clazzId + "/searchevents";
                        String result = JsonUtil.jsonDataPost(obj.toString(), url, UserPreference.getInstance(getActivity()).getUid(), UserPreference.getInstance(getActivity()).getToken());

                        if (result!=null&&result.matches("[0-9]+")){
                            mHandler.sendEmptyMessage(2);
                        }else{
                            mHandler.obtainMessage(3, JsonUtil.getClassTimeJson(result)).sendToTarget();
                        }
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(2);
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            CommonTools.showToast(getActivity(), R.string.useless_network);
            // Without a network, the footer is finished here because no handler message will come.
            listview_topic.onFootLoadingComplete();
            listview_topic.removeFooterView(footer);
        }
    }

    /*
     * 刷新请求之前的数据，更新后的数据，新增的数据
	 */
    private void getBeforeClazzTime() {
        // Syncs with the server using flag "1". Note the crossing: the request's startTime is the
        // endTime field (the bottom of the list) and its endTime is the startTime field (the top).
        // lastTime carries updateTime, and case 4 handles the reply.
        final String url = Global.UrlApi + "api/v2/classes/" + clazzId + "/searchevents";
        // While isone is 1, a repeat call only closes the header. For example, a broadcast that
        // arrives during a pull-to-refresh does not send a second request.
        if (isone == 0) {
            isone = 1;
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("flag", "1");
                            obj.put("startTime", endTime);
                            obj.put("endTime", startTime);
                            obj.put("lastTime", updateTime);

                            String result = JsonUtil.jsonDataPost(obj.toString(), url, UserPreference.getInstance(getActivity()).getUid(), UserPreference.getInstance(getActivity()).getToken());

                            System.out.println("json==" + obj.toString());
                            System.out.println("result=" + result);
                            if (result!=null&&result.matches("[0-9]+")){
                                mHandler.sendEmptyMessage(0);
                                isone = 0;
                            }else{
                                mHandler.obtainMessage(4, JsonUtil.getClassTimeJson(result)).sendToTarget();
                            }
                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(0);
                            isone = 0;
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                // Every branch that posts no case 4 resets isone here or in the worker, so refresh
                // is never left blocked.
                isone = 0;
                DialogManager.getInstance().cancelDialog();
                listview_topic.onRefreshComplete();
                CommonTools.showToast(getActivity(), "网络连接不可用!");
            }
        } else {
            listview_topic.onRefreshComplete();
        }
    }


    public void deleteClazzTime(final String eventId,final int position) {
        // Sends an HTTP DELETE for one event. addHeader adds AccessToken and Uid to the shared
        // client's default headers, so later requests from that client carry them too. The host
        // header is sent with this request only.
        final String url = Global.UrlApi + "api/v2/classes/" + clazzId + "/events/" + eventId;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(getActivity()).getToken());
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(getActivity()).getUid());
                Header[] headers = new Header[]{new BasicHeader("host", "api.school-app.example")};
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().delete(getActivity(), url, headers, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {
                        super.onFailure(statusCode, error, content);
                        System.out.println("statusCode==" + statusCode);
                        System.out.println("content==" + content);
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getActivity(), "删除失败，请重试");
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        // Finds the item by eventId rather than by the saved position, so the
                        // right item goes even if a refresh changed the list during the request.
                        // Only the first match is removed, and then the database row.
                        for (int i = 0; i < listTime.size(); i++) {
                            if (eventId.equals(listTime.get(i).eventId)) {
                                listTime.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        DialogManager.getInstance().cancelDialog();
                        ClazzTimeManager.getInstance(getActivity()).deleteClazzTime(eventId, uid);
                    }
                });
            } catch (Exception e1) {
            }
        } else {
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }

    /**
     * 接收刷新广播，保持数据一致
     */
    class MyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            listview_topic.state=3;
            listview_topic.changeHeadViewOfState();
            getBeforeClazzTime();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. Clearing the field makes a second call skip the
        // unregister.
        if (myBroadcast!=null){
            getActivity().unregisterReceiver(myBroadcast);
            myBroadcast=null;
        }
        super.onDestroy();
    }

    /**
     * Toggles the composer menu. v is not read; the fields decide what moves. Opening animates the
     * buttons in and turns the icon; closing animates them out. The flag flips after the
     * animations start.
     */
    public void onClickView(View v) {
        if (!areButtonsShowing) {
            // Show
            MenuRightAnimations.startAnimationsIn(composerButtonsWrapper, 400);
            composerButtonsShowHideButtonIcon.startAnimation(MenuRightAnimations.getRotateAnimation(0, -360, 300));
        }
        else {
            // Hide
            MenuRightAnimations.startAnimationsOut(composerButtonsWrapper, 300);
            composerButtonsShowHideButtonIcon.startAnimation(MenuRightAnimations.getRotateAnimation(-315, 0, 300));
            MenuRightAnimations.startAnimationsOut(composerButtonsWrapper, 300);
            composerButtonsShowHideButtonIcon.startAnimation(MenuRightAnimations.getRotateAnimation(-360, 0, 300));
        }
        areButtonsShowing = !areButtonsShowing;
    }

    @Override
    public void onResume() {
        // Starts and ends MobclickAgent page tracking in step with onResume and onPause, under
        // mPageName.
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }
}
