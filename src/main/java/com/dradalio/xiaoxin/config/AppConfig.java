package com.dradalio.xiaoxin.config;

import java.util.HashMap;
import java.util.Map;

import com.dradalio.xiaoxin.model.PhotoItem;

/**
 * 通讯录页面共用的状态。
 */
public class AppConfig {

	// 好友, 按用户 id
	public static Map<String, PhotoItem> friendMap = new HashMap<String, PhotoItem>();
}
