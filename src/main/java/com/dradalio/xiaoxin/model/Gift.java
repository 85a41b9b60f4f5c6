package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class Gift implements Serializable{
	private static final long serialVersionUID = -4067680673276531312L;
	//	<count>礼物送的数量</count>
//	<id>物流编号</id>
//	<productId>商品ID</productId>
//	<productName>商品名称</productName>
//	<productPrice>商品价格</productPrice>
//	<productImgs>商品图像</productImgs>
	
	
	public String id = "";
	
	public String productId = "";
	
	public String productName = "";
	
	/**
	 * productPrice and count are ints starting at zero, while isGive and isSell are strings, so
	 * compare those to "0" or "1" as text.
	 */
	public int productPrice = 0;
	
	public String productImgs = "";
	
	public int count = 0;
	
	public int type = 0;
	
	
	//0尚未添加到购物车
	//1（已被添加进购物车）
	public String isGive = "";
	//0已被出售
	//1仓库中未出售
	public String isSell = "";
	
	public String createTime = "";
	
	// 接受礼物的人
	public String accessUserName = "";
	
	// 赠送礼物人
	public String sendUserName = "";
	//礼物状态
	//0未领取
	//1已领取
	//2用于购买
	//3已失效
	public int status = 0;
}
