package com.syberex.tools;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class AdTouchListener implements View.OnTouchListener
{
	final AdTouchBinder owner;

	AdTouchListener(AdTouchBinder owner)
	{
		this.owner = owner;
	}

	public boolean onTouch(View view, MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				//Changes the text color for 'touched' value
				owner.owner.adLabel.setTextColor(Color.argb(0xFF, 180, 180, 180));
				break;
			case MotionEvent.ACTION_CANCEL:
				owner.owner.adLabel.setTextColor(owner.owner.textColor);
				break;
			case MotionEvent.ACTION_UP:
				owner.owner.adLabel.setTextColor(owner.owner.textColor);
				break;
		}
		return false;
	}
}
