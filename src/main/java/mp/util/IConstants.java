/*
 * Shared settings: package and publisher names for store links, the server base URL, ad unit keys,
 * and the TTS endpoint (overridable by the tts.url system property) with its credentials.
 */
package mp.util;

public interface IConstants
{
	String PACKAGE_NAME = "mp.speaken";
	String PUBLISHER = "mp";
	String WAS_URL = "http://127.0.0.1:18207/";
	String ADMOB_BANNER_KEY = "ca-app-pub-3940256099942544/6300978111";
	String ADMOB_MID_KEY = "ca-app-pub-3940256099942544/6300978111";
	String ADMOB_FULL_KEY = "ca-app-pub-3940256099942544/1033173712";
	String TTS_URL = System.getProperty("tts.url", "https://naveropenapi.apigw.ntruss.com/voice/v1/tts");
	String NAVER_CLIENT_ID = "";
	String NAVER_CLIENT_SECRET = "";
}
