/*
 * Shared integer limits: how many items a list request asks for per page, how many entries the
 * home screen and comment lists show, values in the rankings group, and grid item and divider
 * sizes.
 */
package com.garretix.common;

public class CommonAttributes {
	/**每页请求文字个数*/
	public static final int GET_ALL = 100000;
	public static final int NOTIFY_COUNT_ONE_TIME = 24;
	public static final int AREA_COUNT_ONE_TIME = 18;
	public static final int CIRCLE_COUNT_ONE_TIME = 24;
	public static final int STATUS_COUNT_ONE_TIME = 16;
	public static final int USER_COUNT = 24;
	
	/**首页项目个数*/
	public static final int AREA_SQUARE = 4;
	public static final int NEARBY_AREA_COUNT = 5;
	public static final int MY_AREA_COUNT = 20;
	public static final int RECOMM_AREA_COUNT = 3;
	
	/**评论项目个数*/
	public static final int STATUS_DETAIL_COMMENT = 32;
	
	/**榜单*/
	public static final int ALL_HOTS = 99;//全部热帖（全部国家）
	public static final int SQUARE = 45;
	public static final int ME_STATUS = 15;
	
	public static final int GRID_ITEM_NUM = 3;
	public static final int GRID_DIVIDER = 2;
	
}
