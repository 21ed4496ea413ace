/*
 * Handles the reply to an image upload by writing the outcome into the RichTextImage it was built
 * with and sending that same object back as obj. Any failure leaves no error message and only
 * resets the type to 0. That covers a missing body, bad JSON, a nonzero code or a missing imageid.
 * BaseProtocol sends progress messages while the upload runs, but only if isFileUpload(true) was
 * called before sending.
 */
package com.garretix.protocol.upload;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.RichTextImage;
import com.garretix.entity.SysConfig;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;

/**
 * 上传长文插图(upload/image)。结束时 obj 为同一个 RichTextImage: 成功则 type 2, url 为图片地址;
 * 失败则 type 回到 0。上传进度的消息 obj 为 null。
 */
public class UploadRichTextImageProtocol extends BaseProtocol {

	public static final String url = "upload/image";

	private RichTextImage image;

	public UploadRichTextImageProtocol(RichTextImage image) {
		this.image = image;
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object responseObj) {
		String imageId = null;
		if (responseObj != null) {
			try {
				JSONObject jobj = JSONObject.parseObject(responseObj.toString());
				int code = jobj.getIntValue("code");
				DateTool.setTimeDifference(jobj.getLongValue("timestamp"));
				JSONObject jdata = jobj.getJSONObject("data");
				if (code == 0 && jdata != null) {
					imageId = jdata.getString("imageid");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(imageId)) {
			image.setType(0);
		} else {
			// Example: image host H/ and imageid abc give url H/abc, because the host is joined
			// without adding a slash.
			image.setUrl(imageHost() + imageId);
			image.setType(2);
		}
		Message msg = handler.obtainMessage(what);
		msg.obj = image;
		handler.sendMessage(msg);
	}

	/** 与 ImageLoaderTool 取图的主机相同 */
	private static String imageHost() {
		SysConfig config = SysConfigTool.sysConfig;
		if (config != null && !TextUtils.isEmpty(config.getImage())) {
			return config.getImage();
		}
		return ImageLoaderTool.IMAGE_URL;
	}
}
