/*
 * Pairs two Comment lists, zanList and commentList, both null until assigned, so check before
 * iterating.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentAll implements Serializable{
    private static final long serialVersionUID = 830153405245843531L;
    
    public ArrayList<Comment> zanList;
    public ArrayList<Comment> commentList; 

    
}
