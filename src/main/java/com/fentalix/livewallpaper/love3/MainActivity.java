/*
 * Installs the crash handler, tagged with the package name, and then builds a vertical layout
 * whose only child is an empty strip. A banner with refresh interval 5 fills that strip, and the
 * shared AppConnect is asked for a popup ad.
 */
package com.fentalix.livewallpaper.love3;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.syberex.tools.AdBanner;
import com.syberex.tools.AppConnect;
import com.syberex.tools.AppListener;
import com.syberex.tools.CrashHandler;
import com.syberex.tools.HttpClient;

/**
 * 应用的入口：安装异常捕获器，显示横幅广告并请求弹出广告.
 */
public class MainActivity extends Activity {
	LinearLayout adLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler.getInstance(this, new HttpClient(), getPackageName()).init();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		adLayout = new LinearLayout(this);
		layout.addView(adLayout);
		setContentView(layout);
		new AdBanner(this, adLayout).setRefreshInterval(5);
		// Both callbacks are empty, so the activity goes on the same way whether the popup closes
		// or never comes.
		AppConnect.getInstance(this).showPopAd(this, new AppListener() {
			public void onPopNoData() {
			}

			public void onPopClose() {
			}
		});
	}
}
