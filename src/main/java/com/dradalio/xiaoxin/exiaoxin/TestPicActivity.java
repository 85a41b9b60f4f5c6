package com.dradalio.xiaoxin.exiaoxin;

/**
 * 发布页面从相册选图片：列出相册里的图片，点选(连同已选的最多 8 张)，"完成"把选中的路径加进 Bimp.drr，
 * 回到发布页面后由它把新路径解码进 Bimp.bmp。
 */
public class TestPicActivity extends CluePicActivity {

	@Override
	protected int max() {
		return 8;
	}
}
