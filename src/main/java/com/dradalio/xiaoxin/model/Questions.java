/*
 * Holds five strings and an Answer list; every field starts null, so check answers before
 * iterating.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Questions implements Serializable {
    private static final long serialVersionUID = 3576115534759312099L;


    public String contents;
    public String photourl;
    public String title;
    public String url;
    public String username;
    public ArrayList<Answer> answers;
}
