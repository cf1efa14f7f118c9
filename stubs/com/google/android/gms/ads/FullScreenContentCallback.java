// AdMob stand-in: empty callbacks that the app overrides.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback
{
	public void onAdFailedToShowFullScreenContent(AdError adError)
	{
	}
	
	
	public void onAdShowedFullScreenContent()
	{
	}
	
	
	public void onAdDismissedFullScreenContent()
	{
	}
}
