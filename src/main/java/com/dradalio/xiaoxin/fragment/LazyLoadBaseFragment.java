/*
 * Tracks whether the fragment is visible to the user and calls the subclass's lazyLoad each time
 * it becomes visible. Visibility can change through ViewPager paging (setUserVisibleHint) or
 * through fragment hide/show (onHiddenChanged), and onCreate seeds the flag for fragments that get
 * neither callback.
 */
package com.dradalio.xiaoxin.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 懒加载碎片的基类：碎片对用户可见时才调用 lazyLoad()。
 * 子类自己记录界面是否已准备好、是否已加载过。
 */
public abstract class LazyLoadBaseFragment extends Fragment {

	/** 碎片当前是否对用户可见 */
	protected boolean isVisible;

	/** 子类自己创建的消息处理器 */
	protected Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 直接添加的碎片不会收到可见性回调，按当前状态取初值
		isVisible = getUserVisibleHint() && !isHidden();
	}

	/** 在 ViewPager 中切换时调用 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		// lazyLoad can fire here before onCreateView has run, so subclasses must cope with views
		// that don't exist yet.
		if (isVisible) {
			lazyLoad();
		}
	}

	/** 用 hide/show 切换时调用 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isVisible = !hidden;
		if (isVisible) {
			lazyLoad();
		}
	}

	/** 可见时加载数据 */
	protected abstract void lazyLoad();

	/** 刷新界面状态 */
	public abstract void stateUpdate();

	protected void toastShow(String text) {
		// Skips the toast when the fragment is detached and getActivity returns null.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}
}
