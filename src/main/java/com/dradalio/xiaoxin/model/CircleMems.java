/*
 * Holds one member entry as twelve String fields, each null until assigned; even flag is text, so
 * compare it as a string.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class CircleMems implements Serializable{
    private static final long serialVersionUID = 830153405245843531L;
    
    public String createTime;
   
    public String userPhone;
    public String id;
    public String userName;
    public String commentID;
    public String userID;
    public String creator;
    public String xxCode;
    public String groupID;
    public String topicID;
    public String flag;
    public String img;

    
}
