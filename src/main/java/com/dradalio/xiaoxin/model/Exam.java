/*
 * Holds ten empty-defaulting strings for type, time, scores and rank, plus a list of further Exam
 * entries; scores are text and need parsing.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Exam implements Serializable{
    private static final long serialVersionUID = -634607049723115613L;

    public String s_exam_type="";
    public String s_exam_time="";
    public String s_ave_score="";
    public String s_high_score="";
    public String s_total_score="";
    public String s_rank="";

    public String s_score="";
    public String subject="";
    public String stunum="";
    public String s_class_uuid="";

    /**
     * Starts as an empty list rather than null and holds Exam objects of this same type, so one
     * Exam can contain others.
     */
    public ArrayList<Exam> list=new ArrayList<Exam>();
}
