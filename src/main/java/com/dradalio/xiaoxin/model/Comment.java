/*
 * Holds one comment as six strings, each null until set; CommentAll keeps lists of these.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class Comment implements Serializable{
    private static final long serialVersionUID = 830153405245843531L;
    
    public String avatar;
    public String userName;
    public String createTime;
    public String commentInfo;
    public String userId;
    public String commentId;
}
