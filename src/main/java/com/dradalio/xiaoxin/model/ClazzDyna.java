/*
 * Carries a flat serializable record of thirty-three String fields, each null until assigned. It
 * mixes notic-prefixed fields and hw-prefixed fields with student, teacher, class and subject ids,
 * so one instance may fill only one group and leave the other null.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class ClazzDyna implements Serializable {
    private static final long serialVersionUID = 5700039548396463177L;
    public String studentName;
    public String type;
    public String noticStatus;
    public String title;
    public String studentId;
    public String isSystem;
    public String classId;
    public String noticClassName;
    public String finishType;
    public String noticContent;
    public String noticType;
    public String noticTeacherName;
    public String creator;
    public String hwClassName;
    public String subjectName;
    public String noticId;
    /**
     * Separate from classId above; the two names differ only in case, so setting one leaves the
     * other null.
     */
    public String ClassId;
    public String hwHeadImg;
    public String teacherId;
    public String noticCreateTime;
    public String hwTeacherName;
    public String subjectId;
    public String noticUserId;
    public String noticPicImg;
    public String noticUserImg;
    public String hwCode;
    public String hwUid;
    public String hwAddTime;
    public String hwUuid;
    public String hwArea;
    public String hwPic;
    public String hwHeader;
    public String hwInfo;

    
}
