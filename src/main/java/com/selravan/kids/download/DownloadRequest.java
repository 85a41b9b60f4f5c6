/*
 * Describes one download: its URL, target directory and file path, resume offset and listener;
 * requests compare equal when their URLs are equal.
 */
package com.selravan.kids.download;

import android.text.TextUtils;

import com.selravan.kids.util.FileNameUtils;

import java.io.File;

/**
 * 下载请求模型，实体
 * 
 * 
 */
public class DownloadRequest {
	/**
	 * 下载外链
	 */
	public String url;
	/**
	 * 保存文件名，目录+文件名
	 */
	public String filePath;
	/**
	 * 断点位置
	 */
	public long breakpoint = 0;
	/**
	 * 夹的目录
	 */
	public String saveDir;
	/**
	 * 下载监听
	 */
	public DownloadListener listener;

	/**
	 * URL-only form, used to build lookup keys.
	 */
	public DownloadRequest(String url) {
		this.url = url;
	}

	/**
	 * @param saveDir
	 *            要保存到的目录
	 */
	public DownloadRequest(String url, String saveDir, long breakpoint, DownloadListener listener) {
		this.url = url;
		this.saveDir = saveDir;
		this.breakpoint = breakpoint;
		this.listener = listener;
		// Joins the directory and the URL-derived name with the platform separator.
		this.filePath = saveDir + File.separator + FileNameUtils.toFileName(url);
	}

	@Override
	public boolean equals(Object o) {
		return this.url.equals(((DownloadRequest) o).url);
	}

	@Override
	public int hashCode() {
		// Falls back to identity hashing when the URL is null or empty.
		return TextUtils.isEmpty(url) ? super.hashCode() : url.hashCode();
	}

}
