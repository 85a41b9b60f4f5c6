/*
 * Holds an isFavourite string defaulting to empty plus two DynamicComment lists that start null.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicDetails implements Serializable {
    private static final long serialVersionUID = -6304005251979396205L;

//    <commentList>关系动态评论列表</commentList>
//    <izanList>喜欢关系动态用户列表</izanList>
//    <isFavourite>是否赞了该评论</isFavourite>

    public String isFavourite = "";

    /**
     * Null until assigned; check before iterating.
     */
    public ArrayList<DynamicComment> commentList = null;

    public ArrayList<DynamicComment> izantList = null;
}
