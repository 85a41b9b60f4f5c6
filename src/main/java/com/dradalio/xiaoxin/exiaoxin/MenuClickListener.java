/*
 * Toggles the add menu's secondary buttons when the photo-choice button is tapped. Only
 * takePhoto's current visibility decides the direction, so the four buttons must start in the same
 * state.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;
import android.widget.ImageView;

/**
 * 添加菜单里"选择照片"的点击: 展开或收起菜单的其余按钮(拍照、添加课程、记录方式、收起), 同时隐藏或显示"退出添加"。
 */
public class MenuClickListener implements View.OnClickListener {

	private ClassInfoActivity activity;
	private ImageView quitAddClass, takePhoto, choicePhoto, addCourse, recordMethod, quitChoicePhoto;

	public MenuClickListener(ClassInfoActivity activity, ImageView quitAddClass, ImageView takePhoto, ImageView choicePhoto,
			ImageView addCourse, ImageView recordMethod, ImageView quitChoicePhoto) {
		this.activity = activity;
		this.quitAddClass = quitAddClass;
		this.takePhoto = takePhoto;
		this.choicePhoto = choicePhoto;
		this.addCourse = addCourse;
		this.recordMethod = recordMethod;
		this.quitChoicePhoto = quitChoicePhoto;
	}

	@Override
	public void onClick(View v) {
		// If takePhoto is visible, the menu closes: the four buttons go GONE, the quit-add button
		// reappears and the photo button is deselected. Otherwise the reverse happens.
		boolean open = takePhoto.getVisibility() != View.VISIBLE;
		int shown = open ? View.VISIBLE : View.GONE;
		takePhoto.setVisibility(shown);
		addCourse.setVisibility(shown);
		recordMethod.setVisibility(shown);
		quitChoicePhoto.setVisibility(shown);
		quitAddClass.setVisibility(open ? View.GONE : View.VISIBLE);
		choicePhoto.setSelected(open);
	}
}
