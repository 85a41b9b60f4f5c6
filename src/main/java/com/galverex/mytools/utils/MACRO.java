/*
 * Holds the program's shared constants: string keys whose values equal their own names, and groups
 * of int codes such as module indexes, request codes, directions and data types. Each int code
 * only means something inside its own group, because values repeat across groups; for example 1 is
 * both CAMERA_REQUEST_CODE and PHOTOHRAPH. Fields declared without final can be reassigned at run
 * time, so every reader sees the latest write.
 */
package com.galverex.mytools.utils;

public class MACRO {

    /**
     * Uses -1 as the no-user marker, the same value as MORE_MANAGER_TYPE_INVALID.
     */
    public final static int INVALID_USER_ID = -1;
    /**
     * Each key string equals its constant name, so a key seen at run time maps straight back to
     * the field here.
     */
    public final static String LOGIN_FLAG = "LOGIN_FLAG";
    public final static String MODULE_ID = "MODULE_ID";
    public static final String MODULE_OBJ = "MODULE_OBJ";
    public static final String NORMAL_OBJ = "NORMAL_OBJ";
    public static final String NORMAL_PARAMER_1 = "NORMAL_PARAMER_1";
    public static final String NORMAL_PARAMER_2 = "NORMAL_PARAMER_2";
    public static final String NORMAL_PARAMER_3 = "NORMAL_PARAMER_3";
    public static final String NORMAL_PARAMER_4 = "NORMAL_PARAMER_4";
    public static final String BIND_AUTHORITY = "BIND_AUTHORITY";


// 存本地表，1：开；0：关
    public static int SAVE_OBJECT_TO_DB_FLAG = 1;
//模块信息（主页面）
    public static int MO_BLOCK_NUMS = 8;
    public static int MO_BLOCK_HOME = 0;
    public static int MO_BLOCK_DYNAMIC = 1;
    public static int MO_BLOCK_CHANNEL = 2;
    public static int MO_BLOCK_GUIDEBROWER = 3;
    public static int MO_BLOCK_PRIVILEGE = 4;
    public static int MO_BLOCK_MESSAGE = 5;
    public static int MO_BLOCK_MINE = 6;
    public static int MO_BLOCK_SETUP = 7;

//    用户管理（登录注册）
    public static String USER_MANAGER_DEFAULT_MODULE = "USER_MANAGER_DEFAULT_MODULE";
    /**
     * Values 0 to 2 are the choices that pair with the USER_MANAGER_DEFAULT_MODULE key above.
     */
    public static final int USER_MANAGER_DEFAULT_MODULE_LOGIN = 0;
    public static final int USER_MANAGER_DEFAULT_MODULE_REGISTER = 1;
    public static final int USER_MANAGER_DEFAULT_MODULE_PERSIONINFO = 2;

    public static String MORE_MANAGER_TYPE = "MORE_MANAGER_TYPE";
    /**
     * Sentinel -1 for MORE_MANAGER_TYPE.
     */
    public static int MORE_MANAGER_TYPE_INVALID = -1;
    public static String MORE_MANAGER_DEFAULT_MODULE = "MORE_MANAGER_DEFAULT_MODULE";

    /**
     * Unlike the keys around them, these three values are file names, so they must stay valid as
     * file names.
     */
    public static final String SAVE_AVATORNAME = "head.png";
    public static String TAKE_PICTURE_TEMP_NAME = "TEMP.jpg";
    public static String PHOTO_UPLOAD_TEMP_NAME = "UPLOAD_TEMP.jpg";
    public static String USER_LIST_OBJ = "USER_LIST_OBJ";
    public static String USER_HEAD_URL = "USER_HEAD_URL";
    public static String ENABLE_START_CHAT_BUTTON = "ENABLE_START_CHAT_BUTTON";
    public static String TAKE_PICTURE_TIME = "TAKE_PICTURE_TIME";
    /**
     * Zero serves as the no-time value paired with the TAKE_PICTURE_TIME key.
     */
    public final static int INVALID_PICTURE_TIME = 0;

    public static String RECEIVER_ID = "RECEIVER_ID";

    /**
     * These three codes, 0 to 2, must stay distinct from each other; PHOTOHRAPH, PICK_PHOTO and
     * PHOTORESOULT below form a separate set, 1 to 3, that overlaps them.
     */
    public final static int IMAGE_REQUEST_CODE = 0;
    public final static int CAMERA_REQUEST_CODE = 1;
    public final static int RESULT_REQUEST_CODE = 2;

    //更换头像
    public static final int PHOTOHRAPH = 1;// 拍照
    /**
     * Picking a photo uses 2, between the capture code 1 and the result code 3.
     */
    public static final int PICK_PHOTO = 2;
    public static final int PHOTORESOULT = 3;// 结果


