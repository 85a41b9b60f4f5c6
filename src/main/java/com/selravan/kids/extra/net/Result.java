package com.selravan.kids.extra.net;

/**
 * 服务器回复的外层：{"code":..., ..., "result":...}，"result" 总在最后；code 0 为成功
 */
public class Result {
	public int code;
}
