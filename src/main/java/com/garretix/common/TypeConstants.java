package com.garretix.common;

public class TypeConstants {
	/**
	 * POST, GET and DELETE pick the HTTP method by number, and zero is POST.
	 */
	public static final int POST = 0;// http post類型
	public static final int GET = 1;// http get類型
	public static final int DELETE = 2;// http delete類型
	public static final int COMMENT_NUM = 3;// 评论获取个数
	public static final int HEAD_NUM = 9;// 头像获取个数
	/**
	 * 用户信息
	 */
	//用户信息数据类型
	public static final int USER_INFO_PART = 0;//部分信息其他用户可见
	public static final int USER_INFO_ALL = 1;//所有信息只有登录用户本人可见
	
	//用户性别
	public static final int SEX_MAN = 0;//男性
	public static final int SEX_FEMALE = 1;//女性
	
	public static final int REGISTER_VERIFY = 0;//注册验证码
	public static final int FIND_PASS_VERIFY = 1;//重置密码验证码
	
	/**
	 * chat
	 */
	public static final int PHOTO_CHOOSE = 200980;//選擇頭像
	public static final int CHAT = 200981;//聊天详情
	public static final int CHAT_LIST = 200982;//会话列表
	public static final int FOLLOW_ME_LIST = 135442;//粉丝列表
	public static final int FOLLOW_LIST = 135443;//关注列表
	public static final int ZAN_LIST = 135441;//赞列表
	
	/**
	 * status_detail
	 */
	public static final int STATUS_DETAIL_COMMENT_TAG0 = 200977;//全部评论
	public static final int STATUS_DETAIL_COMMENT_TAG1 = 200978;//state-->1
	public static final int STATUS_DETAIL_COMMENT_TAG3 = 200979;//state-->3
	/**
	 * TAG4 and TAG5 equal PHOTO_CHOOSE and CHAT above (200980 and 200981). The value alone cannot
	 * tell them apart, and one switch cannot list both.
	 */
	public static final int STATUS_DETAIL_COMMENT_TAG4 = 200980;//state-->4
	public static final int STATUS_DETAIL_COMMENT_TAG5 = 200981;//拉黑
	
	/**
	 * me.user_info
	 */
	public static final int MODIFY_USERNAME = 69905;//修改昵称
	public static final int MODIFY_SIGNATURE = 69906;//修改签名
}
