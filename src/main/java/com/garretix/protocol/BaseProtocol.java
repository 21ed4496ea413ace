/*
 * Base of every HTTP request object. A subclass sets a relative path and params, then sendRequest
 * resolves the host, signs the call and hands it to AsyncHttpHelper. The reply body reaches the
 * subclass's onResposeData on the main thread as UTF-8 text, or as null on failure. The subclass
 * turns it into Handler messages using the stored handler and what. The host is looked up only at
 * send time: first the saved SysConfig api or upload address, then the bootstrap address from a
 * system property or manifest meta-data. Because sendRequest reads the path, params and upload
 * flag at once, those must all be set before it is called.
 */
package com.garretix.protocol;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garretix.common.BendiApp;
import com.garretix.common.TypeConstants;
import com.garretix.entity.SysConfig;
import com.garretix.net.AsyncHttpHelper;
import com.garretix.tools.DateTool;
import com.garretix.tools.SysConfigTool;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;

/**
 * 协议基类: 组装请求地址, 发送请求, 把返回内容交给 onResposeData。
 * protocolUrl 是相对路径(如 "user/login"), 主机在发送时才确定。
 */
public abstract class BaseProtocol {

	/** manifest 中启动地址的 meta-data 名 */
	public static final String META_API_URL = "BENDI_API_URL";
	/** 可覆盖启动地址的系统属性(测试用) */
	public static final String PROP_API_URL = "bendi.api.url";

	/**
	 * Set by sendRequest and read by subclasses when the response arrives; it is null until then,
	 * which processErrorMsg tolerates.
	 */
	protected Handler handler;
	protected int what;
	protected String protocolUrl;

	/**
	 * Passed as is to AsyncHttpHelper; it stays null if addParams is never called.
	 */
	private RequestParams params;
	private String id;
	/**
	 * Switches getHost to the upload address and turns on progress messages in ResponseHandler.
	 */
	private boolean fileUpload;

	public BaseProtocol() {
	}

	/**
	 * 设置请求路径; 主机在 sendRequest 时加上(配置可能稍后才到)。
	 */
	public void setProtocolUrl(String url) {
		protocolUrl = url;
	}

