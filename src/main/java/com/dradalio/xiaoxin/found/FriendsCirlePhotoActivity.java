package com.dradalio.xiaoxin.found;

import com.dradalio.xiaoxin.exiaoxin.PhotoActivity;

/**
 * 朋友圈发布页面看一张待发布的图片(extra "ID")，可以把它删掉：与发布页面共用的 PhotoActivity。
 */
public class FriendsCirlePhotoActivity extends PhotoActivity {
}
