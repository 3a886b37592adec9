/*
 * Downloads an XML list of ads over HTTP, parses it into Ad_Info records and shows them either in
 * a dim, translucent dialog or as a view to embed. AdLoadTask fetches and parses the list off the
 * UI thread, then hands the result to showPopup. AdImageTask fetches a single image in the
 * background. Each display builds a ViewFlipper of ad pages, each with an image, a dimming cover
 * and a download button. A static Handler drives timed flips, the delayed close icon, the shown
 * flag and hidden tracking WebViews. A stored timestamp limits list reloads to about once an hour,
 * and a stored index in SharedPreferences rotates which ad is picked. init must run first because
 * the other methods read prefs, httpClient and the handler it sets.
 */
package com.syberex.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.syberex.tools.download.ExternalDownloader;

/**
 * 广告弹出信息页.
 */
public class AdPopupManager {
	/**
	 * Built once at class load by joining entries of the AdConfigKeys character tables.
	 */
	static final String adCountKey = AdConfigKeys.LOWER[16]+AdConfigKeys.LOWER[15]+AdConfigKeys.LOWER[16]+AdConfigKeys.SYMBOLS[1]+AdConfigKeys.LOWER[14]
	                                                                                                          		  +AdConfigKeys.LOWER[1]+AdConfigKeys.LOWER[13]+AdConfigKeys.LOWER[5];
	/**
	 * Built the same way as adCountKey, from AdConfigKeys table entries.
	 */
	static String adIndexKey = AdConfigKeys.LOWER[16]+AdConfigKeys.LOWER[15]+AdConfigKeys.LOWER[16]+AdConfigKeys.SYMBOLS[1]+AdConfigKeys.LOWER[1]
	                                                                                  		+AdConfigKeys.LOWER[4]+AdConfigKeys.SYMBOLS[1]+AdConfigKeys.LOWER[6]+AdConfigKeys.LOWER[9]
	                                                                                  		+AdConfigKeys.LOWER[12]+AdConfigKeys.LOWER[5]+AdConfigKeys.LOWER[14]+AdConfigKeys.LOWER[1]+AdConfigKeys.LOWER[13]+AdConfigKeys.LOWER[5];
	//用于获取app显示的全局广告序列号
	static String adIndexPrefKey = AdConfigKeys.UPPER[16]+AdConfigKeys.LOWER[15]+AdConfigKeys.LOWER[16]+AdConfigKeys.UPPER[1]
	                                          +AdConfigKeys.LOWER[4]+AdConfigKeys.SYMBOLS[1]+AdConfigKeys.UPPER[19]+AdConfigKeys.LOWER[8]+AdConfigKeys.LOWER[15]
	                                          +AdConfigKeys.LOWER[23]+AdConfigKeys.UPPER[20]+AdConfigKeys.LOWER[1]+AdConfigKeys.LOWER[7];
	/**
	 * Static, so every instance shares one Handler. When it is null, timed flips, the delayed
	 * close icon, the shown flag and tracking pages are all skipped.
	 */
	static Handler handler = null;
	/**
	 * Static and overwritten by each buildPage that decodes a bitmap, so a page sized from the
	 * display uses the ratio of the last image loaded. Example: a 600x300 image gives 2.0.
	 */
	private static float imageAspectRatio = 1f;//图片宽高比
	/**
	 * Static list from the last parseAds. It is shared by all instances and read by pickAd,
	 * getAdView, addPage and onAdClicked.
	 */
	protected static List adList = null;
	protected static String lastAdId = "";//adview获取到的最后一条广告id
	
	/**
	 * Replaced by every showPopup; a previous dialog that is still showing is cancelled first.
	 */
	private Dialog dialog;
	Context context;
	AppListener popListener;
	HttpClient httpClient;
	SharedPreferences prefs = null;
	/**
	 * Holds ad ids in the same order as the flipper's children, so an index found here also
	 * indexes the matching page view.
	 */
	List adIds;
	List cachedAds;//缓存的广告信息，有效周期为1小时
	String appId = "";
	String appSecret = "";
	String publisherId = "";
	String appVersion = "";
	String channelId = "";
	String removedAdId = "";//从flipper中被移除的广告id
	/**
	 * Set to true by AdShownRunnable after a popup or ad view has been shown.
	 */
	boolean popShown = false;
	private AdLoadTask loadTask;
	/**
	 * Receives onPopNoData. popListener, set per request, is the one that receives onPopClose.
	 */
	private AppListener listener;
	/**
	 * showPopup and onAdClicked check this directory and sdAdDirPath for an APK named after the
	 * ad.
	 */
	private String localAdDirPath = Environment.getExternalStorageDirectory().toString()
											+ConfigStrings.decrypt("");
	private String sdAdDirPath = Environment.getExternalStorageDirectory().toString()
									+ConfigStrings.decrypt("");
	/**
	 * Stays true until an AdLoadTask returns a non-null list; while true, requestAds always
	 * reloads.
	 */
	boolean firstLoad = true;
	/**
	 * Receives bitmaps decoded in loadCachedAd and buildPage.
	 */
	List bitmaps;
	/**
	 * Touch-down point recorded by AdTouchListener and shared by all pages.
	 */
	float startX = 0.0f;
	float startY = 0.0f;
	/**
	 * Replaced by each buildFlipper; PopupHandler and AdTouchListener act on whichever flipper is
	 * newest.
	 */
	ViewFlipper flipper;
	/**
	 * Reset by buildFlipper so only the first page built sets the flipper's default slide
	 * animations.
	 */
	boolean firstFlip = true;

	/**
	 * Instances are created empty and must be configured through init before use.
	 */
	protected AdPopupManager() {
		
	}

    /**
	 * 初始化AdPopupManager的各项参数.
	 */
	protected void init(Context context, HttpClient httpClient, SharedPreferences prefs,
							String appId, String appSecret, String pubid, String aversion,
									String channelId) {
		this.context = context;
		this.httpClient = httpClient;
		this.prefs = prefs;
		this.appId = appId;
		this.appSecret = appSecret;
		this.publisherId = pubid;
		this.appVersion = aversion;
		this.channelId = channelId;
		// Created only once, so bitmaps collected across repeated init calls are kept.
		if (bitmaps == null) {
			bitmaps = new ArrayList();
		}
		// On a thread without a Looper, one is prepared but no handler is made on this call; a
		// later init on the same thread creates it. The static handler belongs to the first thread
		// that reaches this point with a Looper.
		if(Looper.myLooper() == null) {
			Looper.prepare();
		} else if(handler == null) {
    		handler = new PopupHandler(this);
    	}
	}
	
	/**
	 * 启动广告加载任务.
	 */
	protected void fetchAds(Context context) {
		// showAd is false, so onPostExecute only caches the list and showPopup displays nothing.
		loadTask = new AdLoadTask(this, context, false, 0);
    	loadTask.execute();
	}