    public static String BROADCAST_CHATTING_ACTION="BROADCAST_CHATTING_ACTION";
    public static String BROADCAST_CHATTING_ACTION_MSG_TYPE="BROADCAST_CHATTING_ACTION_MSG_TYPE";
    public static String BROADCAST_CHATTING_ACTION_CHATTING_ID="BROADCAST_CHATTING_ACTION_CHATTING_ID";
    public static String BROADCAST_CHATTING_ACTION_MSG_ID="BROADCAST_CHATTING_ACTION_MSG_ID";
    public static String CHATTING_ID="CHATTING_ID";
    public static String CHATTING_ID_LIST="CHATTING_ID_LIST";
    public static String CHATTING_OBJECT="CHATTING_OBJECT";
    public static String CHATTING_TITLE="CHATTING_TITLE";
    public static String CHATTING_LAST_INPUT_CONTENT="CHATTING_LAST_INPUT_CONTENT";
    public static String CHAT_CONTACT_ACTIVITY_TYPE = "CHAT_CONTACT_ACTIVITY_TYPE";
    /**
     * Values 1 and 2 are the two modes that pair with CHAT_CONTACT_ACTIVITY_TYPE.
     */
    public static int CHAT_CONTACT_ACTIVITY_TYPE_CREATECHAT = 1;
    public static int CHAT_CONTACT_ACTIVITY_TYPE_ADDFRIENDS = 2;
    public static int PARAMETER_MODIFY_ACTIVITY = 7;
    public static String PARAMETER_MODIFY_VALUE = "PARAMETER_MODIFY_VALUE";

    public static String HOME_MODULE_OBJ = "HOME_MODULE_OBJ";
    public static String MAIN_TOP_RIGHT_DIALOG = "MAIN_TOP_RIGHT_DIALOG";
    public static String MAIN_TOP_DIALOG = "MAIN_TOP_DIALOG";
    public static String MAIN_TOP_ITEMS_TITLE = "MAIN_TOP_ITEMS_TITLE";
    public static String MAIN_TOP_ITEMS_IMAGE_ID = "MAIN_TOP_ITEMS_IMAGE_ID";
    public static String MAIN_TOP_DIRECTION = "MAIN_TOP_DIRECTION";
    /**
     * Directions 0, 1 and 2 pair with the MAIN_TOP_DIRECTION key; the result id 1 below is a
     * separate code.
     */
    public static final int MAIN_TOP_DIRECTION_LEFT = 0;
    public static final int MAIN_TOP_DIRECTION_RIGHT = 1;
    public static final int MAIN_TOP_DIRECTION_MIDDLE = 2;
    public static final int MAIN_TOP_RIGHT_DIALOG_RESULT_ID = 1;

    /**
     * Status values are strings, so compare them with equals rather than ==.
     */
    public static final String DISPLAY_STATUS_ING = "DISPLAY_STATUS_ING";
    public static final String DISPLAY_STATUS_FAIL = "DISPLAY_STATUS_FAIL";
    public static final String DISPLAY_STATUS_SUCCESS = "DISPLAY_STATUS_SUCCESS";

    public static final String SEND_STATUS_ING = "SEND_STATUS_ING";
    public static final String SEND_STATUS_FAIL = "SEND_STATUS_FAIL";
    public static final String SEND_STATUS_SUCCESS = "SEND_STATUS_SUCCESS";

    public static String ZXING_SCAN_TYPE = "ZXING_SCAN_TYPE";
    public static int ZXING_SCAN_TYPE_NORMAL = 0;
    public static int ZXING_SCAN_TYPE_PROFESSION = 1;
    public static String ZXING_SCAN_FLAG = "ZXING_SCAN_FLAG";
    public static String ZXING_SCAN_RESULT = "ZXING_SCAN_RESULT";
    public static String PROFESSION_CHECK_RESULT = "PROFESSION_CHECK_RESULT";


    /**
     * Data types are numbered 1 to 4; none of them uses 0.
     */
    public static final int SEND_DATA_TYPE_TEXT = 1;
    public static final int SEND_DATA_TYPE_FACE = 2;
    public static final int SEND_DATA_TYPE_AUDIO = 3;
    public static final int SEND_DATA_TYPE_PICTURE = 4;

    public static final String MAP_LOCATION_TYPE = "MAP_LOCATION_TYPE";
    /**
     * Values 0 and 1 are the two choices that pair with MAP_LOCATION_TYPE.
     */
    public static final int MAP_LOCATION_TYPE_CUR_POS = 0;
    public static final int MAP_LOCATION_TYPE_CUS_POS = 1;
    public static String WATCH_BIND_STATUS = "WATCH_BIND_STATUS";
}
