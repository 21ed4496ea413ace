/*
 * Integer status codes compared against the code in protocol replies, with 0 meaning success.
 * Values cluster by leading digits: 10xxx general and system, 20xxx phone, verification and
 * account, 30xxx photos and statuses, 50xxx messages and relations, 60xxx country and city, and
 * 80xxx JSON, token and network. ErrorMessage maps a subset of these to toast texts.
 */
package com.garretix.common;

public class RequestStatusCode {
	/**
	 * Only 0 means success; every other value here is an error code.
	 */
	public static final int SUCCESS = 0;
	public static final int PARAMETER_ERROR = 10001;//参数错误
    /**
     * Declaration order does not follow value order (10000 comes after 10001 here), so look codes
     * up by value, not by position.
     */
    public static final int SYSTEM_ERROR = 10000;//系统错误
    public static final int TIMEOUT_ERROR = 10002;//超时错误
    public static final int ACCESS_INVALID_ERROR = 10003;//使用非法
    public static final int ACCESS_OVERDUE_ERROR = 10004;//时间过期
    public static final int LOCATION_ERROR= 10005;//地理位置数据错误
    public static final int LOCATION_REGISTER_ERROR = 10006;//地理位置数据
    public static final int LOG_ERROR= 10015;
    public static final int UPLOAD_TYPE_INVALID_ERROR= 10016;
    public static final int FEEDBACK_NULL_ERROR = 10017;
    public static final int HAS_NO_REPORT_USER_ERROR = 10018;
    public static final int REPORT_NULL_ERROR = 10019;
    /////////////////
    public static final int DIVICE_TOKEN_INVALID_ERROR = 10011;
    public static final int VER_INVALID_ERROR = 10013;
  /////////////////////////
    public static final int PHONE_INVALID_ERROR = 20002;
    public static final int  VERIFY_TOO_OFFEN_ERROR = 20001;//手机验证码获取太频繁
    public static final int  VERIFY_INVALID_ERROR = 20003;//手机验证码错误
    public static final int  NAME_INVALID_ERROR = 20005;//用户名不合法
    public static final int  NAME_IS_EXIST_ERROR = 20004;//用户名已存在
    public static final int  ACCOUNT_NOT_EXIST_ERROR = 20006;//账号不存在
    public static final int  WRONG_PASS_ERROR = 20007;//密码错误
    public static final int  WRONG_OLD_PASS_ERROR = 20008;//旧密码错误
    public static final int  USER_NOT_EXIST_ERROR = 20009;//用户不存在
    public static final int  USER_ATTR_NOT_EXIST_ERROR= 20010;//属性不存在
    public static final int  USER_PHONE_EXIST_ERROR= 20011;//电话重复（更换绑定的电话时）
    ////////////////////////
    public static final int  COUNTRY_NOT_EXIST_ERROR= 60001;
    public static final int  CITY_NOT_EXIST_ERROR= 60002;
    /////////////////
    public static final int PHOTO_HOST_NOT_FOUND_ERROR = 30001;
    public static final int HAS_NO_PERMISSION_DELETE_ERROR = 30002;
    public static final int HAS_NO_PERMISSION_COMMENT_ERROR = 30003;
    public static final int STATUS_NOT_EXIST_ERROR = 30004;
    
    public static final int JSON_IS_NULL = 80001;
    public static final int PARSE_JSON_ERROR = 80002;
    /**
     * MY_SYSTEM_ERROR, MY_OPERATION_FAIL_ERROR and MY_UNKNOWN_ERROR all equal 80003. A code of
     * 80003 therefore matches each of them, and a switch cannot list more than one of them as case
     * labels.
     */
    public static final int MY_SYSTEM_ERROR = 80003;
    public static final int MY_OPERATION_FAIL_ERROR = 80003;
    public static final int CAN_NOT_GET_ACCESS_TOKEN_ERROR = 80004;
    public static final int DEVICE_TOKEN_NOT_FOUND_ERROR = 80005;
    public static final int NETWORK_INVALID_ERROR = 80006;
    public static final int MY_UNKNOWN_ERROR = 80003;
    
    /**
     * Declared apart from the 10xxx block although its value is 10012. ErrorMessage has no case
     * for it, so it shows the unknown-error text.
     */
    public static final int ACCESS_TOKEN_INVALID_ERROR = 10012;
    
    public static final int NO_MSG_CONTENT_ERROR = 50002;
    public static final int MSG_PARSE_ERROR = 50003;
    public static final int MSG_NOT_FOUND_ERROR = 50004;
    /**
     * Lowest of the 50xxx codes even though it is listed after 50004. REFUSE_STRANGER_ERROR at
     * 50005 is the highest.
     */
    public static final int RELATION_NOT_EXIST_ERROR = 50001;
    public static final int REFUSE_STRANGER_ERROR = 50005;
}
