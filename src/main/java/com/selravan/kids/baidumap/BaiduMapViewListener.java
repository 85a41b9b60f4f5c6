package com.selravan.kids.baidumap;

/**
 * MyMainActivity 实现的名字；与 BaiduMapFragment 所转换的 BaiduMapViewCallback 是同一个接口
 */
public interface BaiduMapViewListener extends BaiduMapViewCallback {
}
