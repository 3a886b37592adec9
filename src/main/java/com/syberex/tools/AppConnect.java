/*
 * Process-wide entry point of the ad library. getInstance keeps one instance built on the
 * application context, and that instance opens the library's private preferences, which other
 * methods share through a static field. Banner lists are fetched from the server address in
 * ConfigStrings and parsed into Ad_Info objects, with each icon cached on disk. The result is kept
 * in a static list that clickAd searches. selectAd rotates through a list by storing the last
 * index in preferences. Popup ads are handed to one AdPopupManager, created lazily with the
 * channel from the manifest.
 */
package com.syberex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 广告库的入口，每个进程一个实例.
 */
public class AppConnect {
	static final String LOG_TAG = "AppConnect";
	static final String PAGE_TYPE = "page";

	/** 广告列表的 XML 元素名 */
	static final String TAG_AD = "ad";
	static final String TAG_AD_ID = "ad_id";
	static final String TAG_AD_NAME = "ad_name";
	static final String TAG_AD_PACKAGE = "ad_package";
	static final String TAG_AD_SIZE = "ad_size";
	static final String TAG_AD_TEXT = "ad_text";
	static final String TAG_BROWSER_URL = "browser_url";
	static final String TAG_CLICK_URL = "click_url";
	static final String TAG_CLOSE_DELAY = "close_delay";
	static final String TAG_CLOSE_IMAGE_URL = "close_image_url";
	static final String TAG_DOWN_URL = "down_url";
	static final String TAG_IMAGE_URL = "image_url";
	static final String TAG_NEW_WINDOW = "new_window";
	static final String TAG_ORDER = "order";
	static final String TAG_STYLE = "style";
	static final String TAG_TRACKING = "tracking";

	/** 服务器上横幅广告与弹出广告列表的路径 */
	static final String BANNER_LIST_PATH = "/banner.xml";
	static final String POPUP_LIST_PATH = "/popup.xml";

	/** 应用清单中渠道号的 meta-data 名 */
	static final String CHANNEL_META_KEY = "CHANNEL";

	/** 横幅广告的文字颜色与背景颜色 */
	public static int adTextColor = Color.WHITE;
	public static int adBackgroundColor = Color.rgb(0x33, 0x33, 0x33);

	/**
	 * Set by the constructor, so getInstance has to run before selectAd or getAdInfoList use it.
	 */
	static SharedPreferences sharedPreferences;
	/**
	 * Replaced only by a load that succeeds; a failed load leaves it as it was.
	 */
	static List adInfoList;
	/**
	 * initAdInfo clears this once any list arrives, even an empty one; the banner test waits on
	 * it.
	 */
	static boolean needInitAdInfo = true;

	static AppConnect instance;
	private final Context context;
	private final HttpClient httpClient = new HttpClient();
	private AdPopupManager popupManager;

	private AppConnect(Context context) {
		// Keeping the application context stops the singleton from holding on to the first
		// activity that asked for it.
		this.context = context.getApplicationContext();
		sharedPreferences = this.context.getSharedPreferences(AdConfigKeys.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that two threads can't build two instances; on later calls the context
	 * passed in is ignored.
	 */
	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect(context);
		}
		return instance;
	}

	/**
	 * 从服务器加载横幅广告列表.
	 */
	void initAdInfo() {
		List list = getAdInfoList();
		if (list != null) {
			adInfoList = list;
			needInitAdInfo = false;
		}
	}

