/*
 * Shows the user's own circles in two tabs, created circles and followed circles, on top of a
 * tab-and-pager base activity whose hooks it overrides. The title array and the fragment list line
 * up by index: entry 0 is created circles and entry 1 is followed circles. An "itemcount" intent
 * extra of "1" or "2" chooses the page that opens first.
 */
package com.dradalio.xiaoxin.cricle;

import android.os.Bundle;
import android.view.View;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.fragment.TopTabFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CircleMyCircleFragmentActivity extends TopTabFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.getInstance().addActivity(this);
    }

    @Override
    public void settabTitle() {
        title = new String[]{"创建的圈子", "关注的圈子"};
    }

    @Override
    public void initHeaderLayout() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText("我的圈子");
        // The right-hand header button is hidden, and its click handler does nothing.
        msg_more.setVisibility(View.INVISIBLE);
        msg_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

    }


    @Override
    public void initFragments() {
        // Any earlier list is cleared and replaced, so a repeated call never adds the two
        // fragments twice. Their order must match the title array.
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        fragments = new ArrayList<>();
        CircleMyCreateCircleFragment myCreateCircle = new CircleMyCreateCircleFragment();
        fragments.add(myCreateCircle);
        CircleMyCaresCircleFragment myCaresCircle = new CircleMyCaresCircleFragment();
        fragments.add(myCaresCircle);
    }


    @Override
    public void initmTabs() {
        // A missing extra, or any value other than "1" or "2", leaves the pager on its default
        // page.
        String itemcount = getIntent().getStringExtra("itemcount");
        if(itemcount!=null && itemcount.equals("1")){
            mViewPager.setCurrentItem(0);
        }else  if(itemcount!=null && itemcount.equals("2")){
            mViewPager.setCurrentItem(1);
        }

        mTabs.setViewPager(mViewPager);
        mTabs.addFragmentsLsit(fragments);
        mTabs.setBackgroundResource(R.color.white);
        mTabs.setDividerColorResource(R.color.main_color);
        mTabs.setIndicatorHeight(dip2px(this, title.length));
        mTabs.setIndicatorColorResource(R.color.main_color);
    }
    public void onPause(){
        super.onPause();
        // Pause and resume are reported to the analytics agent as a pair, so each resumed session
        // gets a matching end.
        MobclickAgent.onPause(this);
    }
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
