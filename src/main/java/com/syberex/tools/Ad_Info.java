/*
 * Plain holder for one ad. Text fields start as empty strings rather than null, numbers start at
 * zero, and images stay null until set. AppConnect fills the id, text, click and image addresses
 * while parsing the banner list, and it sets the icon when the ad's element closes.
 */
package com.syberex.tools;

import android.graphics.Bitmap;

/**
 * 一条广告的信息.
 */
public class Ad_Info {
	/**
	 * AppConnect.clickAd compares ids with equals on this value, so it has to stay non-null.
	 */
	private String adId = "";
	private String adText = "";
	/**
	 * Decoded by AppConnect.loadBitmap, and null when neither the cache nor the download gives an
	 * image.
	 */
	private Bitmap adIcon;
	private String adName = "";
	private String adPackage = "";
	/**
	 * A path on the server: loadBitmap puts the server address in front of it before downloading.
	 */
	private String imageUrl = "";
	/**
	 * A path, not a full address: a click opens the server address followed by this value, for
	 * example /click/b2?ad=b2.
	 */
	private String clickUrl = "";
	/**
	 * A full address opened as it stands; the popup test expects a click to go through the ad's
	 * server page when this is emptied.
	 */
	private String browserUrl = "";
	private String tracking = "";
	private String downUrl = "";
	private String style = "";
	private String newWindow = "";
	private int closeDelay;
	private int adSize;
	private int order;
	private Bitmap closeBitmap;
	private int alpha;
	private int flipInterval;

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAdText() {
		return adText;
	}

	public void setAdText(String adText) {
		this.adText = adText;
	}

	public Bitmap getAdIcon() {
		return adIcon;
	}

	public void setAdIcon(Bitmap adIcon) {
		this.adIcon = adIcon;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getAdPackage() {
		return adPackage;
	}

	public void setAdPackage(String adPackage) {
		this.adPackage = adPackage;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getBrowserUrl() {
		return browserUrl;
	}

	public void setBrowserUrl(String browserUrl) {
		this.browserUrl = browserUrl;
	}

	public String getTracking() {
		return tracking;
	}

	public void setTracking(String tracking) {
		this.tracking = tracking;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getNewWindow() {
		return newWindow;
	}

	public void setNewWindow(String newWindow) {
		this.newWindow = newWindow;
	}

	public int getCloseDelay() {
		return closeDelay;
	}

	public void setCloseDelay(int closeDelay) {
		this.closeDelay = closeDelay;
	}

	public void setAdSize(int adSize) {
		this.adSize = adSize;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public Bitmap getCloseBitmap() {
		return closeBitmap;
	}

	public void setCloseBitmap(Bitmap closeBitmap) {
		this.closeBitmap = closeBitmap;
	}

	public int getAlpha() {
		return alpha;
	}

	public int getFlipInterval() {
		return flipInterval;
	}
}
