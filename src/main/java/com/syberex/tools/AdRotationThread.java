package com.syberex.tools;

import android.app.Activity;

/**
 * Thread to handle rotating and displaying ads.
 */
class AdRotationThread extends Thread
{
	final AdBanner owner;
	
	AdRotationThread(AdBanner owner)
	{
		super();
		this.owner = owner;
	}
	
	public void run()
	{
		try
		{
			while (owner.running)
			{
				if(AppConnect.needInitAdInfo)
					AppConnect.getInstance(owner.context).initAdInfo();
				
				if(AppConnect.adInfoList!= null && !AppConnect.adInfoList.isEmpty() && ((Activity) owner.context).hasWindowFocus())
				{
					owner.rotationIndex++;
					if (owner.rotationIndex >= AdBanner.adCount)
					{
						//Reset to beginning.
						owner.rotationIndex = 0;
						AdBanner.adCount = AppConnect.adInfoList.size();
					}					
					owner.showAd(owner.rotationIndex);
				}
				
				if(AdBanner.adCount == 0)
		        	sleep(1000);
		        else
		        	sleep(AdBanner.refreshInterval * 1000);
				
				if (((Activity) owner.context).isFinishing() ) {
					owner.running = false;
		        }
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
}
