/*
 * Wraps one context for the library's local files, network check, screen width and browser
 * opening. Files are addressed by name and directory. localFile puts them under external storage
 * when it is mounted, and otherwise in the app's private files, where the directory is dropped.
 * The same pair can therefore point at different files if the storage state changes. The load
 * methods return null or an empty string for a missing file instead of throwing, which
 * AppConnect.loadBitmap uses to decide whether to download.
 */
package com.syberex.tools;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地文件、网络状态与屏幕信息.
 */
public class SDKUtils {
	private final Context context;

	public SDKUtils(Context context) {
		this.context = context;
	}

	/**
	 * 目录 dir 中的文件 name：外部存储可用时在外部存储下，否则为应用自身的文件.
	 */
	File localFile(String name, String dir) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return new File(Environment.getExternalStorageDirectory().toString() + dir + "/" + name);
		}
		return context.getFileStreamPath(name);
	}

	public InputStream loadStreamFromLocal(String name, String dir) {
		try {
			File file = localFile(name, dir);
			// A file removed between the check and the open throws FileNotFoundException, an
			// IOException, and so also gives null.
			return file.exists() ? new FileInputStream(file) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public String loadStringFromLocal(String name, String dir) throws IOException {
		InputStream in = loadStreamFromLocal(name, dir);
		// A missing file reads as "", the same as an empty one.
		return in == null ? "" : new String(HttpClient.readStream(in), "UTF-8");
	}

	public void saveDataToLocal(String data, String name, String dir, boolean append) throws IOException {
		saveBytesToLocal(data.getBytes("UTF-8"), name, dir, append);
	}

	void saveBytesToLocal(byte[] data, String name, String dir, boolean append) throws IOException {
		File file = localFile(name, dir);
		// Parent directories are created first; in private storage the parent is the files
		// directory itself.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file, append);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * Deletes depth first, since a directory that isn't empty can't be deleted. For a plain file
	 * listFiles is null, so only the file itself goes.
	 */
	public void deleteLocalFiles(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteLocalFiles(child);
			}
		}
		file.delete();
	}

	/**
	 * Wi-Fi 是否已连接.
	 */
	public boolean getWifiTypes() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * 横幅广告宽度：屏幕宽度.
	 */
	public int initAdWidth() {
		return getDisplaySize(context);
	}

	/**
	 * 屏幕宽度（像素）.
	 */
	public static int getDisplaySize(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 用浏览器打开 browserUrl，并在后台请求 clickUrl 以记录点击.
	 */
	public void openUrlByBrowser(String browserUrl, final String clickUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// The click is recorded on its own thread after the browser starts; a failure there is
		// only printed and doesn't affect the page.
		new Thread() {
			public void run() {
				try {
					new HttpClient().get(ConfigStrings.getUploadPrefix() + clickUrl);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
