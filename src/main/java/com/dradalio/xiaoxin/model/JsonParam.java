/*
 * Holds eight String fields, each null until set; timeLen is text, so parse it before any numeric
 * use.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class JsonParam implements Serializable{
    private static final long serialVersionUID = -2756238383163196207L;
    public String content;
    public String timeSend;
    public String type;
    public String nickname;
    public String Roomname;
    public String timeLen;
    public String chatFlag;
    public String face;
}
