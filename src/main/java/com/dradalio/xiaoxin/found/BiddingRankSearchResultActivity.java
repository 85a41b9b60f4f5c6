package com.dradalio.xiaoxin.found;

import android.app.Activity;

/**
 * 附近商家的搜索结果: BiddingRankActivity 打开的界面(没有界面打开 BiddingRankActivity, 这里只是一个空白界面)。
 */
public class BiddingRankSearchResultActivity extends Activity {
}
