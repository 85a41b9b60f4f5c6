package com.dradalio.xiaoxin.msg;

import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;

/**
 * 聊天图片查看: 与班级相册的查看界面相同(参数 "ID" 为当前图片序号, "pics" 为以 ";" 分隔的图片)。
 */
public class MsgPhotoActivity extends ClazzPhotoActivity {
}
