/*
 * Remembers for one calendar day whether to hide the intro message. The preference holds today's
 * date plus Y or N. initIntroViewYN sets the shared static viewYn to N only when that value is
 * today's date with N, and nothing here sets it back to Y.
 */
package mp.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IntroMsg
{
	public static String viewYn = "Y";
	private SharedPreferences pref;
	
	
	public IntroMsg(Context context)
	{
		pref = context.getSharedPreferences("intro", Context.MODE_PRIVATE);
	}
	
	
	public void initIntroViewYN()
	{
		if (today("N").equals(pref.getString("viewYn", "")))
		{
			viewYn = "N";
		}
	}
	
	
	public void setViewYn_Y()
	{
		pref.edit().putString("viewYn", today("Y")).apply();
	}
	
	
	public void setViewYn_N()
	{
		pref.edit().putString("viewYn", today("N")).apply();
	}
	
	
	private String today(String yn)
	{
		return new SimpleDateFormat("yyyyMMdd").format(new Date()) + yn;
	}
}
