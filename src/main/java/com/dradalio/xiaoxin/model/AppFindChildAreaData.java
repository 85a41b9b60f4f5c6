/*
 * Holds one area entry tied to student and user ids, with every field a String defaulting to
 * empty. The type codes are text, so compare them as strings, not integers.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class AppFindChildAreaData implements Serializable {
    private static final long serialVersionUID = 6177678500002542816L;


    public String ID = "";

    //圈子名称
    public String railingName = "";
    //范围
    public String rangData = "";
    //学生id
    public String studentID = "";
    //0为排除，1为应该在区域内
    public String type = "";
    //用户id
    public String userID = "";


}
