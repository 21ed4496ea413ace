/*
 * Holds one string constant per screen or service, each used as the action of an Intent so that
 * callers reach a component without naming its class. Header comments split the constants into
 * main, nearby/status/user info, about-me and chat sets. START and MAIN are different strings, so
 * they are two different actions. ErrorMessage uses LOGIN to send the user to the login screen.
 */
package com.garretix.common;

/**
 * Intent action names used to start the app's activities and services.
 */
public class ActivityActions {
	/*main*/
	public static final String START = "com.garretix.action.MAIN";
	/**
	 * Each value has to equal an action declared in an intent-filter of the target component.
	 * startActivity with an action that no component declares throws ActivityNotFoundException.
	 * Actions match as whole strings, so SETTING and the com.garretix.me.setting values below are
	 * separate actions.
	 */
	public static final String MAIN = "com.garretix.main.main";
	/**
	 * ErrorMessage.doError builds an Intent with this action when a reply carries
	 * DEVICE_TOKEN_NOT_FOUND_ERROR, so changing this value also changes where that error leads.
	 */
	public static final String LOGIN = "com.garretix.main.login";
	public static final String REGISTER = "com.garretix.main.register";
	public static final String SEARCH = "com.garretix.square.search";
	public static final String SEARCH_USER = "com.garretix.square.search_user";
	public static final String AREA_DETAIL = "com.garretix.area.area_detail";
	public static final String SQUARE_NREABY = "com.garretix.area.nearby_detail";
	public static final String CHOOSE_AREA = "com.garretix.area.choose_area";
	public static final String GUIDE = "com.garretix.main.guide";
	public static final String INPUT_TEXT = "com.garretix.main.input_text";
	public static final String TAG_DETAIL_ACTIVITY = "com.garretix.tag.tag_detail";
	public static final String MAP_SCENCE = "com.garretix.main.map_scence";
	public static final String COMPLETE_REGISTER = "com.garretix.main.complete_register";
	public static final String FIND_PASS = "com.garretix.main.find_pass";
	public static final String CHOOSE_COUNTRIES_REGIONS = "com.garretix.main.choose_countries_regions";
	public static final String PICTURES_FECTH = "com.garretix.main.pictures_fecth";
	public static final String CROP_IMAGE = "com.garretix.crop.crop_image";
	public static final String SHARE_SINA = "com.garretix.share.sina";

	public static final String BENDI_MESSAGE_SERVICE = "com.garretix.message_service";

	/*nearby,new status and user info*/
	public static final String PHOTO_CHOOSE = "com.garretix.local.photo_choose";
	public static final String PHOTO_CHANGE = "com.garretix.local.photo_change";//change head 
	public static final String NEW_STATUS = "com.garretix.local.new_status";
	public static final String USER_INFO_ACTIVITY = "com.garretix.local.main.user_info";
	public static final String OTHER_USER_SETTING = "com.garretix.local.main.other_user_setting";
	public static final String USER_RELSTAT_LIST = "com.garretix.local.main.user_relstat_list";
	/**
	 * STATUS_DETAIL_PRAISES and STATUS_DETAIL below share words but not a string, so each one
	 * needs its own intent-filter entry.
	 */
	public static final String STATUS_DETAIL_PRAISES = "com.garretix.local.status.detail.praises";
	public static final String SYS_REPROT_COMPLAIN = "com.garretix.local.sys_reprot_complain";

	/*about me*/
	public static final String ME_SETTING_CHANGE_PHONE_STEP1 = "com.garretix.me.setting_change_phone_step1";
	/**
	 * Each phone-change step has its own action string, so a caller opens step 1 or step 2 by
	 * choosing the matching constant.
	 */
	public static final String ME_SETTING_CHANGE_PHONE_STEP2 = "com.garretix.me.setting_change_phone_step2";
	public static final String ABOUT="com.garretix.me.setting.about";
	public static final String ABOUT_SUPPORT="com.garretix.me.setting.about_support";
	public static final String AUTH_PROTOCOL="com.garretix.me.setting.auth_protocol";
	public static final String BLACK_LIST="com.garretix.me.black_list";
	public static final String CHECK_UPDATE="com.garretix.me.setting.check_update";
	public static final String EDIT_SIGNATURE = "com.garretix.me.edit_signature";
	public static final String EDIT_USER_NAME = "com.garretix.me.edit_user_name";
	public static final String MODIFY_PASS="com.garretix.me.modify_pass";
	public static final String MY_COMMEND = "com.garretix.me.my_commend";
	public static final String NOTIFY_SETTING="com.garretix.me.notify_setting";
	/**
	 * This value keeps a capital F. Action matching is case-sensitive, so the manifest entry must
	 * spell Feedback the same way.
	 */
	public static final String FEEDBACK="com.garretix.me.Feedback";
	public static final String NO_SEE = "com.garretix.me.no_see";
	public static final String SETTING = "com.garretix.me.setting";
	public static final String SET_PUSH="com.garretix.me.setting.push";
	public static final String STATUS_DETAIL = "com.garretix.me.status_detail";
	
	/*chat*/
	public static final String CHAT_BIG_IMAGE ="com.garretix.chat.big_image";
	/**
	 * This value lies outside the com.garretix.chat prefix of its group. Routing uses the full
	 * string, so group prefixes carry no meaning.
	 */
	public static final String CHAT_ACTIVITY ="com.garretix.chating";
	public static final String GROUP_CHATTING = "com.garretix.chat.group_chatting";
	public static final String GROUP_SETTING = "com.garretix.chat.group_setting";
	public static final String ADD_CHAT = "com.garretix.chat.add_chat";
	/**
	 * The constant name and its string spell the word differently. Only the string has to match
	 * the manifest, so renaming the constant alone changes no routing.
	 */
	public static final String GREATE_GROUP = "com.garretix.chat.create_group";
	public static final String GROUP_MENBERS = "com.garretix.chat.group_menbers";
	public static final String GROUP_COVER = "com.garretix.chat.group_cover";
	/**
	 * EDIT_PERSONAL_INFO and REMIND_PERSONS also sit under the chat header while their strings use
	 * the setting and new_status segments.
	 */
	public static final String EDIT_PERSONAL_INFO="com.garretix.setting.editpersonalinfo";
	public static final String REMIND_PERSONS = "com.garretix.new_status.remind_person";
	
	
}
