package com.dradalio.xiaoxin.util;

/**
 * 发布页面的临时存储; 页面只创建它, 不调用它的方法。
 */
public class TempStore {

	public TempStore() {
	}
}
