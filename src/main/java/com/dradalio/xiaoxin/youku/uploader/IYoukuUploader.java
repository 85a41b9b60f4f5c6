/*
 * Uploader contract taking two string maps and an IUploadResponseHandler; cancel returns a
 * Boolean.
 */
package com.dradalio.xiaoxin.youku.uploader;

import java.util.HashMap;

/**
 * 上传接口
 *
 */
public interface IYoukuUploader {

    void upload(HashMap<String, String> youKuData,
            HashMap<String, String> params, IUploadResponseHandler responseHandler);

    Boolean cancel();
}
