package com.syberex.tools;

/**
 * Runnable that refreshes the ad view.
 */
class AdRefreshTask implements Runnable
{
	final AdBanner owner;
	
	AdRefreshTask(AdBanner owner)
	{
		this.owner = owner;
	}
	public void run()
	{
		owner.showAdView();
	}
}
