package com.garretix.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * RC4 加解密; 全应用一把密钥 (对方也用它解密聊天文字)
 * Encrypt: 明文 -> Base64(RC4) NO_WRAP; Decrypt: Base64 解码后的字节 -> 明文字节
 * @ClassName: RC4
 */
public class RC4 {

	// placeholder key, the same on every client and the server
	private static final String KEY = "YOUR_RC4_KEY";

	private RC4() {
	}

	public static String Encrypt(byte[] data) {
		if (data == null)
			return null;
		return Base64.encodeToString(crypt(data), Base64.NO_WRAP);
	}

	public static byte[] Decrypt(byte[] data) {
		if (data == null)
			return null;
		return crypt(data);
	}

	private static byte[] crypt(byte[] data) {
		byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++)
			s[i] = i;
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[data.length];
		int i = 0;
		j = 0;
		for (int k = 0; k < data.length; k++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
