package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's share API. The app only keeps the object, so it has no members.
 */
public interface IWeiboShareAPI {
}
