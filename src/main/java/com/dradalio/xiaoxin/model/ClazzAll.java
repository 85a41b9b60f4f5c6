/*
 * Batches ClazzTime entries into new and updated lists with one update time; both lists start
 * null.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ClazzAll implements Serializable{
    private static final long serialVersionUID = 830153405245843531L;
    
    public String updateTime; 
    public ArrayList<ClazzTime> clazzTimeNew;
    public ArrayList<ClazzTime> clazzTimeUpdate;

    
}
