package com.dradalio.xiaoxin.model;

import java.io.Serializable;
import java.util.HashMap;

// Used for the normal product list and child products
public class ProductDetail implements Serializable {

//    <id>商品ID</id>
//    <productName>商品名称</productName>
//    <productPrice>商品价格</productPrice>
//    <imgs>商品图片</imgs>
//    <desc>商品说明</desc>
//    <tagTxt>商品标签</tagTxt>
//    配置信息
//    <property>颜色:000;尺寸:222;</property>
//    <extraInfo>额外信息</extraInfo>
//    <status>0=购物车中  1=仓库中  2=已删除</status>
//    <maxCount>可购买的最大值</maxCount>
//    <remainCount>-1为不限制</remainCount>

    public String id;

    public String name;

    public String price;

    public String imgs;

    public String desc;

    public String tagTxt;

    public String property;

    public String extraInfo;

    public String status;

    public String maxCount;

    /**
     * remainCount is a string, so the -1 from the tag list arrives as "-1" text.
     */
    public String remainCount;

    public String sumery;

    public String isGive;

    /**
     * Starts as an empty map; serializing fails with NotSerializableException if it holds a value
     * that is not Serializable.
     */
    public HashMap<String, Object> property1 = new HashMap<String, Object>();

}
