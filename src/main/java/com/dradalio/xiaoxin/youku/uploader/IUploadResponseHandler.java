/*
 * Callbacks an upload reports through: start, progress, success or failure with a JSON body,
 * finish, and login.
 */
package com.dradalio.xiaoxin.youku.uploader;

import org.json.JSONObject;

/**
 * 上传事件回调接口
 *
 */
public interface IUploadResponseHandler {
    void onProgressUpdate(int progress);

    void onStart();

    void onSuccess(JSONObject obj);

    void onFailure(JSONObject obj);

    void onFinished();

    void onLogin();
}
