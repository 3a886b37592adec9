package com.syberex.tools;

/**
 * 应用传入的弹出广告监听.
 */
public interface AppListener {
	/** 没有可显示的弹出广告 */
	void onPopNoData();

	/** 弹出广告已关闭 */
	void onPopClose();
}
