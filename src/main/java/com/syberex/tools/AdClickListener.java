package com.syberex.tools;

import android.content.Context;
import android.view.View;

public final class AdClickListener implements View.OnClickListener
{
	final AdBanner owner;

	int adIndex = 0;
	Context context;
	
	public AdClickListener(AdBanner owner, Context context, int index)
	{
		this.owner = owner;
		this.adIndex = index;
		this.context = context;
	}
	
	public void onClick(View v)
	{
		try
		{
			String adId = ((Ad_Info)AppConnect.adInfoList.get(this.adIndex)).getAdId();
			AppConnect.getInstance(this.context).clickAd(this.context, adId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
	}
}
