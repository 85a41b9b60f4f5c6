/*
 * Holds eighteen String fields, each null until set. With no declared serialVersionUID, the
 * runtime derives one from the class structure, so adding or renaming a field makes earlier
 * serialized copies unreadable.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class Educations implements Serializable{
    
    public String eduLevel;
    public String userAvatar;
    public String educationVideo;
    public String educationId;
    public String userName;
    public String educationType;
    public String educationIndex;    
    public String educationApplauses;
    public String educationTime;
    public String educationPic;
    public String eduIntegration;
    public String educationStatus;
    public String eduStudentId;
    public String stuName;
    public String educationClassId;
    public String educationContent;
    public String educationschoolId;
    public String educationUserId;
     
    
}
