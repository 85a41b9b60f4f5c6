/*
 * Holds twenty-two String fields: the twenty found in LostInfo plus userImg and userName. Unlike
 * LostInfo, none has an initializer, so each is null until assigned and callers must null-check
 * before use.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class Clue implements Serializable{
    private static final long serialVersionUID = -8457943671302383053L;

    public String userId;
    public String userImg;
    public String userName;
    public String phone;
    public String createTime;
    public String updateTime;
    public String address;
    public String contacts;
    public String childName;
    public String childSex;
    public String childAge;
    public String content;
    public String picUrl;
    public String missingTime;
    public String cityId;
    public String provinceId;
    public String areaId;
    public String status;
    public String id;
    public String type;
    public String code;
    public String pId;
 
    
  
}
