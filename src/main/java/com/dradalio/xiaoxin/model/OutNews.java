/*
 * Wraps one News list, which stays null until assigned.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OutNews implements Serializable{
    private static final long serialVersionUID = 210151571066442518L;

    public ArrayList<News> listNews;
   
}
