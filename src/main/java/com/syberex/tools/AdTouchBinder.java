package com.syberex.tools;

class AdTouchBinder implements Runnable
{
	final AdBanner owner;

	AdTouchBinder(AdBanner owner)
	{
		this.owner = owner;
	}
	
	public void run()
	{
		owner.adView.setOnTouchListener(new AdTouchListener(this));
	}
}
