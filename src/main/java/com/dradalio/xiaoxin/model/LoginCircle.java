package com.dradalio.xiaoxin.model;

import java.io.Serializable;

// 从登录返回数据中找到圈子信息
/*
 * c_circle_user_group  用户圈子信息
 *  <s_user_id>用户id</s_user_id>
        <s_group_id>圈子id</s_group_id>
        <f_flag_1>F_FLAG_1</f_flag_1>
        <f_flag_2>F_FLAG_2</f_flag_2>
        <f_flag_3>F_FLAG_3</f_flag_3> 
        <m_circle_group 圈子信息
        <groupID>KEY</groupID>
        <groupName>圈子名称</groupName>
        <groupDesc>圈子简介</groupDesc>
        <groupFlag>0为群  1为 资源型群</groupFlag>
        <groupArea>发展地区</groupArea>
        <cretorName>创建人名称</cretorName>
        <groupNum>圈子人数</groupNum>
        <creator>创建用户ID</creator>
        <groupKey>群标识</groupKey>
        <groupPic>圈子图标</groupPic>
        <createTime>CREATE_TIME</createTime>*/

public class LoginCircle implements Serializable{
	private static final long serialVersionUID = 3576115534759312099L;
	
	public String createTime="";
	public String creator="";
	/**
	 * cretorName keeps the spelling in the tag list above; renaming it changes the serialized
	 * form.
	 */
	public String cretorName="";
	public String groupArea="";
	public String groupDesc="";
	/**
	 * groupFlag and shiflag are strings, so test them against "0" or "1" with equals.
	 */
	public String groupFlag="";
	public String groupID="";
	public String groupKey="";
	public String groupName="";
	public String groupNum="";
	public String groupPic="";
	//是否精典
	public String disflag="";
	//是否实名制
	//0：为实名制
	//1：非实名制
	public String shiflag="";
	public String flag1="";
	public String flag2="";
	public String flag3="";


}
