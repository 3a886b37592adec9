/*
 * Fades a view from fully transparent to fully opaque over 500 milliseconds, starting at once.
 */
package com.syberex.tools;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 横幅广告的入场动画.
 */
class AnimationType {
	void startMiniAdAnimation(int type, View view) {
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(500);
		view.startAnimation(animation);
	}
}
