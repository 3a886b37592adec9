/*
 * Supplies the strings the library builds addresses and keys from. The server address is read from
 * a system property on every call, so changing it affects later requests.
 */
package com.syberex.tools;

/**
 * 隐藏字符串的读取入口与服务器地址.
 */
final class ConfigStrings {
	/** 指向广告服务器的系统属性，例如 http://127.0.0.1:8080 */
	static final String SERVER_PROPERTY = "com.syberex.tools.server";

	/**
	 * 隐藏的字符串不做解码：每一个都读作空字符串.
	 */
	static String decrypt(String encoded) {
		return "";
	}

	/** 横幅广告最后显示序号的缓存键 */
	static String getLiteralKeyH() {
		return AdConfigKeys.KEYS_A[0] + AdConfigKeys.KEYS_B[0];
	}

	/** 服务器地址，未设置时为空，请求随之失败 */
	static String getUploadPrefix() {
		return System.getProperty(SERVER_PROPERTY, "");
	}

	/** 异常报告的上传路径，调用者在末尾拼接标签 */
	static String getUploadPath() {
		return "/crash/";
	}
}