	public void addParams(RequestParams params) {
		this.params = params;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void isFileUpload(boolean fileUpload) {
		this.fileUpload = fileUpload;
	}

	/**
	 * 超时(毫秒); 客户端是静态的, 设置后一直有效。
	 */
	public void setTimeout(int time) {
		// The client is shared, so the value holds for all later requests of every protocol, not
		// only this one.
		AsyncHttpHelper.setTimeout(time);
	}

	/**
	 * 发送请求
	 * @param handler 结果接收者
	 * @param what 消息号
	 * @param method TypeConstants.POST / GET / DELETE
	 */
	public void sendRequest(Handler handler, int what, int method) {
		this.handler = handler;
		this.what = what;

		ResponseHandler responseHandler = new ResponseHandler();
		try {
			// Null when neither the saved config nor the bootstrap source gives a host; the throw
			// then sends control to the catch, so the caller still gets exactly one callback.
			String url = getRequestUrl();
			if (TextUtils.isEmpty(url)) {
				throw new IllegalStateException("no host for " + protocolUrl);
			}
			// The sign is computed from this exact timestamp, and both are passed along together.
			long timestamp = DateTool.getTimestamp();
			String sign = makeSign(timestamp);
			// Only the GET and DELETE constants pick those verbs; every other value, unknown ones
			// included, is sent as POST.
			switch (method) {
			case TypeConstants.GET:
				AsyncHttpHelper.get(url, params, timestamp, sign, responseHandler);
				break;
			case TypeConstants.DELETE:
				AsyncHttpHelper.delete(url, params, timestamp, sign, responseHandler);
				break;
			default:
				AsyncHttpHelper.post(url, params, timestamp, sign, responseHandler);
				break;
			}
		} catch (RuntimeException e) {
			// 地址无效等: 与网络失败一样, 在主线程回调 null
			e.printStackTrace();
			// Posted rather than called directly, so onResposeData runs on the main thread and
			// after sendRequest returns, just as with a real response.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onResposeData(null);
				}
			});
		}
	}

	/**
	 * 返回内容(字符串), 失败时为 null
	 */
	public abstract void onResposeData(Object object);

	/**
	 * 错误: what = 错误码, obj = 错误信息, arg1 = 请求的 what
	 */
	protected void processErrorMsg(int code, String errmsg) {
		// Before sendRequest there is no receiver, so the error is dropped.
		if (handler == null) {
			return;
		}
		// Because what carries the error code, the receiver must read arg1 to learn which request
		// failed; obj may be null.
		Message msg = handler.obtainMessage(code);
		msg.obj = errmsg;
		msg.arg1 = this.what;
		handler.sendMessage(msg);
	}

	/**
	 * 完整请求地址
	 */
	protected String getRequestUrl() {
		// An absolute path skips host lookup entirely, even for uploads.
		if (isAbsolute(protocolUrl)) {
			return protocolUrl;
		}
		String host = getHost();
		if (TextUtils.isEmpty(host)) {
			return null;
		}
		// A leading slash is dropped because getHost's addresses end in one; for example, host H/
		// and path /user/login give H/user/login, not H//user/login.
		String path = protocolUrl == null ? "" : protocolUrl;
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return host + path;
	}

	/**
	 * 主机: 已保存配置的 api (上传用 upload), 否则启动地址
	 */
	protected String getHost() {
		SysConfig config = SysConfigTool.sysConfig;
		if (config != null) {
			// For uploads, an empty upload address falls back to api before the bootstrap address
			// is tried.
			String host = fileUpload ? config.getUpload() : config.getApi();
			if (TextUtils.isEmpty(host) && fileUpload) {
				host = config.getApi();
			}
			if (!TextUtils.isEmpty(host)) {
				return withSlash(host);
			}
		}
		// Reached when no config is loaded yet or its address is empty.
		return getBootstrapUrl();
	}

	/**
	 * 启动地址: 系统属性 bendi.api.url, 否则 manifest meta-data BENDI_API_URL
	 */
	public static String getBootstrapUrl() {
		// Checked before the manifest, so a set property overrides the meta-data.
		String url = System.getProperty(PROP_API_URL);
		if (TextUtils.isEmpty(url)) {
			url = getMetaData(BendiApp.getInstance(), META_API_URL);
		}
		// Empty results become null, which getRequestUrl treats as no host.
		return TextUtils.isEmpty(url) ? null : withSlash(url);
	}

	private static String getMetaData(Context context, String key) {
		if (context == null) {
			return null;
		}
		try {
			// Bundle.get plus toString is used instead of getString, so meta-data stored as a
			// number still reads as text.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				Object value = metaData.get(key);
				return value == null ? null : value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package yields null, the same as a missing key.
			e.printStackTrace();
		}
		return null;
	}

	protected static boolean isAbsolute(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	private static String withSlash(String url) {
		// Adds a slash only when it is absent, so applying it twice changes nothing.
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * 签名: 时间戳与路径的简单散列(服务端不校验)
	 */
	protected String makeSign(long timestamp) {
		// Example: timestamp 1000 and path status/log hash the string 1000:status/log; a negative
		// hashCode comes out of toHexString as eight hex digits in two's-complement form.
		String s = timestamp + ":" + protocolUrl;
		return Integer.toHexString(s.hashCode());
	}

	/**
	 * Bound to the main Looper, so every callback, progress included, runs on the main thread.
	 */
	private class ResponseHandler extends AsyncHttpResponseHandler {

		ResponseHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			String content = null;
			// A null body stays null and so reads as a failure in subclasses; UTF-8 is assumed
			// whatever the response headers say.
			if (body != null) {
				try {
					content = new String(body, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// Falls back to the platform default charset; every Java platform must support
					// UTF-8, so this path is not normally taken.
					content = new String(body);
				}
			}
			onResposeData(content);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			// Status code and body are discarded, so subclasses see HTTP errors and timeouts alike
			// as null.
			onResposeData(null);
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			// 上传进度: arg1 已写, arg2 总数
			if (fileUpload && totalSize > 0 && handler != null) {
				// Sent with the request's own what and a null obj, so receivers tell progress
				// apart from the final result by obj.
				handler.sendMessage(handler.obtainMessage(what, (int) bytesWritten, (int) totalSize));
			}
		}
	}
}