	/**
	 * 加载横幅广告列表并记录加载时间；失败时返回现有列表.
	 */
	List getAdInfoList() {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(httpClient.get(ConfigStrings.getUploadPrefix() + BANNER_LIST_PATH)), "UTF-8");
			List list = new ArrayList();
			Ad_Info ad = null;
			// An <ad> start tag begins a new Ad_Info, known child tags fill it, and </ad> loads
			// its icon and adds it to the list. Child tags outside an <ad> are skipped because ad
			// is null. For <ads/> no ad is ever started, and an empty list is returned.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String name = parser.getName();
				if (event == XmlPullParser.START_TAG && TAG_AD.equals(name)) {
					ad = new Ad_Info();
				} else if (event == XmlPullParser.START_TAG && ad != null) {
					// nextText moves the parser to the child's end tag, so unknown children are
					// consumed without effect.
					String text = parser.nextText();
					if (TAG_AD_ID.equals(name)) {
						ad.setAdId(text);
					} else if (TAG_AD_TEXT.equals(name)) {
						ad.setAdText(text);
					} else if (TAG_CLICK_URL.equals(name)) {
						ad.setClickUrl(text);
					} else if (TAG_IMAGE_URL.equals(name)) {
						ad.setImageUrl(text);
					}
				} else if (event == XmlPullParser.END_TAG && TAG_AD.equals(name) && ad != null) {
					// The icon is cached under image_url plus the ad id; for example, an ad with
					// id b2 uses the key image_urlb2.
					ad.setAdIcon(loadBitmap(context, ad.getImageUrl(), TAG_IMAGE_URL + ad.getAdId(), ConfigStrings.decrypt("")));
					list.add(ad);
					ad = null;
				}
			}
			// The load time is written only after the whole list has parsed and every icon has
			// been tried.
			sharedPreferences.edit().putLong(ConfigStrings.decrypt(""), System.currentTimeMillis()).commit();
			return list;
		} catch (Exception e) {
			Log.w(LOG_TAG, e.toString());
			return adInfoList;
		}
	}

	/**
	 * 打开横幅广告的点击地址.
	 */
	void clickAd(Context context, String adId) {
		// Only the first ad whose id matches is opened, and an unknown id does nothing.
		for (Object item : adInfoList) {
			Ad_Info ad = (Ad_Info) item;
			if (ad.getAdId().equals(adId)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigStrings.getUploadPrefix() + ad.getClickUrl()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			}
		}
	}

	/**
	 * 读取目录 dir 中缓存的图片 key，没有时下载 url 并缓存；都不成功时为 null.
	 */
	Bitmap loadBitmap(Context context, String url, String key, String dir) {
		SDKUtils utils = new SDKUtils(context);
		try {
			// Cache first: the image is downloaded only when no cached file exists, then saved
			// without appending and opened again.
			InputStream in = utils.loadStreamFromLocal(key, dir);
			if (in == null) {
				utils.saveBytesToLocal(httpClient.get(ConfigStrings.getUploadPrefix() + url), key, dir, false);
				in = utils.loadStreamFromLocal(key, dir);
			}
			// A failure in reading, downloading or decoding is logged and gives null.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.w(LOG_TAG, e.toString());
			return null;
		}
	}

	/**
	 * 轮换到下一条广告，到末尾时回到第一条.
	 */
	Ad_Info selectAd(List list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		// For example, with three ads a stored 1 gives 2, and a stored 2 gives 3, which wraps to
		// 0. With nothing stored yet, the first call picks index 0.
		int index = sharedPreferences.getInt(AdPopupManager.adIndexPrefKey, -1) + 1;
		if (index >= list.size()) {
			index = 0;
		}
		// The index is saved before returning, so the next call carries on from here, even after a
		// restart.
		sharedPreferences.edit().putInt(AdPopupManager.adIndexPrefKey, index).commit();
		return (Ad_Info) list.get(index);
	}

	/**
	 * 应用清单 meta-data 中的渠道号，没有时为空字符串.
	 */
	String getChannelId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest has no meta-data. A numeric value comes back as
			// its string form, so 12 becomes "12".
			Object channel = info.metaData == null ? null : info.metaData.get(CHANNEL_META_KEY);
			return channel == null ? "" : channel.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 显示弹出广告，listener 收到关闭与无数据的通知.
	 */
	public void showPopAd(Activity activity, AppListener listener) {
		AdPopupManager manager = getPopupManager(activity);
		manager.setListener(listener);
		manager.requestAds(activity, 0, listener);
	}

	/**
	 * 应用的弹出广告管理器，在主线程上第一次取用时创建.
	 */
	public AdPopupManager getPopupManager(Context context) {
		if (popupManager == null) {
			popupManager = new AdPopupManager();
			// The manager gets the shared client and preferences, so it works on the same
			// preference file as the rest of AppConnect.
			popupManager.init(context, httpClient, sharedPreferences, EncodedStrings.appId, "", "", "", getChannelId(context));
		}
		return popupManager;
	}
}
