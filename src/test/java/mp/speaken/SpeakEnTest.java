/*
 * Robolectric tests that drive SpeakEn_MAIN and Splash against StubServer. Before launching, each
 * test writes the server's ad JSON and intro text into its own temporary folder. The tests then
 * act through the page's JavaScript bridge, dialogs, toasts, the media player and the key
 * handlers. They run the main looper so posted work happens before each check.
 */
package mp.speaken;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mp.stubs.StubServer;
import mp.util.Ad;
import mp.util.IntroMsg;

@RunWith(RobolectricTestRunner.class)
public class SpeakEnTest
{
	/**
	 * A fresh folder for each test, which setUp hands to the server through the was.dir system
	 * property, so one test's files are not seen by the next.
	 */
	@Rule
	public TemporaryFolder was = new TemporaryFolder();
	
	
	@Before
	public void setUp() throws Exception
	{
		// start swallows BindException, so calling it before every test reuses a server already
		// listening on the port.
		StubServer.start();
		System.setProperty("was.dir", was.getRoot().getPath());
	}
	
	
	private SpeakEn_MAIN launch(String version, String flag, String intro) throws Exception
	{
		// org.json accepts single quotes and unquoted keys; the three AdMob flags all take the one
		// flag value, and the server finds these files because the app asks with app=mp.speaken.
		write("mp.speaken.json", "{version:'" + version + "',adType:'ADMOB',adTypeFull:'ADMOB',admobBannerAdFlag:'" + flag + "',admobMidAdFlag:'" + flag + "',admobFullAdFlag:'" + flag + "',introFlag:'Y'}");
		write("mp.speaken.txt", intro);
		// setup takes the activity through create, start and resume before returning it.
		return Robolectric.buildActivity(SpeakEn_MAIN.class).setup().get();
	}
	
	
	private void write(String name, String text) throws Exception
	{
		Files.write(new File(was.getRoot(), name).toPath(), text.getBytes("UTF-8"));
	}
	
	
	private static SpeakEn_MAIN.AndroidBridge bridge(SpeakEn_MAIN main)
	{
		// The bridge is the object the app registered on its WebView under the name android.
		return (SpeakEn_MAIN.AndroidBridge) shadowOf((WebView) main.findViewById(R.id.webView)).getJavascriptInterface("android");
	}
	
	
	private static Splash splash(SpeakEn_MAIN main)
	{
		// Builds Splash from the intent main started, then advances the main looper 300 ms so
		// posted and delayed tasks up to then run before the caller checks it.
		Splash splash = Robolectric.buildActivity(Splash.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return splash;
	}
	
	
	private static Dialog latest()
	{
		// Runs pending main-looper tasks first, since dialogs and toasts asked for off the main
		// thread arrive there as posts.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}
	
	
	private static void click(int which)
	{
		Dialog dialog = latest();
		(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	
	private static String started(SpeakEn_MAIN main)
	{
		// Each call takes the next started intent off the queue, so successive calls see
		// successive launches.
		return shadowOf(main).getNextStartedActivity().getDataString();
	}
	
	
	private static void back(SpeakEn_MAIN main)
	{
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
	
	
	@Test
	public void launchLoadsPageWithBridgeAndSplash() throws Exception
	{
		SpeakEn_MAIN main = launch("207", "N", "");
		assertEquals("file:///android_asset/pages/speaken.html", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
		assertNotNull(bridge(main));
		// The first activity main starts carries the server's ad record as the Serializable extra
		// Ad.
		assertEquals("207", ((Ad) shadowOf(main).getNextStartedActivity().getSerializableExtra("Ad")).getVersion());
	}
	
	
	@Test
	public void noAdFromServerKeepsAllFlags() throws Exception
	{
		// No JSON is written here, so the server answers 404, MyUtil.getAd gives null, and the
		// test expects the banner loaded, two dialogs after showAdmobFull2 and back, and the
		// splash closing.
		SpeakEn_MAIN main = Robolectric.buildActivity(SpeakEn_MAIN.class).setup().get();
		assertEquals("AD", ((AdView) main.findViewById(R.id.admob_banner_area)).getText().toString());
		bridge(main).showAdmobFull2();
		back(main);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertTrue(splash(main).isFinishing());
	}
	
	
	@Test
	public void splashAsksToUpdateForNewerVersion() throws Exception
	{
		// Version 208 is newer than the app, so Splash stays open and asks; its positive button
		// opens the store page and kills the process.
		Splash splash = splash(launch("208", "N", ""));
		assertFalse(splash.isFinishing());
		click(Dialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=mp.speaken", shadowOf(splash).getNextStartedActivity().getDataString());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
	
	
	@Test
	public void splashClosesForSameOrUnknownVersion() throws Exception
	{
		assertTrue(splash(launch("207", "N", "")).isFinishing());
		// A version that is not a number closes the splash just as the same version does.
		assertTrue(splash(launch("abc", "N", "")).isFinishing());
	}
	
	
	@Test
	public void splashToastsOnlyWhenPermissionsDenied() throws Exception
	{
		// Robolectric grants no permissions at first, so the stub TedPermission reports both
		// denied and the app toasts; once they are granted, no toast is shown.
		splash(launch("207", "N", ""));
		assertEquals("권한이 승인되지 않은 경우, 예기치 않은 오류가 발생할 수 있습니다.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		splash(launch("207", "N", ""));
		assertEquals(0, ShadowToast.shownToastCount());
	}
	
	
	@Test
	public void introClosesForRunOrStopsForToday() throws Exception
	{
		// Positive is expected to hide the intro only for this run through the static viewYn, so
		// launch three shows none; resetting viewYn to Y imitates a new process. Neutral stores
		// today with N, so launch five still shows none: three dialogs in all.
		SpeakEn_MAIN main = launch("207", "N", "안녕하세요");
		assertEquals("안녕하세요", ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
		click(Dialog.BUTTON_NEGATIVE);
		assertEquals("market://details?id=mp.speaken", started(main));
		launch("207", "N", "안녕하세요");
		click(Dialog.BUTTON_POSITIVE);
		launch("207", "N", "안녕하세요");
		IntroMsg.viewYn = "Y";
		launch("207", "N", "안녕하세요");
		click(Dialog.BUTTON_NEUTRAL);
		IntroMsg.viewYn = "Y";
		launch("207", "N", "안녕하세요");
		assertEquals(3, ShadowDialog.getShownDialogs().size());
	}
	
	
	@Test
	public void pageConfirmAnsweredNoCancels() throws Exception
	{
		WebView webView = launch("207", "N", "").findViewById(R.id.webView);
		// JsResult is built through reflection with a null receiver; its shadow records whether
		// cancel was called.
		JsResult result = ReflectionHelpers.callConstructor(JsResult.class, ReflectionHelpers.ClassParameter.from(JsResult.ResultReceiver.class, null));
		shadowOf(webView).getWebChromeClient().onJsConfirm(webView, "", "저장할까요?", result);
		assertEquals("알림", ((TextView) latest().findViewById(R.id.alertTitle)).getText().toString());
		click(Dialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf(result).wasCancelled());
	}
	
	
	@Test
	public void backKeyQuitDialogWithFreshMidAd() throws Exception
	{
		// With flags Y, the quit dialog is expected to hold the mid ad, loaded at 300 dp wide; a
		// second back should build a new mid ad view.
		SpeakEn_MAIN main = launch("207", "Y", "");
		AdView first = ReflectionHelpers.getField(main, "admobMid");
		back(main);
		// The width in pixels is 300 dp times density, e.g. 450 at density 1.5.
		assertEquals((int) (300 * main.getResources().getDisplayMetrics().density), first.getMinWidth());
		back(main);
		assertNotSame(first, ReflectionHelpers.getField(main, "admobMid"));
		click(Dialog.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
	
	
	@Test
	public void backKeyWithoutMidAdStaysOnNo() throws Exception
	{
		SpeakEn_MAIN main = launch("207", "N", "");
		back(main);
		// The app's quit message ends with a newline, so the expected text does too.
		assertEquals("종료하시겠습니까?\n", ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
		click(Dialog.BUTTON_NEGATIVE);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}
	
	
	@Test
	public void volumeUpRaisesMusicVolume() throws Exception
	{
		SpeakEn_MAIN main = launch("207", "N", "");
		AudioManager audio = main.getSystemService(AudioManager.class);
		// Music volume starts at 5, so one volume-up step should give 6; the key event passed is
		// null, so the handler must not need it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
	
	
	@Test
	public void bridgeOpensPagesAndToasts() throws Exception
	{
		SpeakEn_MAIN main = launch("207", "N", "");
		bridge(main).appMarket();
		assertEquals("market://details?id=mp.speaken", started(main));
		bridge(main).devMarket();
		assertEquals("market://search?q=pub:mp", started(main));
		bridge(main).shareFacebook();
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dmp.speaken", started(main));
		bridge(main).toastMsg("토스트");
		// latest runs the looper so the toast posted by MyUtil.toast shows before the check.
		latest();
		assertEquals("토스트", ShadowToast.getTextOfLatestToast());
	}
	
	
	@Test
	public void interstitialFollowsBridgeRules() throws Exception
	{
		SpeakEn_MAIN main = launch("207", "Y", "");
		SpeakEn_MAIN.AndroidBridge bridge = bridge(main);
		Object ad = ReflectionHelpers.getField(main, "admobFull");
		// With flags Y, the first four calls show nothing and the fifth shows the ad dialog;
		// closing it is expected to load a new ad object.
		for (int i = 0; i < 4; i++)
		{
			bridge.showAdmobFull();
		}
		assertNull(latest());
		bridge.showAdmobFull();
		click(Dialog.BUTTON_POSITIVE);
		assertNotSame(ad, ReflectionHelpers.getField(main, "admobFull"));
		bridge.showAdmobFull2();
		// Bridge calls from a page run off the main thread, so this checks that showAdmobFull2
		// still shows its dialog once latest runs the looper.
		Thread javaBridge = new Thread(bridge::showAdmobFull2);
		javaBridge.start();
		javaBridge.join();
		latest();
		assertEquals(3, ShadowDialog.getShownDialogs().size());
	}
	
	
	@Test
	public void speakPlaysAndReplaysSynthesisedMp3() throws Exception
	{
		// Every source gets a 1000 ms duration and no prepare delay so the shadow lets prepare
		// succeed; the create listener keeps the latest player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		SpeakEn_MAIN main = launch("207", "N", "");
		bridge(main).speak("Hello, how are you?", "clara");
		MediaPlayer first = player[0];
		assertTrue(first.isPlaying());
		assertMp3(new File(main.getFilesDir(), "tts.mp3"));
		bridge(main).speakRe();
		assertTrue(player[0].isPlaying());
		// play releases the earlier player before building the next, so the first one is in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// Empty text gets a 400, so getTTS leaves no file; play still releases the current player
		// and then returns, leaving it in END.
		bridge(main).speak("", "clara");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
	}
	
	
	@Test
	public void saveMp3WritesFileAndToastsFailureForEmptyText() throws Exception
	{
		SpeakEn_MAIN main = launch("207", "N", "");
		File mp3 = new File(Environment.getExternalStorageDirectory(), "EnglishSpeak/hello.mp3");
		// Empty text makes the server answer 400 and MyUtil.read throw, so no file is written and
		// a failure toast is expected.
		bridge(main).saveMp3("", "hello", "matt");
		latest();
		assertFalse(mp3.exists());
		assertEquals("파일 저장에 실패했습니다.", ShadowToast.getTextOfLatestToast());
		bridge(main).saveMp3("Nice to meet you.", "hello", "matt");
		latest();
		assertMp3(mp3);
		assertEquals("/EnglishSpeak/hello.mp3 파일이 저장 되었습니다.", ShadowToast.getTextOfLatestToast());
	}
	
	
	private static void assertMp3(File file) throws Exception
	{
		byte[] mp3 = Files.readAllBytes(file.toPath());
		// More than 2000 bytes and a first byte of 0xFF, an MP3 frame sync, tell real audio from
		// an error body.
		assertTrue(mp3.length > 2000 && (mp3[0] & 0xFF) == 0xFF);
	}
}
