package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class Goods implements Serializable{
	private static final long serialVersionUID = 6465466230977614453L;
	//	<id>商品ID</id>
//	<name>商品名称</name>
//	<price>商品价格</price>
//	<imgs>商品图像</imgs>
//	<isGive>是否已赠送 0：未赠送；1：已赠送</isGive>
//	<tagTxt>属性</tagTxt>
//	<sellCount>销售量</sellCount>
//	<s_type>0xx1商品2装扮3照片墙	</s_type>
	
	public String id = "";
	
	public String name = "";
	
	public int price = 0;
	
	public String imgs = "";
	
	public String isGive = "";
	
	public String tagTxt = "";
	
	public int sellCount = 0;
	//如果为-1则不限制库存
	public int remainCount = 0;
	
	//0已下架
	//1未下架
	public int status = 0;
	//0xx1商品
	//2装扮
	//3照片墙
	//4勋章
	public int type = 0;
	
	/**
	 * bonusPrice is separate from price; both are ints starting at zero, whereas ProductDetail
	 * keeps price as text.
	 */
	public int bonusPrice = 0;
}
