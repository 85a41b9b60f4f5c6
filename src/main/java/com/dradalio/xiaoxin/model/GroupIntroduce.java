/*
 * Holds one group's location ids, name, creator, picture, coordinates, flags, counts and
 * timestamps as strings defaulting to empty, plus a boolean that starts false. Unlike most models
 * here it does not implement Serializable, so ObjectOutputStream rejects it and it cannot go where
 * a Serializable is required.
 */
package com.dradalio.xiaoxin.model;

public class GroupIntroduce {
  /*  <p_id>KEY</p_id>
    <f_province_id>省份</f_province_id>
    <f_city_id>市</f_city_id>
    <f_area_id>区县</f_area_id>
    <s_group_name>圈子名称</s_group_name>
    <s_creator>创建人ID</s_creator>
    <s_creator_name>创建人的名字</s_creator_name>
    <s_group_pic>圈子头像</s_group_pic>
    <s_group_desc>圈子简介</s_group_desc>
    <s_group_area>圈子发展</s_group_area>
    <s_group_num>圈子人数</s_group_num>
    <s_lat>经纬度</s_lat>
    <s_lng>经纬度</s_lng>
    <s_group_key>群标识</s_group_key>
    <s_group_flag>0:群    1:资源型群</s_group_flag>
    <s_status>圈子状态 0：正常  1：异常</s_status>
    <s_creator>创建人Id</s_creator>
    <s_create_time>创建时间</s_create_time>
    <s_updator>编辑者Id</s_updator>
    <s_update_time>编辑时间</s_update_time>
    <success>true</success>*/

    public String f_province_id="";

    public String f_city_id="";

    public String f_area_id="";

    public String s_group_name="";

    public String s_creator="";

    public String s_creator_name="";
    /**
     * Separate from s_creator_name above; the two are not kept in step, so read whichever one was
     * filled.
     */
    public String creatorName="";
    public String s_group_pic="";

    public String s_group_desc="";

    public String s_group_area="";

    public String s_group_num="";

    /**
     * Coordinates are text; the empty default makes Double.parseDouble throw, so check before
     * parsing.
     */
    public String s_lat="";

    public String s_lng="";

    public String s_group_key="";

    public String s_group_flag="";

    public String s_status="";

    public String s_create_time="";

    public String s_updator="";

    public String s_update_time="";

    public String p_id="";

    public String hotNum="";

    public boolean create;
}
