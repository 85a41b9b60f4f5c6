/*
 * Holds eight String fields, each null until assigned; OutNews wraps a list of these.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class News implements Serializable{
    /**
     * s_newsCode是编码
     */
    private static final long serialVersionUID = 210151571066442518L;
    
    public String newsCode;
    public String schoolName;
    public String desc;//摘要
    public String newsTime;
    public String newsTitle;
    
    // 公告自己的图片
    public String picUrl;
    /**
     * Independent of picUrl above; either may be set without the other.
     */
    public String picUrl2;

 
    public String url;

}
