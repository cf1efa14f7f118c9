// AdMob stand-in: once loaded, a plain grey box of its size that says AD.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
	private AdSize size = AdSize.BANNER;
	
	
	public AdView(Context context)
	{
		super(context);
	}
	
	
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	public void setAdSize(AdSize size)
	{
		this.size = size;
	}
	
	
	/**
	 * The unit id is ignored; the real AdView keeps it and refuses loadAd without one.
	 */
	public void setAdUnitId(String adUnitId)
	{
	}
	
	
	public void loadAd(AdRequest request)
	{
		float dp = getResources().getDisplayMetrics().density;
		setWidth((int) (size.width * dp));
		setHeight((int) (size.height * dp));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText("AD");
	}
}
