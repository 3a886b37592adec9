/*
 * Downloads an app file on a background thread into external storage, naming it after the given
 * name plus the .apk suffix. It then asks the system to open the file with the package installer.
 * A file already present is reused without a new download.
 */
package com.syberex.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 在后台下载应用文件到广告目录，然后交给安装程序打开.
 */
public class ApkDownloader {

	public void download(final Context context, final String url, final String name) {
		new Thread() {
			public void run() {
				try {
					File file = new File(Environment.getExternalStorageDirectory().toString()
							+ ConfigStrings.decrypt(""), name + AdConfigKeys.FILE_SUFFIX);
					if (!file.exists()) {
						byte[] data = new HttpClient().get(ConfigStrings.getUploadPrefix() + url);
						file.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
