/*
 * Shows the members of one class, fetched once when the fragment is first both prepared and
 * visible. onCreateView builds the view, adapter and handler a single time and keeps the view for
 * later calls. lazyLoad then starts getMember. getMember fetches the member list on a worker
 * thread and sends message 0 on failure or message 1 with the parsed list. Message 1 appends the
 * list to allMembers, removes repeated userIds, refreshes the adapter and passes the count to a
 * host activity that implements onUpdateTitle. Tapping a row opens a friend or add-friend detail
 * screen depending on what UserInfoManager returns.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ClassMemberAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.Member;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 班级成员页面
 */
public class ClassMemberFragment extends LazyLoadBaseFragment {

    /**
     * Root view kept across onCreateView calls so the list and loaded members survive view
     * recreation.
     */
    private View view;
    private ListView listview;
    private ClassMemberAdapter adapter;
    /**
     * Set only after the views and handler exist; lazyLoad does nothing before that.
     */
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    /**
     * Shared with ClassMemberAdapter, so changes here show after notifyDataSetChanged.
     */
    private ArrayList<Member> allMembers = new ArrayList<>();
    private String clazzId = "";
    private String uid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(getActivity());
        // Requires a "classId" argument; it forms the path of the members request.
        clazzId = getArguments().getString("classId");
        uid = UserPreference.getInstance(getActivity()).getUid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.class_member_fragment, container, false);
            listview = (ListView) view.findViewById(R.id.listview_memebers);
            adapter = new ClassMemberAdapter(getActivity(), allMembers);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Member member = allMembers.get(position);
                    // Tapping one's own entry only shows a toast.
                    if (member.userId.equals(uid)) {
                        CommonTools.showToast(getActivity(), "亲,这是您自己哦!");
                    } else {
                        // A returned user with a non-empty userId opens FriendDetailActivity;
                        // otherwise the member's registered field decides between a toast and
                        // AddFriendDetailActivity.
                        User user2 = UserInfoManager.getInstance(getActivity()).getSingleUser(member.userId, uid, "2");
                        Bundle bundle = new Bundle();
                        if (user2 != null && !user2.userId.equals("")) {
                            Intent intent = new Intent(getActivity(), FriendDetailActivity.class);
                            bundle.putSerializable("user", user2);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            if (member.registered.equals("0")) {
                                CommonTools.showToast(getActivity(), "该用户尚未注册!");
                            } else {
                                Intent intent = new Intent(getActivity(), AddFriendDetailActivity.class);
                                // The add-friend screen gets a User built from the member's
                                // fields, with userName stored as xxCode.
                                User user = new User();
                                user.userId = member.userId;
                                user.userImageUrl = member.userImage;
                                user.xxCode = member.userName;
                                user.fullName = member.fullName;
                                bundle.putSerializable("user", user);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
            // The handler must exist before lazyLoad, because getMember's worker thread posts to
            // it.
            initHandler();
            isPrepared = true;
            lazyLoad();
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getActivity(), "请求失败!");
                        break;
                    case 1:
                        DialogManager.getInstance().cancelDialog();
                        // Members are appended, not replaced, so repeated loads can bring
                        // duplicates that the loop below removes.
                        allMembers.addAll((ArrayList<Member>) msg.obj);
                        // 去除重复的成员
                        for (int i = 0; i < allMembers.size() - 1; i++) {
                            for (int j = allMembers.size() - 1; j > i; j--) {
                                if (allMembers.get(j).userId.equals(allMembers.get(i).userId)) {
                                    allMembers.remove(j);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        if (allMembers.size() == 0)
                            CommonTools.showToast(getActivity(), "该班级还没有成员加入！");

                        // The host activity receives the count after duplicates are removed.
                        if (getActivity() instanceof onUpdateTitle) {
                            ((onUpdateTitle) getActivity()).update(allMembers.size());
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void lazyLoad() {
        // getMember runs once at most, after the view is built and when visible.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // mHasLoadedOnce is set even when getMember finds no network, so no later retry happens
        // from lazyLoad.
        getMember();
        mHasLoadedOnce = true;
    }

    private void getMember() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            DialogManager.getInstance().createLoadingDialog(getActivity(), "加载中...").show();
            new Thread() {
                @Override
                public void run() {
                    String content = JsonUtil.jsonDataGet(Global.UrlApi + "api/v2/classes/" + clazzId + "/members", UserPreference.getInstance(getActivity()).getUid(), UserPreference.getInstance(getActivity()).getToken());
                    // A response made only of digits is treated as a failed request and sent as
                    // message 0.
                    if (TextUtils.isDigitsOnly(content)) {
                        mHandler.sendEmptyMessage(0);
                    } else {
                        // Members are parsed on the worker thread; appending, deduplication and the
                        // adapter refresh happen later on the main thread when message 1 is handled.
                        mHandler.obtainMessage(1, JsonUtil.getMemsJson(content)).sendToTarget();
                    }
                }
            }.start();
        } else {
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }

    @Override
    public void stateUpdate() {

    }

    private final String mPageName = "ClassMemberFragment";

    @Override
    public void onResume() {
        // Umeng page timing, ended in onPause.
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }

    /**
     * Implemented by a host activity that wants the deduplicated member count after each load.
     */
    public interface onUpdateTitle {
        public abstract void update(int number);
    }

}
