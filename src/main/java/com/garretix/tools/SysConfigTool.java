package com.garretix.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.garretix.common.BendiApp;
import com.garretix.common.CommonAttributes;
import com.garretix.common.L;
import com.garretix.db.GeneralDBHelper;
import com.garretix.entity.Area;
import com.garretix.entity.CountryRegion;
import com.garretix.entity.GeneralObj;
import com.garretix.entity.Group;
import com.garretix.entity.SysConfig;
import com.garretix.entity.User;
import com.garretix.entity.UserSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地配置: simple values in SharedPreferences, Serializable objects as bytes in GeneralDBHelper.
 * Every value has one store and one key; the getter reads what its setter writes.
 * The context comes from BendiApp.getInstance() on each call, because BendiApp.init reads the
 * device token and key pair before init() runs.
 */
public class SysConfigTool {

	private static final String TAG = "SysConfigTool";

	/** SharedPreferences file */
	private static final String SP_NAME = "bendi_config";

	// SharedPreferences keys
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_DEVICE_TOKEN = "device_token";
	private static final String KEY_XXKEY = "xxkey";
	private static final String KEY_SAFESEED = "safeseed";
	private static final String KEY_PRIVATE_KEY = "dh_private_key";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_GROUP_UNREAD = "group_unread_";
	private static final String KEY_GROUP_SETTING = "group_setting";
	private static final String KEY_HIDE_GROUP_SETTING = "hide_group_setting";
	private static final String KEY_DISLIKE_COUNT = "dislike_count";
	private static final String KEY_NEW_NOTIFY = "new_notify";
	private static final String KEY_LAST_LOGIN_PHONE = "last_login_phone";
	private static final String KEY_PHOTO_PATH = "photo_path";
	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_DOWNLOAD_ID = "download_id";
	private static final String KEY_DOWNLOAD_PATH = "download_path";

	// GeneralDBHelper names
	private static final String OBJ_USER = "user";
	private static final String OBJ_SETTINGS = "user_settings";
	private static final String OBJ_MY_GROUP = "my_group";
	private static final String OBJ_COUNTRY_REGION = "country_region";
	private static final String OBJ_SYS_CONFIG = "sys_config";
	private static final String OBJ_MY_AREA_LIST = "my_area_list";
	private static final String OBJ_RECOMMEND_AREA_LIST = "recommend_area_list";

	/**
	 * Diffie-Hellman group used for the device-token key exchange (RFC 2409 group 2, g = 2).
	 */
	private static final BigInteger DH_P = new BigInteger(
			"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD1"
			+ "29024E088A67CC74020BBEA63B139B22514A08798E3404DD"
			+ "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245"
			+ "E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
			+ "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381"
			+ "FFFFFFFFFFFFFFFF", 16);
	private static final BigInteger DH_G = BigInteger.valueOf(2);

	/** 屏幕宽度 (px), set by init() */
	public static int screenWith;
	/** 网格图片宽度 (px), set by init() */
	public static int gridItemWith;
	/** 系统配置, loaded by init() and replaced by saveSysConfig() */
	public static SysConfig sysConfig;

	/** Stored bytes by object name; dropped when the application instance changes. */
	private static final Map<String, byte[]> objCache = new HashMap<String, byte[]>();
	private static Context cacheOwner;

	public static void init(Context context) {
		Context ctx = context != null ? context : getContext();
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		screenWith = dm.widthPixels;
		int divider = DeviceTool.Dp2Px(ctx, CommonAttributes.GRID_DIVIDER);
		gridItemWith = (screenWith - divider * (CommonAttributes.GRID_ITEM_NUM - 1))
				/ CommonAttributes.GRID_ITEM_NUM;
		sysConfig = (SysConfig) getObject(OBJ_SYS_CONFIG);
		setImageHost(sysConfig);
	}

	private static Context getContext() {
		return BendiApp.getInstance();
	}

