/*
 * Holds one ad-settings record read from a JSON object. The constructor copies seven string fields
 * and the getters expose them; being Serializable, the record can be passed as an Intent extra, as
 * the tests read it under the name Ad.
 */
package mp.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Ad implements Serializable
{
	private String version;
	private String adType;
	private String adTypeFull;
	private String admobBannerAdFlag;
	private String admobMidAdFlag;
	private String admobFullAdFlag;
	private String introFlag;
	
	
	/**
	 * Each key is read with getString, so a missing key throws JSONException and no partly filled
	 * Ad exists; MyUtil.getAd turns that exception into null.
	 */
	public Ad(JSONObject json) throws JSONException
	{
		version = json.getString("version");
		adType = json.getString("adType");
		adTypeFull = json.getString("adTypeFull");
		admobBannerAdFlag = json.getString("admobBannerAdFlag");
		admobMidAdFlag = json.getString("admobMidAdFlag");
		admobFullAdFlag = json.getString("admobFullAdFlag");
		introFlag = json.getString("introFlag");
	}
	
	
	public String getVersion()
	{
		return version;
	}
	
	
	public String getAdType()
	{
		return adType;
	}
	
	
	public String getAdTypeFull()
	{
		return adTypeFull;
	}
	
	
	public String getAdmobBannerAdFlag()
	{
		return admobBannerAdFlag;
	}
	
	
	public String getAdmobMidAdFlag()
	{
		return admobMidAdFlag;
	}
	
	
	public String getAdmobFullAdFlag()
	{
		return admobFullAdFlag;
	}
	
	
	public String getIntroFlag()
	{
		return introFlag;
	}
}
