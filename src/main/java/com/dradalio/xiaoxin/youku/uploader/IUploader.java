/*
 * Uploader contract: log in with name and password through an async HTTP handler, upload
 * parameters and file info reporting to a Handler, and cancel.
 */
package com.dradalio.xiaoxin.youku.uploader;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

/**
 * 上传接口
 *
 */
public interface IUploader {
    void login(String name, String pwd,
            AsyncHttpResponseHandler asyncHttpResponseHandler);

    void upload(HashMap<String, String> params,
            HashMap<String, String> fileInfo, Handler handler);

    void cancel();
}