	private static SharedPreferences getSp() {
		return getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/* ---------------- objects in GeneralDBHelper ---------------- */

	/**
	 * Returns the store of the current application. A new application instance (a new process,
	 * or a new test) closes the helper opened for the old one and drops the cache.
	 */
	private static GeneralDBHelper getDb() {
		Context ctx = getContext();
		if (cacheOwner != ctx) {
			if (cacheOwner != null) {
				try {
					GeneralDBHelper.getInstance(cacheOwner).destory();
				} catch (Exception e) {
					L.e(TAG, "close old store: " + e);
				}
				sysConfig = null;
			}
			objCache.clear();
			cacheOwner = ctx;
		}
		return GeneralDBHelper.getInstance(ctx);
	}

	private static synchronized void saveObject(String name, Serializable obj) {
		byte[] bytes = obj == null ? null : toBytes(obj);
		GeneralDBHelper db = getDb();
		db.saveOrUpdateGeneralObj(name, bytes);
		objCache.put(name, bytes);
	}

	/** A fresh copy on every call, so callers may change it before saving it back. */
	private static synchronized Object getObject(String name) {
		GeneralDBHelper db = getDb();
		byte[] bytes;
		if (objCache.containsKey(name)) {
			bytes = objCache.get(name);
		} else {
			GeneralObj go = db.getGeneralObj(name);
			bytes = go == null ? null : go.getByteContent();
			objCache.put(name, bytes);
		}
		return bytes == null ? null : fromBytes(bytes);
	}

	private static byte[] toBytes(Serializable obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			return bos.toByteArray();
		} catch (Exception e) {
			L.e(TAG, "serialize: " + e);
			return null;
		}
	}

