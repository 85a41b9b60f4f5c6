/*
 * Holds eight String fields, each null until assigned; isfinish is text, so compare it as a string
 * rather than a boolean.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class Homework implements Serializable{
    private static final long serialVersionUID = -204004659197620616L;
    public String subjectName;
    public String time;
    public String homepic;
    public String isfinish;
    public String teacherName;
    public String childName;
    public String homeworkContent;
    public String teacherHeader;

     
    
}
