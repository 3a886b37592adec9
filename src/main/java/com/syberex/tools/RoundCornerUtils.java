/*
 * Builds a filled rounded-rectangle drawable. The color goes through Color.parseColor, so a string
 * like "#333333" is expected, and a bad one throws.
 */
package com.syberex.tools;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 圆角矩形背景.
 */
class RoundCornerUtils {
	static Drawable createRoundRect(int radius, String color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(radius);
		drawable.setColor(Color.parseColor(color));
		return drawable;
	}
}