	private static Object fromBytes(byte[] bytes) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			L.e(TAG, "deserialize: " + e);
			return null;
		}
	}

	/* ---------------- user and tokens ---------------- */

	public static void saveUser(User user) {
		saveObject(OBJ_USER, user);
	}

	public static User getUser() {
		return (User) getObject(OBJ_USER);
	}

	/** 已登录: a saved user and an access token */
	public static boolean isLogin() {
		return getUser() != null && !TextUtils.isEmpty(getAccessToken());
	}

	/**
	 * 退出登录: drops what belongs to the account (user, token, settings, group, avatar id, newest
	 * notify id). Device token, region, last phone, location, group switches and config stay.
	 */
	public static void logout() {
		saveObject(OBJ_USER, null);
		saveObject(OBJ_SETTINGS, null);
		saveObject(OBJ_MY_GROUP, null);
		getSp().edit().remove(KEY_ACCESS_TOKEN).remove(KEY_AVATAR).remove(KEY_NEW_NOTIFY).commit();
	}

	public static void saveaAccessToken(String accessToken) {
		getSp().edit().putString(KEY_ACCESS_TOKEN, accessToken).commit();
	}

	public static String getAccessToken() {
		return getSp().getString(KEY_ACCESS_TOKEN, null);
	}

	public static void saveDeviceToken(String deviceToken) {
		getSp().edit().putString(KEY_DEVICE_TOKEN, deviceToken).commit();
	}

	public static String getDeviceToken() {
		return getSp().getString(KEY_DEVICE_TOKEN, null);
	}

	/* ---------------- key exchange ---------------- */

	/**
	 * DH key pair {private, public}. The private key is made once and kept, so the reply to
	 * sys/device_token can be matched later.
	 */
	public static synchronized BigInteger[] getKeyPair() {
		SharedPreferences sp = getSp();
		String hex = sp.getString(KEY_PRIVATE_KEY, null);
		BigInteger priv = null;
		if (!TextUtils.isEmpty(hex)) {
			try {
				priv = new BigInteger(hex, 16);
			} catch (NumberFormatException e) {
				priv = null;
			}
		}
		if (priv == null || priv.signum() <= 0) {
			priv = new BigInteger(256, new SecureRandom()).setBit(255);
			sp.edit().putString(KEY_PRIVATE_KEY, priv.toString(16)).commit();
		}
		BigInteger pub = DH_G.modPow(priv, DH_P);
		return new BigInteger[] { priv, pub };
	}

	/**
	 * Derives a key from the server's bytes: they are XORed with the DH shared secret made from
	 * the server's public key pkeyb and our private key.
	 */
	public static byte[] getCalcRealKey(byte[] key, byte[] pkeyb) {
		if (key == null) {
			return null;
		}
		byte[] real = key.clone();
		if (pkeyb == null || pkeyb.length == 0) {
			return real;
		}
		BigInteger shared = new BigInteger(1, pkeyb).modPow(getKeyPair()[0], DH_P);
		byte[] secret = shared.toByteArray();
		for (int i = 0; i < real.length; i++) {
			real[i] ^= secret[i % secret.length];
		}
		return real;
	}

	public static void saveXxkey(byte[] xxkey) {
		putBytes(KEY_XXKEY, xxkey);
	}

	public static byte[] getXxkey() {
		return getBytes(KEY_XXKEY);
	}

	public static void saveSafeseed(byte[] safeseed) {
		putBytes(KEY_SAFESEED, safeseed);
	}

	public static byte[] getSafeseed() {
		return getBytes(KEY_SAFESEED);
	}

	private static void putBytes(String key, byte[] value) {
		SharedPreferences.Editor editor = getSp().edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, Base64.encodeToString(value, Base64.NO_WRAP));
		}
		editor.commit();
	}

	private static byte[] getBytes(String key) {
		String s = getSp().getString(key, null);
		if (s == null) {
			return null;
		}
		try {
			return Base64.decode(s, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/* ---------------- app and system config ---------------- */

	/** 版本号, as CommonTool.getVersion; 0 when it cannot be read */
	public static int getVersion() {
		try {
			return CommonTool.getVersion(getContext());
		} catch (Exception e) {
			L.e(TAG, "getVersion: " + e);
			return 0;
		}
	}

	public static void saveSysConfig(SysConfig config) {
		saveObject(OBJ_SYS_CONFIG, config);
		sysConfig = config;
		setImageHost(config);
	}

	/** The saved SysConfig (callers cast it), or null before sys/config has answered. */
	public static Object getSysConfig() {
		SysConfig config = (SysConfig) getObject(OBJ_SYS_CONFIG);
		if (config != null) {
			sysConfig = config;
		}
		return config;
	}

	private static void setImageHost(SysConfig config) {
		if (config != null && !TextUtils.isEmpty(config.getImage())) {
			ImageLoaderTool.IMAGE_URL = config.getImage();
		}
	}

	/* ---------------- region and location ---------------- */

	public static void saveCountryRegion(CountryRegion countryRegion) {
		saveObject(OBJ_COUNTRY_REGION, countryRegion);
	}

	public static CountryRegion getCountryRegion() {
		return (CountryRegion) getObject(OBJ_COUNTRY_REGION);
	}

	public static void saveLatitude(double latitude) {
		getSp().edit().putLong(KEY_LATITUDE, Double.doubleToRawLongBits(latitude)).commit();
	}

	public static double getLatitude() {
		return Double.longBitsToDouble(getSp().getLong(KEY_LATITUDE, Double.doubleToRawLongBits(0)));
	}

	public static void saveLongitude(double longitude) {
		getSp().edit().putLong(KEY_LONGITUDE, Double.doubleToRawLongBits(longitude)).commit();
	}

	public static double getLongitude() {
		return Double.longBitsToDouble(getSp().getLong(KEY_LONGITUDE, Double.doubleToRawLongBits(0)));
	}

	/* ---------------- areas ---------------- */

	public static void saveMyAreaList(List<Area> list) {
		saveObject(OBJ_MY_AREA_LIST, list == null ? null : new ArrayList<Area>(list));
	}

	@SuppressWarnings("unchecked")
	public static List<Area> getMyAreaList() {
		return (List<Area>) getObject(OBJ_MY_AREA_LIST);
	}

	public static void saveRecommendAreaList(List<Area> list) {
		saveObject(OBJ_RECOMMEND_AREA_LIST, list == null ? null : new ArrayList<Area>(list));
	}

	@SuppressWarnings("unchecked")
	public static List<Area> getRecommendAreaList() {
		return (List<Area>) getObject(OBJ_RECOMMEND_AREA_LIST);
	}

	/* ---------------- group ---------------- */

	/** 我的群组; null clears it */
	public static void saveMyGroup(Group group) {
		saveObject(OBJ_MY_GROUP, group);
	}

	public static Group getMyGroup() {
		return (Group) getObject(OBJ_MY_GROUP);
	}

	public static void saveGroupUnread(String groupId, int unread) {
		getSp().edit().putInt(KEY_GROUP_UNREAD + groupId, unread).commit();
	}

	public static int getGroupUnread(String groupId) {
		return getSp().getInt(KEY_GROUP_UNREAD + groupId, 0);
	}

	/** 群消息免打扰 (true = no sound) */
	public static void saveGroupSetting(boolean isSet) {
		getSp().edit().putBoolean(KEY_GROUP_SETTING, isSet).commit();
	}

	public static boolean getGroupSetting() {
		return getSp().getBoolean(KEY_GROUP_SETTING, false);
	}

	/** 隐藏群组 */
	public static void saveHideGroupSetting(boolean isHide) {
		getSp().edit().putBoolean(KEY_HIDE_GROUP_SETTING, isHide).commit();
	}

	public static boolean getHideGroupSetting() {
		return getSp().getBoolean(KEY_HIDE_GROUP_SETTING, false);
	}

	/* ---------------- settings ---------------- */

	public static void saveSettings(UserSettings settings) {
		saveObject(OBJ_SETTINGS, settings);
	}

	public static UserSettings getSettings() {
		return (UserSettings) getObject(OBJ_SETTINGS);
	}

	/** 显示不喜欢数 */
	public static void saveDislikeCount(boolean isShow) {
		getSp().edit().putBoolean(KEY_DISLIKE_COUNT, isShow).commit();
	}

	public static boolean isDisLikeCount() {
		return getSp().getBoolean(KEY_DISLIKE_COUNT, false);
	}

	/** id of the newest notification seen */
	public static void saveNewNotify(String notifyId) {
		getSp().edit().putString(KEY_NEW_NOTIFY, notifyId).commit();
	}

	public static String getNewNotify() {
		return getSp().getString(KEY_NEW_NOTIFY, null);
	}

	public static void saveLastLoginPhone(String phone) {
		getSp().edit().putString(KEY_LAST_LOGIN_PHONE, phone).commit();
	}

	public static String getLastLoginPhone() {
		return getSp().getString(KEY_LAST_LOGIN_PHONE, "");
	}

	/* ---------------- photos ---------------- */

	/** Camera target kept across activity recreation; null clears it. */
	public static void setPhotoPath(File file) {
		SharedPreferences.Editor editor = getSp().edit();
		if (file == null) {
			editor.remove(KEY_PHOTO_PATH);
		} else {
			editor.putString(KEY_PHOTO_PATH, file.getAbsolutePath());
		}
		editor.commit();
	}

	/** "" when nothing is saved, so new File(getPhotoPath()) never gets null */
	public static String getPhotoPath() {
		return getSp().getString(KEY_PHOTO_PATH, "");
	}

	/** image id of an avatar uploaded before registration completed */
	public static void saveAvatar(String imageId) {
		getSp().edit().putString(KEY_AVATAR, imageId).commit();
	}

	public static String getAvatar() {
		return getSp().getString(KEY_AVATAR, null);
	}

	/* ---------------- download ---------------- */

	/** Last path segment of a url, without query or fragment. */
	public static String getFileName(String url) {
		if (TextUtils.isEmpty(url)) {
			return "bendi";
		}
		String s = url;
		int cut = s.indexOf('?');
		if (cut >= 0) {
			s = s.substring(0, cut);
		}
		cut = s.indexOf('#');
		if (cut >= 0) {
			s = s.substring(0, cut);
		}
		String name = s.substring(s.lastIndexOf('/') + 1);
		return TextUtils.isEmpty(name) ? "bendi" : name;
	}

	public static void saveDownloadId(long id) {
		getSp().edit().putLong(KEY_DOWNLOAD_ID, id).commit();
	}

	/** -1 when no download was started */
	public static long getDownloadId() {
		return getSp().getLong(KEY_DOWNLOAD_ID, -1L);
	}

	public static void saveDownloadPath(String path) {
		getSp().edit().putString(KEY_DOWNLOAD_PATH, path).commit();
	}

	public static String getDownloadPath() {
		return getSp().getString(KEY_DOWNLOAD_PATH, null);
	}
}
