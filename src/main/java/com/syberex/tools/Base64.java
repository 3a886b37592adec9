package com.syberex.tools;

/**
 * Base64 编解码，交由 android.util.Base64 处理，标志位相同.
 */
public class Base64 {
	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}

	public static byte[] decodeString(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
