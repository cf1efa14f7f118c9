// AdMob stand-in: loads at once; shown, a plain dialog that says it is an ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd
{
	private FullScreenContentCallback callback;
	
	
	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback)
	{
		// Ignores the unit id and request and reports a loaded ad at once; AdMob loads
		// asynchronously and can fail.
		loadCallback.onAdLoaded(new InterstitialAd());
	}
	
	
	public void setFullScreenContentCallback(FullScreenContentCallback callback)
	{
		this.callback = callback;
	}
	
	
	public void show(final Activity activity)
	{
		new AlertDialog.Builder(activity).setTitle("AD").setMessage("전면 광고").setPositiveButton("닫기", null)
		.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				callback.onAdDismissedFullScreenContent();
			}
		}).show();
		callback.onAdShowedFullScreenContent();
	}
}
