package com.dradalio.xiaoxin.util;

/**
 * 朋友圈发布页面压缩后的图片: 与 FileUtils 同一个目录和文件名规则(SDPATH + 名字 + ".JPEG"),
 * 上传时按同样的名字从 FileUtils.SDPATH 读回。
 */
public class FriendsCircleFileUtils extends FileUtils {
}
