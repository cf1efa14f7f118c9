/*
 * App helpers: fetching the ad settings and intro text from the server, reading an HTTP response
 * body, and building store, share and toast actions. getAd and getIntroMsg both go through was,
 * which blocks the caller until a background thread returns the body. getAd turns any failure into
 * null, and getIntroMsg turns a failed request into an empty string.
 */
package mp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class MyUtil
{
	public static Ad getAd()
	{
		try
		{
			// Any exception here, whether from a failed request's null body, malformed JSON or a
			// missing key, gives null.
			return new Ad(new JSONObject(was("ad")));
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	
	public static String getIntroMsg()
	{
		String msg = was("intro");
		return msg == null ? "" : msg;
	}
	
	
	// Android refuses network on the main thread, so the request runs on a thread of its own.
	private static String was(final String path)
	{
		// Each call starts its own thread; the URL is IConstants.WAS_URL followed by the path and
		// ?app=mp.speaken, so path ad asks for ad?app=mp.speaken.
		FutureTask<String> task = new FutureTask<String>(new Callable<String>()
		{
			public String call() throws Exception
			{
				URL url = new URL(IConstants.WAS_URL + path + "?app=" + IConstants.PACKAGE_NAME);
				return new String(read((HttpURLConnection) url.openConnection()), "UTF-8");
			}
		});
		new Thread(task).start();
		try
		{
			// get blocks until the thread ends, so the caller still waits as long as the network
			// takes; an exception thrown in call arrives wrapped and becomes null.
			return task.get();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	
	public static byte[] read(HttpURLConnection con) throws IOException
	{
		// Any status but 200, including other 2xx codes, throws, so a 400 from the TTS server
		// reaches callers as an IOException.
		if (con.getResponseCode() != 200)
		{
			throw new IOException("HTTP " + con.getResponseCode());
		}
		InputStream in = con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// read gives -1 at end of stream and 0 only for an empty buffer, so testing > 0 ends the
		// loop at end of data.
		for (int n; (n = in.read(buf)) > 0; )
		{
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
	
	
	/**
	 * True only for what Integer.parseInt accepts: an optional sign and decimal digits within int
	 * range, so 1.5, 2147483648 and null give false.
	 */
	public static boolean isNumber(String str)
	{
		try
		{
			Integer.parseInt(str);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
	
	
	public static ContextThemeWrapper getAlerTheme(Context context)
	{
		return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
	}
	
	
	public static void EXIT_APP()
	{
		// Ends the app's own process at once, without finishing its activities.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	
	public static Intent goMarket()
	{
		return view("market://details?id=" + IConstants.PACKAGE_NAME);
	}
	
	
	public static Intent goDevMarket()
	{
		return view("market://search?q=pub:" + IConstants.PUBLISHER);
	}
	
	
	public static Intent goFaceBookShare()
	{
		// Uri.encode percent-encodes the store link so it stays one query value, e.g. https:
		// becomes https%3A.
		return view("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode("https://play.google.com/store/apps/details?id=" + IConstants.PACKAGE_NAME));
	}
	
	
	private static Intent view(String uri)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}
	
	
	public static void TOAST_SHORT(Context context, String msg)
	{
		toast(context, msg, Toast.LENGTH_SHORT);
	}
	
	
	public static void TOAST_LONG(Context context, String msg)
	{
		toast(context, msg, Toast.LENGTH_LONG);
	}
	
	
	/**
	 * Posting to the main looper lets callers on any thread, such as the page's bridge thread, ask
	 * for a toast; it appears once that looper runs the post.
	 */
	private static void toast(final Context context, final String msg, final int length)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Toast.makeText(context, msg, length).show();
			}
		});
	}
}
