/*
 * Runs the app the way the launcher would: resolves the package's launch intent, builds that
 * activity, then builds the activity it started next and lets 300 ms of main-looper time pass. It
 * prints the loaded page, whether the splash is finishing, the visible text of each dialog shown,
 * and the latest toast.
 */
package mp.speaken;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mp.stubs.StubServer;

/** The host's part: launches the app as Android would and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		StubServer.start();
		Activity main = launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("mp.speaken"));
		Activity splash = launch(shadowOf(main).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		System.out.println("page: " + shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl() + "\nsplash finished: " + splash.isFinishing());
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			System.out.println("dialog:");
			print(dialog.getWindow().getDecorView());
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}
	
	
	private static Activity launch(Intent intent) throws Exception
	{
		// The activity class comes from the intent's component, and the intent itself is passed so
		// its extras reach the activity.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}
	
	
	private static void print(View view)
	{
		// Only shown, non-empty TextViews are printed, so hidden and blank views are skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0)
		{
			System.out.println("  " + ((TextView) view).getText());
		}
		// The instanceof check sits in the loop condition, so a view that is not a group runs the
		// loop zero times.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
