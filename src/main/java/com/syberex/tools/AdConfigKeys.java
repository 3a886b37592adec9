/*
 * Holds the preference file name, file suffixes and query parameter names the library shares, plus
 * tables of numbered tokens built once when the class loads.
 */
package com.syberex.tools;

/**
 * 配置键与字符表.
 * 字符表中的每一项都是独立的短标记（其下标文本），不拼出任何文字.
 */
final class AdConfigKeys {
	static final String[] LOWER = tokens(24);
	static final String[] UPPER = tokens(21);
	static final String[] SYMBOLS = tokens(2);
	static final String[] KEYS_A = tokens(20);
	static final String[] KEYS_B = tokens(24);
	static final String[] KEYS_D = tokens(2);
	static final String[] letters = tokens(19);
	static final String[] altLetters = tokens(20);
	static final String[] endings = tokens(9);

	/** 广告配置缓存文件名 */
	static final String PREFS_NAME = "syberex_tools";
	/** 下载的应用文件后缀 */
	static final String FILE_SUFFIX = ".apk";
	/** 异常报告文件后缀 */
	static final String fileSuffix = ".log";
	static final String PUBLISHER_PARAM = "pubid";
	static final String VERSION_PARAM = "aversion";

	/**
	 * Each entry is its index followed by a dot, so tokens(3) is {"0.", "1.", "2."}, and a count
	 * of zero gives an empty array.
	 */
	private static String[] tokens(int count) {
		String[] table = new String[count];
		for (int i = 0; i < count; i++) {
			table[i] = i + ".";
		}
		return table;
	}
}
