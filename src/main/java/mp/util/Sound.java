/*
 * Calls the Naver TTS endpoint with a form-encoded speaker and text and returns the MP3 bytes, or
 * saves them to a file. TTS_NAVER and naverSpeakFileSave both fetch through naverTTS.
 */
package mp.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Sound
{
	public static byte[] naverTTS(String text, String voice) throws IOException
	{
		HttpURLConnection con = (HttpURLConnection) new URL(IConstants.TTS_URL).openConnection();
		con.setRequestProperty("X-NCP-APIGW-API-KEY-ID", IConstants.NAVER_CLIENT_ID);
		con.setRequestProperty("X-NCP-APIGW-API-KEY", IConstants.NAVER_CLIENT_SECRET);
		con.setDoOutput(true);
		con.getOutputStream().write(("speaker=" + URLEncoder.encode(voice, "UTF-8") + "&text=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
		return MyUtil.read(con);
	}
	
	
	public static void naverSpeakFileSave(String text, String fileName, String voice) throws IOException
	{
		byte[] mp3 = naverTTS(text, voice);
		// Files go under EnglishSpeak in external storage, e.g. fileName hello becomes
		// EnglishSpeak/hello.mp3; the mkdirs result is ignored, so a folder that cannot be made
		// shows up as an IOException from write.
		File dir = new File(Environment.getExternalStorageDirectory(), "EnglishSpeak");
		dir.mkdirs();
		write(new File(dir, fileName + ".mp3"), mp3);
	}
	
	
	public static void write(File file, byte[] data) throws IOException
	{
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}
}
