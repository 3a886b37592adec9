/*
 * Holds static Base64 texts in the URL-safe alphabet, which other classes in the package read
 * directly.
 */
package com.syberex.tools;

/**
 * 存储加密过的字符串
 *
 */
public final class EncodedStrings {
	protected static String appId = "00000000";

	/**
	 * Each 44-character text with one '=' decodes to 32 bytes.
	 */
	protected static String primaryCipher = "t_qtqdaT4qXpccbC_Z2KNHvpTWvtsyohsuQ5eRgIaLY=";
	protected static String secondaryCipher = "t_qtqdaT4qVxKUhpettV7ie4BzSRMMWxjK5A6LMUcB8=";

	/**
	 * Both copy the reference at class load; reassigning primaryCipher later does not change them.
	 */
	protected static String primaryCipherAlias = primaryCipher;
	protected static String fallbackCipher = primaryCipher;

	// 以下字段按解码后的字节长度命名（每 8 字节为一块）
	protected static String tripleBlockText = "t_qtqdaT4qVxKUhpettV7og3_e4NxFP8";
	protected static String doubleBlockTextFirst = "AuhndAwsEypCtoXYsPZ3Mg==";
	protected static String doubleBlockTextSecond = "Y3HC0x0-qLv8ieOi45ri2Q==";

	/**
	 * 64 characters decode to 48 bytes, six blocks.
	 */
	protected static String sixBlockText = "aNbhKPTFjQVqZShVaHmYc7F51NKez6pyVqjmIhkTbyv0qCNkV5Wcn7S_sKi5tYtZ";

	protected static String doubleBlockTextThird = "xnD0cEVUzp8_DgTieEO9KQ==";

	/**
	 * 12 characters ending in one '=' decode to 8 bytes, one block.
	 */
	protected static String singleBlockTextFirst = "1NA7nwQTEw0=";
	protected static String singleBlockTextSecond = "OcMkvhQb_Mc=";
	protected static String singleBlockTextThird = "1M100Eao3Qo=";

	protected static String singleBlockTextFourth = "2Yb2TwIC_sY=";
	protected static String singleBlockTextFifth = "aiGxUz48lRo=";
	protected static String doubleBlockTextFourth = "-KgRWswxljVCouUJq3QabA==";

	protected static String singleBlockTextSixth = "JQzZBWTLYx8=";
	protected static String quadBlockText = "aNbhKPTFjQWfI0g7dsesOmW9Ms3yvxfE1gLFeoIPuwI=";
}