	/**
	 * 设置监听并显示弹出广告，缓存过期时重新加载.
	 */
	protected void requestAds(Context context, int styleId, AppListener listener) {
		try {
    	this.popListener = listener;
    	// Time since the load timestamp that parseAds stores. A missing key reads as 0, which
    	// makes the elapsed time huge and forces a load.
    	long time = System.currentTimeMillis() - prefs.getLong(ConfigStrings.decrypt(""), 0);
    	// The cache is reused only after a successful load that is at most an hour old. Example:
    	// loaded 30 minutes ago shows cachedAds now; loaded 61 minutes ago starts a new AdLoadTask
    	// with showAd true.
    	if(!firstLoad && time <= DateUtils.HOUR_IN_MILLIS) {
    		showPopup(context, cachedAds, true, styleId);
    	} else {
    		loadTask = new AdLoadTask(this, context, true, styleId);
        	loadTask.execute();
    	}
    	} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取Dialog对象.
	 */
	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * 显示以dialog视图为样式的广告信息.
	 */
    private void showPopup(Context context, List ads, boolean showAd, int styleId) {
    	try {
    	// Needs a non-empty list and showAd. fetchAds passes showAd false, so its results reach
    	// neither branch.
    	if(ads != null && ads.size() > 0 && showAd) {
    		// Sequential mode also moves the stored rotation index back by one before the ad is
    		// selected.
    		Ad_Info ad = pickAd(context, ads, false);
    		if(ad == null) {
    			return;
    		}
    		// Only one popup is kept on screen at a time.
    		if(dialog != null && dialog.isShowing()) {
    			dialog.cancel();
    		}
    		SDKUtils localUtils = new SDKUtils(context);
    		// On wifi, the APK of the ad at the stored index may be fetched ahead of any click.
    		boolean wifiExist = localUtils.getWifiTypes();
    		if(wifiExist) {
        		prefs = context.getSharedPreferences(AdConfigKeys.PREFS_NAME, Context.MODE_PRIVATE);
        		// An index that is missing or out of range falls back to 0. Example: a stored 5
        		// with 3 ads gives 0.
        		int remember = prefs.getInt(adIndexPrefKey, -1);
        		int temp = 0;
        		// This block is skipped for a list of exactly one ad.
        		if(ads != null && ads.size() != 1) {
        			if(remember >= 0 && remember < ads.size()) {
        				temp = remember;
        			} else {
        				temp = 0;
        			}
        			Ad_Info downloadAd = (Ad_Info) ads.get(temp);
        			// Downloads only when neither directory already holds adName plus FILE_SUFFIX
        			// and the ad's style matches the same style string that AdClickListener tests.
        			if(!AppHelper.fileExists(localAdDirPath, downloadAd.getAdName()+AdConfigKeys.FILE_SUFFIX) && !AppHelper.fileExists(sdAdDirPath
        			        , downloadAd.getAdName() + AdConfigKeys.FILE_SUFFIX) && (AdConfigKeys.LOWER[3] + AdConfigKeys.LOWER[16] + AdConfigKeys.LOWER[1]).equals(downloadAd.getStyle().toLowerCase())){
        				// Builds the same publisher, version and channel query suffix that
        				// onAdClicked appends to its URLs.
        				StringBuilder sb = new StringBuilder();
        		        sb.append("&").append(AdConfigKeys.PUBLISHER_PARAM).append("=").append(publisherId)
        		        .append("&").append(AdConfigKeys.VERSION_PARAM).append("=").append(appVersion)
        		        .append("&").append(channelId);
        		        ExternalDownloader downloader = new ExternalDownloader();
        		        downloader.download(context, downloadAd.getDownUrl()+sb.toString(), downloadAd.getAdName());
        			}
        		}
    		}
    		// A styleId of 0 picks a translucent theme that follows the host window's fullscreen
    		// flag. That cast needs an Activity; any other context throws, and the outer catch
    		// absorbs it.
    		if (styleId == 0) {
    			if((((Activity)context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
    				dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    			} else {
    				dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
    			}
    		} else {
    			dialog = new Dialog(context, styleId);
    		}
    		LinearLayout adLayout = buildLayout(ad, context, dialog);
    		// Null only when buildLayout failed before it created its root layout.
    		if(adLayout != null) {
        		dialog.setContentView(adLayout);
        		if(dialog != null && !dialog.isShowing()) {
        			dialog.show();
        			try {
                		if(handler != null) {
                			// Posted after show(), so popShown is set on a later turn of the
                			// handler's loop.
                			handler.post(new AdShownRunnable(this, ad));
                		}
                	} catch(Exception e) {
            			e.printStackTrace();
            		}
        		}
        		if(popListener != null) {
        			// Attached only when popListener exists, because PopupCancelListener calls it
        			// without a null check.
        			dialog.setOnCancelListener(new PopupCancelListener(this));
        		}
        		// The back key cancels the dialog, which in turn fires the cancel listener.
        		dialog.setOnKeyListener(new PopupKeyListener(this));
    		}
    	} else if((ads == null || ads.size() == 0) && showAd && listener != null) {
    		listener.onPopNoData();
    	}
    	} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 解析xml广告信息流.
     */
    private List parseAds(InputStream is) {
		// The close image URL and the order are read wherever their tags appear. They then apply
		// to every ad element that closes after them.
		String imageUrl = "";
		String order = "0";
		List ads = null;
		Ad_Info ad = null;
		int eventType = 0;
		try {
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(is, "UTF-8");
			eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The list is created at START_DOCUMENT, so a parser failure before that
					// leaves ads null.
					ads = new ArrayList();
					break;
				case XmlPullParser.START_TAG:
					if (AppConnect.TAG_CLOSE_IMAGE_URL.equals(xmlPullParser.getName())) {
						imageUrl = xmlPullParser.nextText();
					}
					if (AppConnect.TAG_ORDER.equals(xmlPullParser.getName())) {
						order = xmlPullParser.nextText();
					}

					// Tags that come before the first ad element are ignored by the break below.
					if (AppConnect.TAG_AD.equals(xmlPullParser.getName())) {
						ad = new Ad_Info();
					}
					if (ad == null) {
						break;
					}
					if (AppConnect.TAG_IMAGE_URL.equals(xmlPullParser.getName())) {
						ad.setImageUrl(xmlPullParser.nextText());
					}
					if (AppConnect.TAG_AD_ID.equals(xmlPullParser.getName())) {
						ad.setAdId(xmlPullParser.nextText());
					}
					if (AppConnect.TAG_CLICK_URL.equals(xmlPullParser.getName())) {
						ad.setClickUrl(xmlPullParser.nextText());
					}
					if (AppConnect.TAG_BROWSER_URL.equals(xmlPullParser.getName())) {
						ad.setBrowserUrl(xmlPullParser.nextText());
					}
					if (AppConnect.TAG_TRACKING.equals(xmlPullParser.getName())) {
						ad.setTracking(xmlPullParser.nextText());
					}
					if (AppConnect.TAG_AD_NAME.equals(xmlPullParser.getName())) {
						ad.setAdName(xmlPullParser.nextText());
					}
					if (AppConnect.TAG_AD_PACKAGE.equals(xmlPullParser.getName())) {
						ad.setAdPackage(xmlPullParser.nextText());
					}
					if (AppConnect.TAG_DOWN_URL.equals(xmlPullParser.getName())) {
						ad.setDownUrl(xmlPullParser.nextText());
					}
					if (AppConnect.TAG_STYLE.equals(xmlPullParser.getName())) {
						ad.setStyle(xmlPullParser.nextText());
					}
					if (AppConnect.TAG_CLOSE_DELAY.equals(xmlPullParser.getName())) {
						// Not guarded: a non-numeric delay ends the whole parse, and the ads
						// collected so far are still returned without preloading.
						ad.setCloseDelay(Integer.parseInt(xmlPullParser.nextText()));
					}
					if (AppConnect.TAG_AD_SIZE.equals(xmlPullParser.getName())) {
						int adSize = 0;
						try {
							// A bad size is logged and stored as 0.
							adSize = Integer.parseInt(xmlPullParser.nextText());
						} catch(Exception e) {
							e.printStackTrace();
						}
						ad.setAdSize(adSize);
					}
					if (AppConnect.TAG_NEW_WINDOW.equals(xmlPullParser.getName())) {
						ad.setNewWindow(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// Only the end of an ad element completes a record.
					if (!AppConnect.TAG_AD.equals(xmlPullParser.getName())) {
						break;
					}
					// Ads without an id are not added.
					if(ad == null || AppHelper.isEmpty(ad.getAdId())) {
						break;
					}
					if(!AppHelper.isEmpty(order)) {
						int dpos = 0;
						try {
							// A non-numeric order becomes 0.
							dpos = Integer.parseInt(order);
						} catch(Exception e) {
							e.printStackTrace();
						}
						ad.setOrder(dpos);
					}
					
					if (!AppHelper.isEmpty(imageUrl)) {
						// Loaded synchronously because parseAds runs inside doInBackground. The
						// key is fixed, so all ads share one cached close image.
						Bitmap loadedBitmap = null;
						try {
							String imageKey = AdConfigKeys.LOWER[3]+AdConfigKeys.LOWER[12]+AdConfigKeys.LOWER[15]+AdConfigKeys.LOWER[19]
							                	+AdConfigKeys.LOWER[5]+AdConfigKeys.SYMBOLS[1]+AdConfigKeys.LOWER[2]+AdConfigKeys.LOWER[20]+AdConfigKeys.LOWER[14];
							loadedBitmap = loadBitmap(context, imageUrl, imageKey, ConfigStrings.decrypt(""));
						} catch (Exception e) {
							 
							e.printStackTrace();
						}
						ad.setCloseBitmap(loadedBitmap);
					}
					ads.add(ad);
					// Cleared so that tags between ad elements are not written into a finished
					// record.
					ad = null;
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
			// Preloads only the image of the ad at the stored rotation index.
			preloadImages(ads);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Replaced even after a failure, so adList can become null or partial.
		adList = ads;
		long current = System.currentTimeMillis();
		long lastLoadTime = prefs.getLong(ConfigStrings.decrypt(""), 0);
		// The timestamp is refreshed only once an hour has passed. Reloads within the hour keep
		// the older time, so requestAds and getAdView still see the same age.
		if(current - lastLoadTime > DateUtils.HOUR_IN_MILLIS) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(ConfigStrings.decrypt(""), System.currentTimeMillis());
			editor.commit();
		}
		return ads;
	}
    
    /**
     * 加载广告图片，失败时删除本地文件后重试.
     */
    protected Bitmap loadBitmap(Context context, String url, String key
    			, String dirStr) {
    	Bitmap bitmap = null;
    	try {
    	// AppConnect loads the image under key in the directory named by dirStr.
    	bitmap = AppConnect.getInstance(context).loadBitmap(context, url, key,
    			dirStr);
		// On a null result, the local file for key is deleted and the load is tried once more, so
		// the retry cannot reuse that same file. Null comes back when both attempts fail or
		// anything throws.
		if(bitmap == null) {
			String dir = Environment.getExternalStorageDirectory().toString() + dirStr;
	        File file = new File(dir + "/", key);
	        SDKUtils localUtils = new SDKUtils(context);
	        localUtils.deleteLocalFiles(file);
	        bitmap = AppConnect.getInstance(context).loadBitmap(context, url, key,
					dirStr);
		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return bitmap;
    }
	
    /**
     * 预先加载广告图片内容
     */
	private void preloadImages(List ads) {
		if(ads != null && ads.size() > 0) {
			try {
			// Missing (-1) and out-of-range indexes both become 0. Example: index 4 with 3 ads
			// loads ads.get(0).
			int currentIndex = prefs.getInt(adIndexPrefKey, -1);
			if(currentIndex == -1) {
				currentIndex = 0;
			}
			if(currentIndex >= ads.size()) {
				currentIndex = 0;
			}
			String dirStr = ConfigStrings.decrypt("");
			String url = ((Ad_Info)ads.get(currentIndex)).getImageUrl();
			if(!AppHelper.isEmpty(url)) {
				try {
					loadBitmap(context, url, ((Ad_Info)ads.get(currentIndex)).getAdId(), dirStr);
				} catch (Exception e) {
					 
					e.printStackTrace();
				}
			}
			} catch(Exception e) {
				// Any failure resets the stored rotation index to 0.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(adIndexPrefKey, 0);
				editor.commit();
				e.printStackTrace();
			}
		}
	}
	
	/**
     * 预先加载当前广告图片内容
     */
	private void preloadImage(Ad_Info ad) {
		// Same as preloadImages but for one given ad; AdImageTask runs it off the UI thread.
		if(ad != null) {
			try {
			String dirStr = ConfigStrings.decrypt("");
			String url = ad.getImageUrl();
			if(!AppHelper.isEmpty(url)) {
				try {
					loadBitmap(context, url, ad.getAdId(), dirStr);
				} catch (Exception e) {
					 
					e.printStackTrace();
				}
			}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * Returns true for the first file in the ad directory whose name equals an adList id and that
	 * decodes as a bitmap; that bitmap is added to bitmaps.
	 */
	public boolean loadCachedAd(Context context) {
		try {
		String dirStr = ConfigStrings.decrypt("");
		File dir = null;
		// Uses the external directory when the storage state equals the decrypted string,
		// otherwise the app's private files directory.
		if (ConfigStrings.decrypt("").equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory().toString()+dirStr);
		} else {
			dir = context.getFilesDir();
		}
		if(dir == null || (!dir.exists())) {
			return false;
		}
		if(!dir.isDirectory()) {
			return false;
		}
		String[] array = dir.list();
		if(array != null && array.length > 0) {
			for(int i = 0; i < array.length; i++) {
				// Checked only when the directory has entries: with no parsed list it starts a
				// fetch and reports false.
				if(adList == null || adList.isEmpty()) {
					fetchAds(context);
					return false;
				}
				for(Iterator iterator = adList.iterator(); iterator.hasNext();) {
					Ad_Info ad = (Ad_Info) iterator.next();
					if(array[i].equals(ad.getAdId())) {
						SDKUtils localUtils = new SDKUtils(context);
						InputStream is = localUtils.loadStreamFromLocal(ad.getAdId(), dirStr);
						// A stream that does not decode is closed and the scan goes on.
						if(is != null) {
							BitmapFactory.Options o = new BitmapFactory.Options();
							o.inSampleSize = 1;
							Bitmap bitmap = BitmapFactory.decodeStream(is, null, o);
							if(bitmap != null) {
								if (bitmaps != null) {
									bitmaps.add(bitmap);
								}
								is.close();
								return true;
							}
							else {
								is.close();
							}
						}
					}
				}
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 选取一条本地已有图片的广告，没有时返回null.
	 */
	private Ad_Info pickAd(Context context, List list, boolean random) {
		try {
			String dirStr = ConfigStrings.decrypt("");
			if(list == null || list.isEmpty()) {
				return null;
			}
			// Tries at most list.size() candidates, each through selectAd.
			for(int i = 0; i < list.size(); i++) {
				Ad_Info candidate;
				if(random) {
					candidate = AppConnect.getInstance(context).selectAd(list);
				} else {
					try {
						// Steps the stored index back and wraps below zero to the last slot.
						// Example: stored 0 with 3 ads gives 2, and a missing key (-1) gives 2 as
						// well.
						int temp = prefs.getInt(adIndexPrefKey, -1)-1;
						if(temp < 0) {
							temp = list.size()-1;
						}
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt(adIndexPrefKey, temp);
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					candidate = AppConnect.getInstance(context).selectAd(list);
				}
				// A null candidate ends the search at once.
				if (candidate == null) {
					return null;
				}
				SDKUtils localUtils = new SDKUtils(context);
				// A candidate is accepted only if its image is cached locally and decodes. The
				// bitmap is recycled right away, since the decode only proves the file is usable.
				InputStream is = localUtils.loadStreamFromLocal(candidate.getAdId(), dirStr);
				if(is != null) {
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inSampleSize = 1;
					Bitmap bitmap = BitmapFactory.decodeStream(is, null, o);
					if(bitmap != null) {
						bitmap.recycle();
						is.close();
						return candidate;
					} else {
						// Otherwise the image is fetched in the background so a later call may
						// find it, and the loop tries another candidate.
						new AdImageTask(this, candidate).execute();
						is.close();
					}
				} else {
					new AdImageTask(this, candidate).execute();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 以view的形式输出广告信息.
	 */
	public LinearLayout getAdView(Context context, int width, int height) {
		// Any non-zero size with a side of 200 or less becomes 200x200. Example: 180x400 becomes
		// 200x200, 300x400 is kept, and 0x0 keeps the display-based sizing.
		if (width != 0 && height != 0 && (width <= 200 || height <= 200)) {
			width = 200;
			height = 200;
		}
		
		long current = System.currentTimeMillis();
		long lastLoadTime = prefs.getLong(ConfigStrings.decrypt(""), 0);
		// A stale list starts a background fetch, but this call still uses the current adList.
		if(current - lastLoadTime > DateUtils.HOUR_IN_MILLIS) {
			fetchAds(context);
		}
		LinearLayout layout = new LinearLayout(context);
		try {
			Ad_Info ad = pickAd(context, adList, true);
			if(ad == null) {
				// Returns null rather than an empty layout when no ad has a local image.
				return null;
			}
			// Records the shown ad's id in the static lastAdId.
			lastAdId = ad.getAdId();
			LinearLayout innerLayout = buildFlipper(ad, context, null, width, height);
			layout.addView(innerLayout);
			try {
        		if(handler != null) {
        			handler.post(new AdShownRunnable(this, ad));
        		}
        	} catch(Exception e) {
    			e.printStackTrace();
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
	}
	
	/**
	 * 构建弹出广告的整体布局.
	 */
	private LinearLayout buildLayout(Ad_Info ad, Context context, Dialog dialog) {
		LinearLayout layout = null;
		try {
		// Fixed pixel sizes are chosen for display sizes 240, 320, 720 and 1080; any other value
		// gets the default branch.
		int displaySize = SDKUtils.getDisplaySize(context);
		layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		// The dimming alpha is 180 unless the ad has a non-zero alpha; -1 also falls back to 180.
		int alpha = 180;
		int adAlpha = ad.getAlpha();
		if(adAlpha != 0) {
			alpha = adAlpha;
		}
		if(alpha != -1) {
			layout.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
		} else {
			layout.setBackgroundColor(Color.argb(180, 0, 0, 0));
		}
		RelativeLayout innerLayout = new RelativeLayout(context);
		innerLayout.setGravity(Gravity.CENTER);
		innerLayout.setBackgroundDrawable(RoundCornerUtils.createRoundRect(6, "#00FFFFFF"));
		// Sizes of 0 make each page size itself from the display and the image ratio.
		LinearLayout iconLayout = buildFlipper(ad, context, dialog, 0, 0);
		// The id lets cancelLayout align to the image's top-right corner.
		iconLayout.setId(1);
		LinearLayout cancelLayout = new LinearLayout(context);
		cancelLayout.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams lp = null;
		ImageView cancelImage = new AdImageView(this, context);
		if(displaySize == 320) {
			cancelLayout.setPadding(0, 4, 4, 0);
			lp = new LinearLayout.LayoutParams(33, 33);
		} else if(displaySize == 240) {
			cancelLayout.setPadding(0, 3, 3, 0);
			lp = new LinearLayout.LayoutParams(25, 25);
		} else if(displaySize == 720) {
			cancelLayout.setPadding(0, 8, 8, 0);
			lp = new LinearLayout.LayoutParams(55, 55);
		} else if(displaySize == 1080) {
			cancelLayout.setPadding(0, 10, 10, 0);
			lp = new LinearLayout.LayoutParams(80, 80);
		} else {
			cancelLayout.setPadding(0, 5, 5, 0);
			lp = new LinearLayout.LayoutParams(40, 40);
		}
		cancelImage.setLayoutParams(lp);
		Bitmap cancelBitmap = ad.getCloseBitmap();
		if(cancelBitmap != null) {
			cancelImage.setImageBitmap(cancelBitmap);
		} else {
			cancelImage.setImageResource(android.R.drawable.ic_notification_clear_all);
		}
		cancelImage.setMinimumWidth(40);
		cancelImage.setMinimumHeight(40);
		cancelImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The close icon starts hidden and appears after closeDelay seconds. Example: a delay of 3
		// posts a reveal after 3000 ms. With no handler it stays hidden.
		cancelImage.setVisibility(View.INVISIBLE);
		if(handler != null) {
			handler.postDelayed(new ShowCloseRunnable(this, cancelImage), ad.getCloseDelay()*1000);
		}
		cancelLayout.addView(cancelImage);
		// A click anywhere in the corner strip cancels the dialog.
		cancelLayout.setOnClickListener(new CloseClickListener(this, dialog));
		RelativeLayout.LayoutParams rap = null;
		if(displaySize == 320) {
			rap = new RelativeLayout.LayoutParams(270, 270);
		} else if(displaySize == 240) {
			rap = new RelativeLayout.LayoutParams(180, 180);
		} else {
			rap = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		rap.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams rap1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rap1.addRule(RelativeLayout.ALIGN_RIGHT, iconLayout.getId());
		rap1.addRule(RelativeLayout.ALIGN_TOP, iconLayout.getId());
		innerLayout.addView(iconLayout, rap);
		innerLayout.addView(cancelLayout, rap1);
		// Fades the popup in from 30% to full opacity over 500 ms and holds the end state.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		aa.setInterpolator(new DecelerateInterpolator());
        layout.startAnimation(aa);
		layout.addView(innerLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
	}
	
	/**
	 * 构建广告flipper.
	 */
	private LinearLayout buildFlipper(Ad_Info ad, Context context, Dialog dialog
			, int width, int height) {
		LinearLayout layout = new LinearLayout(context);
		try {
		// Read before the null check on ad, so a null ad throws here, is caught, and leaves an
		// empty layout.
		int timeInterval = ad.getFlipInterval();
		String tracking = ad.getTracking();
		flipper = new ViewFlipper(context);
		layout.setBackgroundColor(Color.parseColor("#00000000"));
		flipper.setBackgroundColor(Color.parseColor("#00000000"));
		// Starts a new id list that stays in step with the new flipper's children.
		adIds = new ArrayList();
		firstFlip = true;
		if(ad != null) {
			LinearLayout pageLayout = buildPage(ad, context, dialog, width, height);
			addPage(ad, flipper, pageLayout);
		}
		Ad_Info nextAd = null;
		if(adList != null) {
			// A second page comes from a random pick. If it is the same ad, addPage replaces the
			// first page.
			nextAd = pickAd(context, adList, true);
		}
		if(nextAd != null) {
			LinearLayout pageLayout = buildPage(nextAd, context, dialog, width, height);
			addPage(nextAd, flipper, pageLayout);
		}
		// 间隔不小于1秒时定时切换广告
		if(timeInterval >= 1000) {
			try {
			// The message carries context, dialog and size, but PopupHandler only calls showNext.
			// It sends no further message, so each build schedules at most one flip, and only if
			// none is already pending.
			Message message = new Message();
            message.what = 0;
            message.obj = new Object[]{context, dialog, width, height};
            if (handler != null && !handler.hasMessages(0)) {
            	handler.sendMessageDelayed(message, timeInterval);
            }
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		layout.addView(flipper);
		
		if (handler != null) {
			if (!AppHelper.isEmpty(tracking)) {
				// The tracking page is loaded through a posted runnable, after this layout is
				// returned.
				handler.post(new TrackingRunnable(this, tracking, layout));
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
	}
	
	final LinearLayout buildPage(Ad_Info ad, Context context, Dialog dialog
			, int width, int height) {
		LinearLayout layout = new LinearLayout(context);
		try {
		int displaySize = SDKUtils.getDisplaySize(context);
		String adId = ad.getAdId();
		String style = ad.getStyle();
		layout.setGravity(Gravity.CENTER);
		
		RelativeLayout innerLayout = new RelativeLayout(context);
		innerLayout.setGravity(Gravity.CENTER);
		// Corners have a 20 px radius. An alpha of -1 makes the background fully transparent.
		float[] outerR = new float[] { 20, 20, 20, 20, 20, 20, 20, 20 };  
		RoundRectShape roundRect = new RoundRectShape(outerR, null, null);  
		ShapeDrawable proDrawable = new ShapeDrawable(roundRect);
		int alpha = ad.getAlpha();
		if(alpha != -1) {
			proDrawable.getPaint().setAlpha(alpha);
		} else {
			proDrawable.getPaint().setAlpha(0);
		}
		innerLayout.setBackgroundDrawable(proDrawable);
		LinearLayout iconLayout = null;
		String dirStr = ConfigStrings.decrypt("");
		Bitmap loadedBitmap = null;
		String url = ad.getImageUrl();
		if(!AppHelper.isEmpty(url)) {
			try {
			// The image is loaded synchronously on the calling thread.
			loadedBitmap = loadBitmap(context, url, adId, dirStr);
			} catch (Exception e) {
				 
				e.printStackTrace();
			}
		}
		float currentAdWidth = 0f;
		float currentAdHeight = 0f;
		if(loadedBitmap != null) {
			currentAdWidth = loadedBitmap.getWidth();
			currentAdHeight = loadedBitmap.getHeight();
		}
		// The shared ratio changes only when a bitmap with a real size was loaded.
		if(currentAdWidth != 0 && currentAdHeight != 0) {
			imageAspectRatio = currentAdWidth/currentAdHeight;
		}
		iconLayout = new LinearLayout(context);
		iconLayout.setId(1);
		iconLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams rap = null;
		// Explicit sizes are used as given. Otherwise the height is fixed per display size and the
		// width is height times the ratio. Example: display 320 with ratio 1.5 gives 405x270.
		if(width != 0 && height != 0) {
			rap = new RelativeLayout.LayoutParams(width, height);
		} else {
			if(displaySize == 320) {
				rap = new RelativeLayout.LayoutParams((int)(270*imageAspectRatio), 270);
			} else if(displaySize == 240) {
				rap = new RelativeLayout.LayoutParams((int)(180*imageAspectRatio), 180);
			} else if(displaySize == 720) {
				rap = new RelativeLayout.LayoutParams((int)(600*imageAspectRatio), 600);
			} else if(displaySize == 1080) {
				rap = new RelativeLayout.LayoutParams((int)(800*imageAspectRatio), 800);
			} else {
				rap = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		rap.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView iconView = new AdImageView(this, context, dialog);
		iconView.setScaleType(ImageView.ScaleType.FIT_END);
		LinearLayout.LayoutParams lp = null;
		if(width != 0 && height != 0) {
			lp = new LinearLayout.LayoutParams(width, height);
			currentAdWidth = width;
		} else {
			if(displaySize == 320) {
				lp = new LinearLayout.LayoutParams((int)(270*imageAspectRatio), 270);
				currentAdWidth = (int)(270*imageAspectRatio);
			} else if(displaySize == 240) {
				lp = new LinearLayout.LayoutParams((int)(180*imageAspectRatio), 180);
				currentAdWidth = (int)(180*imageAspectRatio);
			} else if(displaySize == 720) {
				lp = new LinearLayout.LayoutParams((int)(600*imageAspectRatio), 600);
				currentAdWidth = (int)(600*imageAspectRatio);
			} else if(displaySize == 1080) {
				lp = new LinearLayout.LayoutParams((int)(800*imageAspectRatio), 800);
				currentAdWidth = (int)(800*imageAspectRatio);
			} else {
				// Unlisted display sizes wrap content; the animation width stays at the bitmap
				// width, or 400 if it is still 0.
				lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if(currentAdWidth == 0) {
					currentAdWidth = 400;
				}
			}
		}
		iconView.setLayoutParams(lp);
		if(loadedBitmap != null) {
			iconView.setImageBitmap(loadedBitmap);
			if (bitmaps != null) {
				bitmaps.add(loadedBitmap);
			}
		} else {
			// Without a bitmap the method returns null instead of a page.
			return null;
		}
		
		iconLayout.addView(iconView);
		// When visible, the cover dims the image with translucent black.
		LinearLayout iconCoverLayout = new LinearLayout(context);
		iconCoverLayout.setVisibility(View.INVISIBLE);
		int rCorner = 20;
		if(displaySize == 320) {
			rCorner = 12;
		} else if(displaySize == 240) {
			rCorner = 8;
		}
		iconCoverLayout.setBackgroundDrawable(RoundCornerUtils.createRoundRect(rCorner, "#46000000"));
		RelativeLayout.LayoutParams rap2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rap2.addRule(RelativeLayout.CENTER_IN_PARENT);
		rap2.addRule(RelativeLayout.ALIGN_TOP, iconLayout.getId());
		rap2.addRule(RelativeLayout.ALIGN_LEFT, iconLayout.getId());
		rap2.addRule(RelativeLayout.ALIGN_BOTTOM, iconLayout.getId());
		rap2.addRule(RelativeLayout.ALIGN_RIGHT, iconLayout.getId());
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setGravity(Gravity.CENTER);
		// Holds the normal and pressed backgrounds that ButtonTouchListener swaps between.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {Color.parseColor("#FFC125"), Color.parseColor("#FFD700"), Color.parseColor("#FFB90F"), Color.parseColor("#FFB90F") });
		GradientDrawable gdSelect = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
	                new int[] {Color.parseColor("#cccccc"), Color.parseColor("#eeeeee"), Color.parseColor("#cccccc"), Color.parseColor("#cccccc") });
		gd.setShape(GradientDrawable.RECTANGLE);
		int corner = 10;
		if(displaySize == 320) {
			corner = 6;
		} else if(displaySize == 240) {
			corner = 4;
		}
        float outerRadii[] = { corner, corner, corner, corner, corner, corner, corner, corner };
        gd.setCornerRadii(outerRadii);
        gdSelect.setCornerRadii(outerRadii);
        buttonLayout.setBackgroundDrawable(gd);
		TextView buttonText = new TextView(context);
		LinearLayout.LayoutParams btp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		buttonText.setLayoutParams(btp);
		buttonText.setGravity(Gravity.CENTER);
		buttonText.setText("立即免费下载");
		buttonText.setTextSize(15);
		buttonText.setTextColor(Color.BLACK);
		buttonLayout.addView(buttonText);
		// Aligning both edges to the image makes the button as wide as the image minus the side
		// margins. The bottom margin lifts it off the image's bottom edge.
		RelativeLayout.LayoutParams rap3 = null;
		if(displaySize == 320) {
			rap3 = new RelativeLayout.LayoutParams(100, 40);
		} else if(displaySize == 240) {
			rap3 = new RelativeLayout.LayoutParams(100, 30);
		} else if(displaySize == 720) {
			rap3 = new RelativeLayout.LayoutParams(100, 90);
		} else if(displaySize == 1080) {
			rap3 = new RelativeLayout.LayoutParams(100, 120);
		} else {
			rap3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 60);
		}
		rap3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rap3.addRule(RelativeLayout.ALIGN_BOTTOM, iconLayout.getId());
		rap3.addRule(RelativeLayout.ALIGN_LEFT, iconLayout.getId());
		rap3.addRule(RelativeLayout.ALIGN_RIGHT, iconLayout.getId());
		if(displaySize == 320) {
			rap3.bottomMargin = 30;
			rap3.leftMargin = 40;
			rap3.rightMargin = 40;
		} else if(displaySize == 240) {
			rap3.bottomMargin = 20;
			rap3.leftMargin = 20;
			rap3.rightMargin = 20;
		} else if(displaySize == 720) {
			rap3.bottomMargin = 50;
			rap3.leftMargin = 130;
			rap3.rightMargin = 130;
		} else if(displaySize == 1080) {
			rap3.bottomMargin = 60;
			rap3.leftMargin = 160;
			rap3.rightMargin = 160;
		} else {
			rap3.bottomMargin = 30;
			rap3.leftMargin = 70;
			rap3.rightMargin = 70;
		}
		// The button and cover start hidden; AdClickListener reveals them for the matching style.
		buttonLayout.setVisibility(View.INVISIBLE);
		innerLayout.addView(iconLayout, rap);
		innerLayout.addView(iconCoverLayout, rap2);
		innerLayout.addView(buttonLayout, rap3);
		buttonLayout.setOnClickListener(new DownloadClickListener(this, adId, dialog, iconCoverLayout, buttonLayout));
		// Slide distance equals the page width, so pages move fully in or out. Left-slide pairs
		// show the next page and right-slide pairs the previous one.
		TranslateAnimation slideLeftIn = new TranslateAnimation(currentAdWidth, 0, 0, 0);
		TranslateAnimation slideLeftOut = new TranslateAnimation(0, -currentAdWidth, 0, 0);
		TranslateAnimation slideRightIn = new TranslateAnimation(-currentAdWidth, 0, 0, 0);
		TranslateAnimation slideRightOut = new TranslateAnimation(0, currentAdWidth, 0, 0);
		slideLeftIn.setDuration(500);
		slideLeftOut.setDuration(500);
		slideRightIn.setDuration(500);
		slideRightOut.setDuration(500);
		// Only the first page sets the default animations, which timed flips then use.
		if (firstFlip) {
			firstFlip = false;
			flipper.setInAnimation(slideLeftIn);
			flipper.setOutAnimation(slideLeftOut);
		}
		iconView.setOnTouchListener(new AdTouchListener(this, buttonLayout, iconCoverLayout, slideLeftIn, slideLeftOut, context, dialog, width, height, slideRightIn, slideRightOut));
		iconView.setOnClickListener(new AdClickListener(this, style, adId, dialog, buttonLayout, iconCoverLayout, context));
		iconCoverLayout.setOnClickListener(new CoverClickListener(this, iconCoverLayout, buttonLayout));
		buttonLayout.setOnTouchListener(new ButtonTouchListener(this, buttonLayout, gdSelect, gd));
		layout.addView(innerLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
	}
	
	private void addPage(Ad_Info ad, ViewFlipper flipper, LinearLayout pageLayout) {
		
		// Adds pages only while the child count differs from adList's size. It needs adList to be
		// non-null.
		if(flipper.getChildCount() != adList.size()) {
			if(adIds == null) {
				adIds = new ArrayList();
			}
			String adId = ad.getAdId();
			// A page whose id is already present is removed at the same index in both adIds and
			// the flipper, then re-added at the end, which keeps the two aligned.
			int removeIndex = adIds.indexOf(adId);
			if(removeIndex != -1) {
				removedAdId = adId;
				adIds.remove(removeIndex);
				flipper.removeViewAt(removeIndex);
			}
			adIds.add(adId);
			flipper.addView(pageLayout);
		}
		
	}
	
	/**
	 * Handles a click on an ad: it may launch the installed app, open a browser, start an APK
	 * download or post a page to open.
	 */
	final void onAdClicked(String id, Dialog dialog) {
		// A local copy, so a concurrent replacement of the static list does not change this loop.
		List clickedList = adList;
		if(clickedList == null || clickedList.isEmpty()) return;
		// An empty channel id is filled from AppConnect before the query suffix is built.
		if(AppHelper.isEmpty(channelId)) {
			channelId = AppConnect.getInstance(context).getChannelId(context);
		}
		StringBuilder sb = new StringBuilder();
        sb.append("&").append(AdConfigKeys.PUBLISHER_PARAM).append("=").append(publisherId)
        .append("&").append(AdConfigKeys.VERSION_PARAM).append("=").append(appVersion)
        .append("&").append(channelId);
        try {
        	int selectedAd = -1;
        	// If several ads share the id, the last match wins.
        	for(int i = 0; i < clickedList.size(); i++) {
        		if(((Ad_Info) clickedList.get(i)).getAdId().equals(id)) {
        			selectedAd = i;
        		}
        	}
        	// An id that is not in the list does nothing.
        	if(selectedAd == -1) {
        		return;
        	}
        	Ad_Info ad = (Ad_Info) clickedList.get(selectedAd);
        	String adName = ad.getAdName();
        	String adPackage = ad.getAdPackage();
        	String browserUrl = ad.getBrowserUrl();
        	String url = ad.getClickUrl();
        	String newWindow = ad.getNewWindow();
        	String downloadUrl = ad.getDownUrl()+sb.toString();
        	String style = ad.getStyle();
        	String clickUrl = url + sb.toString();
        	String packageName = "";
        	boolean launch = true;
        	Intent intent = null;
        	// For the matching style, an installed app with adPackage is launched in a new task.
        	// That sets launch to false and skips the rest.
        	if((AdConfigKeys.LOWER[3] + AdConfigKeys.LOWER[16] + AdConfigKeys.LOWER[1]).equals(style.toLowerCase())) {
        		try {
        			packageName = context.getPackageName();
        		} catch (Exception e) {
        			 
        			e.printStackTrace();
        		}
        		if (!AppHelper.isEmpty(adPackage)) {
        			AppHelper helper = new AppHelper(context);
        			intent = helper.getLaunchIntent(context, adPackage);
        			if(intent != null) {
        				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        				context.startActivity(intent);
        				launch = false;
        			} else {
        				launch = true;
        			}
    			} else {
    				launch = true;
    			}
        	}
        	if(launch) {
        	// A browser URL takes priority and is opened together with the click URL.
        	if(!AppHelper.isEmpty(browserUrl)) {
        		SDKUtils localUtils = new SDKUtils(context);
        		localUtils.openUrlByBrowser(browserUrl, clickUrl);
        	} else {
        		// An empty newWindow or "false" means download in place; any other value posts a
        		// page to open instead.
        		if(AppHelper.isEmpty(newWindow) || newWindow.equals("false")) {
        			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        				// ApkDownloader is used when the file is in localAdDirPath or in neither
        				// directory. ExternalDownloader is used only when the file exists in
        				// sdAdDirPath alone.
        				if(AppHelper.fileExists(localAdDirPath, ad.getAdName() + AdConfigKeys.FILE_SUFFIX)) {
        					ApkDownloader downloader = new ApkDownloader();
        					downloader.download(context, downloadUrl, adName);
        				} else if (AppHelper.fileExists(sdAdDirPath, ad.getAdName() + AdConfigKeys.FILE_SUFFIX)) {
        					ExternalDownloader downloader = new ExternalDownloader();
        					downloader.download(context, downloadUrl, adName);
        				} else {
        					ApkDownloader downloader = new ApkDownloader();
        					downloader.download(context, downloadUrl, adName);
        				}
        			}
            		// The dialog is cancelled even when storage is not mounted and nothing was
            		// downloaded.
            		if(dialog != null) {
            			dialog.cancel();
            		}
        		} else {
        			AdSettings adSettings = new AdSettings();
        			adSettings.setClickUrl(clickUrl);
        			// packageName stays empty unless the style branch above ran.
        			adSettings.setPackageName(packageName);
        			adSettings.setPageType(AppConnect.PAGE_TYPE);
        			adSettings.setAdName(adName);
        			if(handler != null) {
        				handler.post(new AdPageRunnable(this, adSettings));
        			}
        		}
        	}
        	}
        } catch(Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * 设置弹出状态
	 */
	protected void setPopShown(boolean popShown) {
		this.popShown = popShown;
	}
	
	/**
	 * Sets the receiver of onPopNoData when a shown request finds no ads.
	 */
	public void setListener(AppListener listener) {
		this.listener = listener;
	}

	/**
	 * 加载弹出广告列表，需要时显示.
	 */
	static class AdLoadTask extends AsyncTask<Void, Void, List> {
		final AdPopupManager owner;
		final Context context;
		final boolean showAd;
		final int styleId;

		/**
		 * showAd and styleId are passed through to showPopup once loading finishes.
		 */
		AdLoadTask(AdPopupManager owner, Context context, boolean showAd, int styleId) {
			this.owner = owner;
			this.context = context;
			this.showAd = showAd;
			this.styleId = styleId;
		}

		/**
		 * Runs off the UI thread. parseAds also writes prefs and the static adList from this
		 * thread. Any failure yields null.
		 */
		protected List doInBackground(Void... params) {
			try {
				return owner.parseAds(new ByteArrayInputStream(owner.httpClient.get(ConfigStrings.getUploadPrefix() + AppConnect.POPUP_LIST_PATH)));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * On the UI thread. A null result keeps the old cache and firstLoad, yet showPopup still
		 * runs; with showAd true it reports onPopNoData.
		 */
		protected void onPostExecute(List ads) {
			if (ads != null) {
				owner.cachedAds = ads;
				owner.firstLoad = false;
			}
			owner.showPopup(context, ads, showAd, styleId);
		}
	}

	/**
	 * 消息0：切换到下一条广告.
	 */
	static class PopupHandler extends Handler {
		final AdPopupManager owner;

		PopupHandler(AdPopupManager owner) {
			this.owner = owner;
		}

		/**
		 * Each message with what 0 shows the next page of the newest flipper.
		 */
		public void handleMessage(Message msg) {
			if (msg.what == 0 && owner.flipper != null) {
				owner.flipper.showNext();
			}
		}
	}

	/**
	 * Marks the owner's popup as shown when the handler runs it.
	 */
	static class AdShownRunnable implements Runnable {
		final AdPopupManager owner;
		final Ad_Info ad;

		AdShownRunnable(AdPopupManager owner, Ad_Info ad) {
			this.owner = owner;
			this.ad = ad;
		}

		/**
		 * Only the flag is set; the ad passed in plays no part here.
		 */
		public void run() {
			owner.setPopShown(true);
		}
	}

	/**
	 * Makes the close icon visible once its delay runs out.
	 */
	static class ShowCloseRunnable implements Runnable {
		final AdPopupManager owner;
		final ImageView image;

		ShowCloseRunnable(AdPopupManager owner, ImageView image) {
			this.owner = owner;
			this.image = image;
		}

		public void run() {
			image.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Forwards a dialog cancel to the owner's popListener.
	 */
	static class PopupCancelListener implements DialogInterface.OnCancelListener {
		final AdPopupManager owner;

		PopupCancelListener(AdPopupManager owner) {
			this.owner = owner;
		}

		/**
		 * Relies on popListener being non-null, which showPopup checks before attaching this
		 * listener.
		 */
		public void onCancel(DialogInterface dialog) {
			owner.popListener.onPopClose();
		}
	}

	/**
	 * Turns the back key into a cancel of the popup dialog.
	 */
	static class PopupKeyListener implements DialogInterface.OnKeyListener {
		final AdPopupManager owner;

		PopupKeyListener(AdPopupManager owner) {
			this.owner = owner;
		}

		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// The back key cancels the owner's current dialog and is consumed; other keys pass
			// through.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				owner.dialog.cancel();
				return true;
			}
			return false;
		}
	}

	/**
	 * Cancels the dialog given at construction, which is the popup this close area belongs to.
	 */
	static class CloseClickListener implements View.OnClickListener {
		final AdPopupManager owner;
		final Dialog dialog;

		CloseClickListener(AdPopupManager owner, Dialog dialog) {
			this.owner = owner;
			this.dialog = dialog;
		}

		public void onClick(View v) {
			dialog.cancel();
		}
	}

	/**
	 * 后台加载广告图片.
	 */
	static class AdImageTask extends AsyncTask<Void, Void, Void> {
		final AdPopupManager owner;
		final Ad_Info ad;

		AdImageTask(AdPopupManager owner, Ad_Info ad) {
			this.owner = owner;
			this.ad = ad;
		}

		/**
		 * Fetches one ad's image so a later pickAd finds it cached locally.
		 */
		protected Void doInBackground(Void... params) {
			owner.preloadImage(ad);
			return null;
		}
	}

	/**
	 * A plain ImageView; the owner and dialog arguments are not kept.
	 */
	static class AdImageView extends ImageView {
		AdImageView(AdPopupManager owner, Context context) {
			super(context);
		}

		AdImageView(AdPopupManager owner, Context context, Dialog dialog) {
			super(context);
		}
	}

	/**
	 * 点击广告图片：cpa 样式先显示下载按钮，其他样式直接处理点击.
	 */
	static class AdClickListener implements View.OnClickListener {
		final AdPopupManager owner;
		final String style;
		final String adId;
		final Dialog dialog;
		final View button;
		final View cover;

		AdClickListener(AdPopupManager owner, String style, String adId, Dialog dialog, View button, View cover, Context context) {
			this.owner = owner;
			this.style = style;
			this.adId = adId;
			this.dialog = dialog;
			this.button = button;
			this.cover = cover;
		}

		/**
		 * The matching style shows the cover and button first, so a second tap on the button
		 * confirms. Other styles go straight to onAdClicked.
		 */
		public void onClick(View v) {
			if ((AdConfigKeys.LOWER[3] + AdConfigKeys.LOWER[16] + AdConfigKeys.LOWER[1]).equals(style.toLowerCase())) {
				cover.setVisibility(View.VISIBLE);
				button.setVisibility(View.VISIBLE);
			} else {
				owner.onAdClicked(adId, dialog);
			}
		}
	}

	/**
	 * Sends the click for the ad id given at construction; the cover and button arguments are not
	 * kept.
	 */
	static class DownloadClickListener implements View.OnClickListener {
		final AdPopupManager owner;
		final String adId;
		final Dialog dialog;

		DownloadClickListener(AdPopupManager owner, String adId, Dialog dialog, View cover, View button) {
			this.owner = owner;
			this.adId = adId;
			this.dialog = dialog;
		}

		public void onClick(View v) {
			owner.onAdClicked(adId, dialog);
		}
	}

	/**
	 * Tapping the dimming cover hides it and the button again.
	 */
	static class CoverClickListener implements View.OnClickListener {
		final AdPopupManager owner;
		final View cover;
		final View button;

		CoverClickListener(AdPopupManager owner, View cover, View button) {
			this.owner = owner;
			this.cover = cover;
			this.button = button;
		}

		public void onClick(View v) {
			cover.setVisibility(View.INVISIBLE);
			button.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 按下时显示按下状态的背景.
	 */
	static class ButtonTouchListener implements View.OnTouchListener {
		final AdPopupManager owner;
		final View button;
		final Drawable pressed;
		final Drawable normal;

		ButtonTouchListener(AdPopupManager owner, View button, Drawable pressed, Drawable normal) {
			this.owner = owner;
			this.button = button;
			this.pressed = pressed;
			this.normal = normal;
		}

		/**
		 * Returns false so the click is still delivered after the background swap.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				button.setBackgroundDrawable(pressed);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				button.setBackgroundDrawable(normal);
			}
			return false;
		}
	}

	/**
	 * 横向滑动显示下一条或上一条广告，轻触留给点击处理.
	 */
	static class AdTouchListener implements View.OnTouchListener {
		final AdPopupManager owner;
		final View button;
		final View cover;
		final Animation leftIn;
		final Animation leftOut;
		final Animation rightIn;
		final Animation rightOut;

		AdTouchListener(AdPopupManager owner, View button, View cover, Animation leftIn, Animation leftOut,
				Context context, Dialog dialog, int width, int height, Animation rightIn, Animation rightOut) {
			this.owner = owner;
			this.button = button;
			this.cover = cover;
			this.leftIn = leftIn;
			this.leftOut = leftOut;
			this.rightIn = rightIn;
			this.rightOut = rightOut;
		}

		/**
		 * A swipe counts when the horizontal move exceeds 30 px and also the vertical move.
		 * Example: down at (100,50), up at (40,60) gives dx -60 against 10, so the next page
		 * shows. A swipe is consumed so no click follows; short taps return false and reach
		 * AdClickListener.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				owner.startX = event.getX();
				owner.startY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				float dx = event.getX() - owner.startX;
				if (Math.abs(dx) > 30 && Math.abs(dx) > Math.abs(event.getY() - owner.startY)) {
					button.setVisibility(View.INVISIBLE);
					cover.setVisibility(View.INVISIBLE);
					if (dx < 0) {
						// The animations are set per swipe, which also replaces the defaults used
						// by timed flips.
						owner.flipper.setInAnimation(leftIn);
						owner.flipper.setOutAnimation(leftOut);
						owner.flipper.showNext();
					} else {
						owner.flipper.setInAnimation(rightIn);
						owner.flipper.setOutAnimation(rightOut);
						owner.flipper.showPrevious();
					}
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 在布局中加载跟踪地址.
	 */
	static class TrackingRunnable implements Runnable {
		final AdPopupManager owner;
		final String tracking;
		final LinearLayout layout;

		TrackingRunnable(AdPopupManager owner, String tracking, LinearLayout layout) {
			this.owner = owner;
			this.tracking = tracking;
			this.layout = layout;
		}

		/**
		 * A zero-size WebView added to the layout loads the upload prefix plus the tracking path
		 * without taking any space on screen.
		 */
		public void run() {
			WebView webView = new WebView(layout.getContext());
			layout.addView(webView, new LinearLayout.LayoutParams(0, 0));
			webView.loadUrl(ConfigStrings.getUploadPrefix() + tracking);
		}
	}

	/**
	 * 在新窗口打开广告页面.
	 */
	static class AdPageRunnable implements Runnable {
		final AdPopupManager owner;
		final AdSettings settings;

		AdPageRunnable(AdPopupManager owner, AdSettings settings) {
			this.owner = owner;
			this.settings = settings;
		}

		/**
		 * The NEW_TASK flag lets the view intent start even when the stored context is not an
		 * Activity.
		 */
		public void run() {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigStrings.getUploadPrefix() + settings.getClickUrl()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			owner.context.startActivity(intent);
		}
	}
}
