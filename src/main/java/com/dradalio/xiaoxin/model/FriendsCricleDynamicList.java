/*
 * Holds two FriendsCricleListUser lists, changeList and eventList, both null until assigned, plus
 * backImgUrl defaulting to empty.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendsCricleDynamicList implements Serializable {
    private static final long serialVersionUID = -5186375419350810958L;

    public ArrayList<FriendsCricleListUser> changeList = null;

    public ArrayList<FriendsCricleListUser> eventList = null;

    public String backImgUrl = "";

}
