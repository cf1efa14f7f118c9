/*
 * Fetches speech for a text from the TTS service into one app-private file, tts.mp3, and plays
 * that file. getTTS and play share nothing but that file and a single static MediaPlayer.
 */
package mp.speaken;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

import mp.util.Sound;

public class TTS_NAVER
{
	private static MediaPlayer player;
	
	
	public static void getTTS(String text, String voice, Context context)
	{
		File file = file(context);
		// The old file goes first, so a fetch that throws leaves no file, and play then returns
		// without playing stale audio.
		file.delete();
		try
		{
			Sound.write(file, Sound.naverTTS(text, voice));
		}
		catch (IOException e)
		{
		}
	}
	
	
	public static void play(Context context)
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
		File file = file(context);
		if (!file.exists())
		{
			return;
		}
		try
		{
			player = new MediaPlayer();
			player.setDataSource(file.getPath());
			player.prepare();
			player.start();
		}
		catch (IOException e)
		{
		}
	}
	
	
	private static File file(Context context)
	{
		return new File(context.getFilesDir(), "tts.mp3");
	}
}
